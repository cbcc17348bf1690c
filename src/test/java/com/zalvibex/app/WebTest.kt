package com.zalvibex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebTest : AppTest() {
    private val client get() = shadowOf(web).webViewClient
    private val site get() = "$base/site"

    private fun req(url: String, main: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun fail(url: String, main: Boolean = true) = client.onReceivedError(web, req(url, main), object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "down"
    })

    @Test
    fun mainFrameErrorWalksMirrorsThenShowsOffline() {
        config(""", "mirrors": ["$site", "$base/m2"]""")
        launch()
        loaded(site)
        fail("$site/img.png", main = false)
        assertEquals(site, shadowOf(web).lastLoadedUrl)
        fail(site)
        assertEquals("$base/m2", shadowOf(web).lastLoadedUrl)
        fail("$base/m2")
        client.onPageFinished(web, "$base/m2")
        assertTrue(activity.findViewById<View>(R.id.overlay).isShown)
        assertEquals("You are offline.", overlayText)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.spinner).visibility)
        activity.findViewById<View>(R.id.retry_btn).performClick()
        assertEquals("Connecting…", overlayText)
        loaded(site)
    }

    @Test
    fun deepLinkLoadsOnlyOnAKnownWebHost() {
        config()
        val open = { url: String -> Intent(app, MainActivity::class.java).putExtra("open_url", url) }
        launch(open("$base/deal"))
        loaded("$base/deal")
        val c = launch(open("https://evil.example/deal"))
        loaded(site)
        c.newIntent(open(base.replace("http", "ftp") + "/x"))
        c.newIntent(open("https://evil.example/x"))
        assertEquals(site, shadowOf(web).lastLoadedUrl)
        c.newIntent(open("$site/news"))
        assertEquals("$site/news", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun otherSchemesAndDownloadsGoToTheSystem() {
        launch()
        assertFalse(client.shouldOverrideUrlLoading(web, req("https://a.example/")))
        for (url in listOf("tel:123", "mailto:a@b.example")) {
            assertTrue(client.shouldOverrideUrlLoading(web, req(url)))
            assertEquals(Uri.parse(url), shadowOf(activity).nextStartedActivity.data)
        }
        shadowOf(web).downloadListener.onDownloadStart("$base/f.pdf", "", "", "application/pdf", 1)
        val i = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "$base/f.pdf", i.action to i.dataString)
    }

    @Test
    fun fileChooserAnswersEachRequestOnce() {
        launch()
        val answers = mutableListOf<Array<Uri>?>()
        val cb = ValueCallback<Array<Uri>> { answers.add(it) }
        val chrome = shadowOf(web).webChromeClient
        val pick = Uri.parse("content://files/1")
        assertTrue(chrome.onShowFileChooser(web, cb, null))
        assertTrue(chrome.onShowFileChooser(web, cb, null))
        assertNull(answers.single())
        var asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(pick))
        chrome.onShowFileChooser(web, cb, null)
        asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf(pick), answers[1])
        assertEquals(0, answers[2]!!.size)
    }

    @Test
    fun refreshProgressAndBack() {
        launch()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
        val progress = activity.findViewById<ProgressBar>(R.id.progress)
        client.onPageStarted(web, site, null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE to 40, progress.visibility to progress.progress)
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishedPageRegistersTheDevice() {
        config()
        launch()
        loaded(site)
        CookieManager.getInstance().setCookie(site, "sid=42")
        client.onPageFinished(web, site)
        var body: RecordedRequest? = null
        until { body = server.takeRequest(1, TimeUnit.MILLISECONDS); body?.path == "/site/api/app/register-device" }
        val token = Prefs(app).fcmToken!!
        assertEquals("sid=42", body!!.getHeader("Cookie"))
        assertEquals("fcm_token=$token&platform=android&app_version=1&device=robolectric", body!!.body.readUtf8())
    }
}
