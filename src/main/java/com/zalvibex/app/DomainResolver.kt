package com.zalvibex.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class DomainResolver(private val prefs: Prefs) {

    private val client = OkHttpClient()

    /** The first base whose config loads wins and is saved as the last working URL. */
    suspend fun resolve(): AppConfig? = withContext(Dispatchers.IO) {
        for (base in listOfNotNull(prefs.lastWorkingUrl, DEFAULT_BASE).distinct()) {
            val c = try { fetch(base) } catch (_: Exception) { null } ?: continue
            prefs.lastWorkingUrl = base
            return@withContext c
        }
        null
    }

    private fun fetch(base: String): AppConfig? {
        client.newCall(Request.Builder().url("$base/api/app/config").build()).execute().use { r ->
            if (!r.isSuccessful) return null
            val j = JSONObject(r.body!!.string())
            val mirrors = j.optJSONArray("mirrors")?.let { a -> List(a.length()) { a.getString(it) } }
            return AppConfig(
                j.getString("web_url"), mirrors, j.optLong("latest_version"), j.optLong("min_version"),
                j.optString("apk_url"), j.optString("changelog")
            )
        }
    }

    companion object {
        const val DEFAULT_BASE = "https://test.app.example"
    }
}
