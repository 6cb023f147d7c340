// Stand-in for the PC bridge: answers GET /remote/api/health with 200 on the host and port given.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

fun startBridge(host: String, port: Int): HttpServer =
    HttpServer.create(InetSocketAddress(host, port), 0).apply {
        createContext("/remote/api/health") { it.sendResponseHeaders(200, -1); it.close() }
        start()
    }
