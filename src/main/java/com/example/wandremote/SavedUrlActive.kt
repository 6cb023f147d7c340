/*
 * Reports whether a saved URL is active, passing it straight to checkUrlActive.
 */
package com.example.wandremote

fun savedUrlActive(savedUrl: String): Boolean = checkUrlActive(savedUrl)
