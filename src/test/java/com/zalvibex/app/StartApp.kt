package com.zalvibex.app

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The start: hosts MainActivity against -Dbase (and -Dopen_url) and prints what the screen shows. */
class StartApp : AppTest() {
    @Test
    fun start() {
        Prefs(app).lastWorkingUrl = System.getProperty("base")
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent.putExtra("open_url", System.getProperty("open_url"))).setup().get()
        val dialog = { ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? }
        until { web.url != null || dialog() != null || activity.findViewById<View>(R.id.retry_btn).isShown }
        web.url?.let { shadowOf(web).webViewClient.onPageFinished(web, it) }
        val end = System.currentTimeMillis() + 2_000
        until { System.currentTimeMillis() > end } // lets the device registration go out
        if (activity.findViewById<View>(R.id.overlay).isShown) println("overlay: $overlayText")
        println("webview: " + web.url)
        dialog()?.let { d ->
            println("dialog: " + shadowOf(d).title + " / " + shadowOf(d).message)
            for (b in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) if (d.getButton(b).isShown) println("  [" + d.getButton(b).text + "]")
        }
    }
}
