// Stand-in for the app's backend, which this repository lacks: an HTTP server on loopback, on the
// given port (0 picks a free one), that takes POST /vehicles/locations/ with a bearer token and a JSON
// body, keeps what it received in order and answers 201; 401 without a token, 400 for a body that is
// not a JSON object.
package com.rentarex.backend

import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

class BackendServer(port: Int) {
    class Received(val token: String, val body: JSONObject)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())
    val url = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/vehicles/locations/") { exchange ->
            val authorization = exchange.requestHeaders.getFirst("Authorization").orEmpty()
            val token = Regex("Bearer (\\S+)").matchEntire(authorization)?.groupValues?.get(1)
            val status = when {
                token == null -> 401
                else -> try {
                    received += Received(token, JSONObject(exchange.requestBody.reader().readText()))
                    201
                } catch (_: JSONException) {
                    400
                }
            }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
