package com.zalvibex.app

import android.Manifest
import android.content.ComponentName
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.zalvibex.app.databinding.ActivityMainBinding
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {

    @Test
    fun launchShowsConnectingAndSetsUpTheWebView() {
        val splash = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0).theme
        assertEquals(R.style.Theme_ZalviBex_Splash, splash)
        launch()
        assertEquals(R.style.Theme_ZalviBex, activity.themeResId)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.overlay).visibility)
        assertEquals("Connecting…", overlayText)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spinner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.retry_btn).visibility)
        val s = web.settings
        assertTrue(s.javaScriptEnabled && s.domStorageEnabled && CookieManager.getInstance().acceptCookie())
        assertTrue(s.userAgentString.endsWith(" WebShellApp/1"))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun bindingFindsEveryViewOrNamesTheMissingOne() {
        val b = ActivityMainBinding.inflate(LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_ZalviBex)))
        val ids = listOf(R.id.overlay, R.id.overlay_text, R.id.progress, R.id.retry_btn, R.id.spinner, R.id.swipe, R.id.webview)
        assertEquals(ids, listOf(b.overlay, b.overlayText, b.progress, b.retryBtn, b.spinner, b.swipe, b.webview).map { it.id })
        val e = assertThrows(NullPointerException::class.java) { ActivityMainBinding.bind(FrameLayout(app)) }
        assertEquals("Missing required view with ID: com.zalvibex.app:id/overlay", e.message)
    }
}
