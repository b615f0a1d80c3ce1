package com.elmedex.elmedex

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * The account API. The JVM setting elmedex.api.url points runs and tests at another server.
 */
private fun apiUrl(): String = System.getProperty("elmedex.api.url", "https://vpn-portal.example/api/")

private val client = OkHttpClient()

/** Given by the last login; getConfigs sends it to show who is signed in. */
private var token = ""

private const val DEVICE_ID_KEY = "device_id"

/**
 * Sends params to apiUrl() + path (in the query for GET, as a form body for POST) and answers the
 * HTTP status and the body. Throws IOException when the server cannot be reached.
 */
private fun request(path: String, method: HttpMethod, contentType: ContentType, params: Map<String, String>): Pair<Int, String> {
    val url = HttpUrl.get(apiUrl() + path).newBuilder()
    val builder = Request.Builder()
    when (method) {
        HttpMethod.GET -> params.forEach { (name, value) -> url.addQueryParameter(name, value) }
        HttpMethod.POST -> builder.post(when (contentType) {
            ContentType.FORM_URLENCODED -> FormBody.Builder().apply { params.forEach { (name, value) -> add(name, value) } }.build()
            ContentType.FORM_DATA -> MultipartBody.Builder().setType(MultipartBody.FORM)
                .apply { params.forEach { (name, value) -> addFormDataPart(name, value) } }.build()
        })
    }
    client.newCall(builder.url(url.build()).build()).execute().use { response ->
        return Pair(response.code(), response.body()?.string() ?: "")
    }
}

/** The "message" of a JSON answer; the raw body when it has none (an HTML page, say). */
private fun messageOf(body: String): String =
    try {
        JSONObject(body).optString("message", body)
    } catch (e: JSONException) {
        body
    }

/**
 * Signs in. The callback gets (success, message, emailConfirmed, vpnSubscription,
 * streamingSubscription), on the calling thread before this returns. A signed-in account with a
 * confirmed e-mail fills ApplicationController (credentials, VPN password, account info, servers)
 * before the callback.
 */
fun login(username: String, password: String, callback: (Boolean, String, Boolean, Boolean, Boolean) -> Unit) {
    val (status, body) = try {
        request("login", HttpMethod.POST, ContentType.FORM_URLENCODED, mapOf("username" to username, "password" to password))
    } catch (e: IOException) {
        callback(false, Error.ERROR_SOMETHING_WENT_WRONG.description, false, false, false)
        return
    }
    val json: JSONObject
    val emailConfirmed: Boolean
    try {
        if (status != 200) throw JSONException("HTTP $status")
        json = JSONObject(body)
        emailConfirmed = json.getBoolean("email_confirmed")
        if (emailConfirmed) {
            val app = ApplicationController.getInstance()
            token = json.getString("token")
            app.username = username
            app.password = password
            app.setVpnPassword(json.getString("vpn_password"))
            app.setAccountInfoEmail(json.getString("email"))
            app.setAccountInfoPlan(json.getString("plan"))
            app.setAccountInfoTrial(json.getBoolean("trial"))
            app.saveServersData(json)
        }
    } catch (e: JSONException) {
        callback(false, messageOf(body), false, false, false)
        return
    }
    callback(true, json.optString("message"), emailConfirmed,
        json.optBoolean("vpn_subscription"), json.optBoolean("streaming_subscription"))
}

/**
 * Fetches the OpenVPN templates for the signed-in account. The callback gets (success,
 * errorMessage, Base64 TCP template, Base64 UDP template); the message is never null on failure.
 */
fun getConfigs(callback: (Boolean, String?, String?, String?) -> Unit) {
    val (status, body) = try {
        request("configs", HttpMethod.POST, ContentType.FORM_DATA, mapOf("token" to token))
    } catch (e: IOException) {
        callback(false, Error.ERROR_SOMETHING_WENT_WRONG.description, null, null)
        return
    }
    val tcp: String
    val udp: String
    try {
        if (status != 200) throw JSONException("HTTP $status")
        val json = JSONObject(body)
        tcp = json.getString("openvpn_tcp")
        udp = json.getString("openvpn_udp")
    } catch (e: JSONException) {
        val message = if (status != 200) messageOf(body) else ""
        callback(false, message.ifEmpty { Error.ERROR_SOMETHING_WENT_WRONG.description }, null, null)
        return
    }
    callback(true, null, tcp, udp)
}

/**
 * A random id made on the first call and kept in the app's preferences, so it stays the same
 * across starts.
 */
fun getDeviceId(): String {
    val settings = ApplicationController.getInstance().prefs
    return settings.getString(DEVICE_ID_KEY, null)
        ?: UUID.randomUUID().toString().also { settings.edit().putString(DEVICE_ID_KEY, it).commit() }
}
