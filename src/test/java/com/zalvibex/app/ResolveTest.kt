package com.zalvibex.app

import android.view.View
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ResolveTest : AppTest() {

    @Test
    fun configAtLastWorkingUrlLoadsWebUrlAndPageFinishHidesOverlay() {
        config()
        launch()
        loaded("$base/site")
        assertEquals(base, Prefs(app).lastWorkingUrl)
        shadowOf(web).webViewClient.onPageFinished(web, "$base/site")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.overlay).visibility)
    }

    @Test
    fun failingOrInvalidConfigFallsBackToLastWorkingUrl() {
        for (answer in listOf(MockResponse().setResponseCode(500).setBody("""{"web_url": "x"}"""), MockResponse().setBody("{bad"))) {
            routes["/api/app/config"] = answer
            launch()
            loaded(base)
        }
    }
}
