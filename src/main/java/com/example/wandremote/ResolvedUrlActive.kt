/*
 * Reports whether a resolved URL is active by passing it unchanged to checkUrlActive.
 */
package com.example.wandremote

fun resolvedUrlActive(resolvedUrl: String): Boolean = checkUrlActive(resolvedUrl)
