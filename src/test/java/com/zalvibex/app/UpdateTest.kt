package com.zalvibex.app

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class UpdateTest : AppTest() {

    private fun dialog(json: String): AlertDialog {
        val old = ShadowAlertDialog.getLatestAlertDialog()
        config(""", "apk_url": "$base/app.apk"$json""")
        launch()
        until { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== old } }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun forcedUpdateCannotBePutOffAndItsFailureOffersRetry() {
        val d = dialog(""", "min_version": 2, "changelog": "Fixes"""")
        assertFalse(shadowOf(d).isCancelable)
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).visibility)
        assertEquals("Fixes\n\nThis version is no longer supported.", shadowOf(d).message)
        d.getButton(BUTTON_POSITIVE).performClick()
        until { overlayText == "Update failed\n\nHTTP 404" }
        val retry = activity.findViewById<View>(R.id.retry_btn)
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        until { ShadowAlertDialog.getLatestAlertDialog() !== d }
    }

    @Test
    fun optionalUpdateLaterOrAFailedDownloadLoadsTheSite() {
        for (button in listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE)) {
            val d = dialog(""", "latest_version": 2""")
            assertEquals("A new version is ready.", shadowOf(d).message)
            d.getButton(button).performClick()
            loaded("$base/site")
        }
    }

    @Test
    fun updateNowSavesTheApkAndStartsTheInstaller() {
        routes["/app.apk"] = MockResponse().setBody("APK-BYTES")
        dialog(""", "latest_version": 2""").getButton(BUTTON_POSITIVE).performClick()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val i = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", i.action to i.type)
        assertEquals("content://com.zalvibex.app.fileprovider/updates/update.apk", i.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("APK-BYTES", File(app.cacheDir, "updates/update.apk").readText())
        assertEquals("Downloading update… 100%", overlayText)
    }
}
