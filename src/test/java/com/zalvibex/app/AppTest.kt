package com.zalvibex.app

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as Android would, against a MockWebServer standing in for the site. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val routes = mutableMapOf<String, MockResponse>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = routes[request.path] ?: MockResponse().setResponseCode(404)
        }
    }
    val base by lazy { server.url("").toString().trimEnd('/') }
    lateinit var activity: MainActivity
    val web get() = activity.findViewById<WebView>(R.id.webview)!!
    val overlayText get() = activity.findViewById<TextView>(R.id.overlay_text).text.toString()

    fun config(json: String = "") {
        routes["/api/app/config"] = MockResponse().setBody("""{"web_url": "$base/site"$json}""")
    }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = run {
        Prefs(app).lastWorkingUrl = base
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
            activity = it.get()
            shadowOf(activity).clearNextStartedActivities() // the notification permission request
        }
    }

    /** Runs the main looper until [done] holds, as the app's coroutines finish off it. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun loaded(url: String) = until { shadowOf(web).lastLoadedUrl == url }

    @After
    fun stopServer() = server.shutdown()
}
