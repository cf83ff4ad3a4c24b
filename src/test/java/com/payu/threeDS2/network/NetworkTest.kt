/*
 * Tests NetworkClient and the hash listeners against GatewayStub's in-process HTTPS gateway. Every
 * outcome reaches one shared queue: a success as its body, an error as "code message". Tests poll
 * that queue with a ten-second bound and read the gateway's recorded requests to check paths, form
 * bodies and headers. ThreeDSConfig is a process-wide object, so a test restores any flag it
 * changes.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.config.ThreeDSConfig
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import gateway.GatewayStub
import io.ktor.http.HttpMethod
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test

class NetworkTest {
    /**
     * Accessing the lazy property starts the stub and sets the proxy and trust store before any
     * NetworkClient call.
     */
    private val gateway = GatewayStub.server
    private val results = LinkedBlockingQueue<String>()
    private val callback = object : PayU3DS2Callback {
        override fun onSuccess(response: String) { results += response }
        override fun onError(code: Int, message: String?) { results += "$code $message" }
    }

    private fun send(method: HttpMethod, data: NetworkData): String? {
        NetworkClient().send(method, data, AuthCallback(SdkInstance(), callback))
        return results.poll(10, SECONDS)
    }

    @Test
    fun clientRefusesIncompleteRequestsAndReportsBadAnswers() {
        val url = "https://test.gateway.example/none"
        // A POST with a URL but no postData fails with code 1 before any request is made.
        assertEquals("1 Request body missing", send(HttpMethod.Post, NetworkData().apply { this.url = url }))
        assertEquals("1 API endpoint path missing", send(HttpMethod.Get, NetworkData()))
        // For unknown paths the stub answers 404 with an empty body. That body is "" rather than
        // null, so the message is empty and the result is "404 ".
        assertEquals("404 ", send(HttpMethod.Get, NetworkData().apply { this.url = url }))
        // The query mark shows a GET carries a query string even when it has no params.
        assertEquals("/none?", gatewayRequest().path)
        // Nothing listens on port 1, so the connection fails and onFailure reports code 2 with the
        // exception text.
        assertTrue(send(HttpMethod.Get, NetworkData().apply { this.url = "http://localhost:1" })!!.startsWith("2 "))
        assertTrue(NetworkClient().isValidJson("{}"))
        // "[]" is valid JSON but not an object, so it counts as invalid, as does null.
        assertFalse(NetworkClient().isValidJson("[]") || NetworkClient().isValidJson(null))
    }

    private fun params() = PaymentParams("k1", "txn1", "10", "book", "Asha", "a@b.in", "https://s", "https://f",
        "5123456789012346", "Asha", "12", "2030", "123")

    /**
     * Through the proxy, each HTTPS request is preceded by a CONNECT, which the stub also records,
     * so those are skipped. A timeout returns null, which ends the sequence and makes first()
     * throw.
     */
    private fun gatewayRequest() = generateSequence { gateway.takeRequest(10, SECONDS) }.first { it.method != "CONNECT" }

    @Test
    fun hashListenersReachTheGateway() {
        // forceAuthOnly true turns auth_only into 2; otherwise PaymentFlow's default "0" is sent.
        for (authOnly in listOf(0, 2)) {
            ThreeDSConfig.forceAuthOnly = authOnly == 2
            PaymentHashListener(callback, PaymentFlow(), params()).onHashGenerated(hashMapOf("payment_hash" to "h1"))
            // The stub echoes the txnid it found in the form.
            assertEquals("""{"status":"pending","txnid":"txn1"}""", results.poll(10, SECONDS))
            val body = gatewayRequest().body.readUtf8()
            // The form keeps PaymentPostParams' field order and ends with hash and pg=CC; the
            // listener then appends txn_s2s_flow, auth_only and termUrl.
            assertTrue(body, body.startsWith("key=k1&txnid=txn1&") && body.endsWith("&ccvv=123&hash=h1&pg=CC&txn_s2s_flow=4" +
                "&auth_only=$authOnly&termUrl=https://acs-sandbox.gateway.example/termUrl/DecoupledResponse"))
        }
        // Resets the flag so that later tests see the default.
        ThreeDSConfig.forceAuthOnly = false

        ThreeDSConfig.merchantKey = "k1"
        val sdk = SdkInstance()
        AuthHashListener(callback, sdk, "ref1").onHashGenerated(hashMapOf("authenticate_payment_hash" to "h2"))
        assertEquals("""{"status":"success","referenceId":"ref1"}""", results.poll(10, SECONDS))
        val request = gatewayRequest()
        // The Date header must equal this SdkInstance's creation time, so the same instance is
        // both passed in and compared.
        assertEquals(listOf("/decoupled/AuthData?referenceId=ref1", "k1", "h2", sdk.date),
            listOf(request.path) + listOf("key", "hash", "Date").map { request.getHeader(it) })
    }

    @Test
    fun aMissingHashOrFieldSendsNothing() {
        // Comparing the request count before and after shows that none of the three calls reached
        // the gateway.
        val sent = gateway.requestCount
        PaymentHashListener(callback, PaymentFlow(), params()).onHashGenerated(hashMapOf())
        PaymentHashListener(callback, PaymentFlow(), params().apply { cvv = null }).onHashGenerated(hashMapOf("payment_hash" to "h1"))
        AuthHashListener(callback, SdkInstance(), "ref1").onHashGenerated(hashMapOf("authenticate_payment_hash" to ""))
        // No poll is made, so all three errors must already be queued when onHashGenerated
        // returns. The missing cvv is named ccvv because it is the first empty field in
        // PaymentPostParams' order.
        assertEquals("105 Hash cannot be null|5001 Mandatory param ccvv is missing|105 Hash cannot be null", results.joinToString("|"))
        assertEquals(sent, gateway.requestCount)
    }
}
