// Stand-in for the payment gateway, which can't be reached from here: it serves the code's gateway
// host names on loopback as an HTTPS tunnelling proxy and points this JVM at itself.
package gateway

import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import okhttp3.mockwebserver.*
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject

object GatewayStub {
    /** Started on first use; takeRequest() gives what the gateway got, CONNECTs included. */
    val server: MockWebServer by lazy {
        val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("test.gateway.example")
            .addSubjectAlternativeName("secure.gateway.example")
            .build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)

        val trustStore = File.createTempFile("gateway", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("gateway", certificate.certificate)
            trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        server
    }

    /** A JSON answer computed from the request: the txnid paid for, or the referenceId asked for. */
    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val json = when {
            request.method == "CONNECT" -> return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            url?.encodedPath == "/_payment" -> {
                val form = request.body.clone().readUtf8().split('&')
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                JSONObject().put("status", "pending").put("txnid", form["txnid"])
            }
            url?.encodedPath == "/decoupled/AuthData" ->
                JSONObject().put("status", "success").put("referenceId", url.queryParameter("referenceId"))
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString())
    }
}
