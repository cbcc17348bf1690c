/*
 * A single-activity WebView shell that fetches a remote config, may gate the site behind an update
 * dialog, then loads the site's base URL and fails over to mirror URLs when a main-frame load
 * errors. Shared fields link the pieces: `cfg`, `currentBase` and `mirrorIndex` are set by the
 * start flow and read by the WebView callbacks, and `pageFailed` carries an error from
 * `onReceivedError` to `onPageFinished`. `onCreate` must bind the views and build the helpers and
 * WebView settings before `startFlow` runs, since that flow loads pages and shows overlays. After
 * each successfully finished page, the device's messaging token is posted to the current site with
 * the WebView's cookies.
 */
package com.zalvibex.app

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.messaging.FirebaseMessaging

import java.io.IOException

import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var progress: ProgressBar
    private lateinit var overlay: LinearLayout
    private lateinit var overlayText: TextView
    private lateinit var retryBtn: Button

    private lateinit var prefs: Prefs
    private lateinit var resolver: DomainResolver
    private lateinit var updater: UpdateManager

    /**
     * Stays null until the resolver returns a config, so mirror failover and origin checks that
     * use it do nothing before then.
     */
    private var cfg: AppConfig? = null
    private var currentBase: String? = null
    /**
     * Position of the next entry in `cfg.mirrors` to try. It only moves forward until a start or
     * update path resets it to 0.
     */
    private var mirrorIndex = 0
    /**
     * Set by a main-frame error with no mirror left and cleared on every page start, so only the
     * page that failed keeps the offline overlay.
     */
    private var pageFailed = false

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Answers the stored WebView callback on every result: one Uri when the picker returns OK with
     * data, otherwise an empty array. The field is then cleared so a stale callback is never
     * reused.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        val data = if (res.resultCode == RESULT_OK) res.data?.data?.let { arrayOf(it) } else null
        filePathCallback?.onReceiveValue(data ?: arrayOf())
        filePathCallback = null
    }

    /**
     * The grant result is ignored; the app continues the same way either way.
     */
    private val notifPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_ZalviBex)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webview)
        swipe = findViewById(R.id.swipe)
        progress = findViewById(R.id.progress)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        retryBtn = findViewById(R.id.retry_btn)

        prefs = Prefs(this)
        resolver = DomainResolver(prefs)
        updater = UpdateManager(this)

        // Captured before the start flow and used at most once by `loadBase`.
        pendingOpenUrl = intent.getStringExtra("open_url")

        setupWebView()

        swipe.setOnRefreshListener { webView.reload() }
        retryBtn.setOnClickListener { startFlow() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }

        // The first callback continues into the start flow and the second closes the activity.
        // Without biometrics enabled and available, the flow starts directly.
        if (prefs.biometricEnabled && BiometricAuth.isAvailable(this)) {
            BiometricAuth.prompt(this, { startFlow() }, { finish() })
        } else {
            startFlow()
        }
    }

    private var pendingOpenUrl: String? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val u = intent.getStringExtra("open_url")
        // A URL from a later intent is loaded only once the WebView exists and its host matches a
        // known site. Other URLs are dropped.
        if (u != null && ::webView.isInitialized && isOwnOrigin(u)) webView.loadUrl(u)
    }

    private fun isOwnOrigin(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host ?: return false
        val known = mutableListOf<String?>(currentBase, prefs.lastWorkingUrl)
        cfg?.let { c ->
            known.add(c.webUrl)
            c.mirrors?.forEach { known.add(it) }
        }
        return known.any { it != null && host.equals(Uri.parse(it).host, ignoreCase = true) }
    }

    /**
     * Shows the connecting overlay, then resolves the config in a coroutine. A null config falls
     * back to the last working URL or the default base without mirrors or update checks.
     */
    private fun startFlow() {
        showOverlay(getString(R.string.connecting), retry = false)
        lifecycleScope.launch {
            val c = resolver.resolve()
            if (c == null) {
                // No config resolved -> fall back to last known working URL or default.
                currentBase = prefs.lastWorkingUrl ?: DomainResolver.DEFAULT_BASE
                loadBase()
                return@launch
            }
            cfg = c

            // The forced check runs first, so a forced update always gets the non-cancelable
            // dialog even when `needsUpdate` would also be true.
            if (updater.isForced(c)) {
                showUpdateDialog(c, forced = true); return@launch
            }
            if (updater.needsUpdate(c)) {
                showUpdateDialog(c, forced = false); return@launch
            }
            // Resetting here lets a retry try the whole mirror list again from the start.
            mirrorIndex = 0
            currentBase = c.webUrl
            loadBase()
        }
    }

    private fun loadBase() {
        val base = currentBase ?: DomainResolver.DEFAULT_BASE
        // A pending deep link replaces the base only if it passes the origin check. It is cleared
        // either way, so later loads use the base.
        val target = pendingOpenUrl?.takeIf { isOwnOrigin(it) } ?: base
        pendingOpenUrl = null
        webView.loadUrl(target)
    }

    /**
     * Returns false when there is no config, no mirror list, or the list is used up. An entry
     * equal to the current base is skipped by recursing, which the list size bounds. Example:
     * mirrors `[A, B]` with base A and index 0 skips A, then loads B with the index now 2; the
     * next failure returns false.
     */
    private fun tryNextMirror(): Boolean {
        val c = cfg ?: return false
        val mirrors = c.mirrors ?: return false
        if (mirrorIndex >= mirrors.size) return false
        val next = mirrors[mirrorIndex++]
        if (next == currentBase) return tryNextMirror()
        currentBase = next
        webView.loadUrl(next)
        return true
    }

    private fun setupWebView() {
        val s = webView.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.databaseEnabled = true
        s.javaScriptCanOpenWindowsAutomatically = true
        s.setSupportMultipleWindows(false)
        s.mediaPlaybackRequiresUserGesture = false
        s.cacheMode = WebSettings.LOAD_DEFAULT
        s.useWideViewPort = true
        s.loadWithOverviewMode = true
        // Append an app version marker to the user agent.
        s.userAgentString = s.userAgentString + " WebShellApp/" + updater.currentVersionCode()

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
                // Non-http schemes (tel:, mailto:, ...) -> hand off to OS.
                val u = req.url.toString()
                // The `http` prefix also covers https. Any other scheme goes to an external
                // activity; a missing handler is swallowed, and returning true keeps the WebView
                // from loading it.
                if (!u.startsWith("http")) {
                    try { startActivity(Intent(Intent.ACTION_VIEW, req.url)) } catch (_: Exception) {}
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                pageFailed = false
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
                swipe.isRefreshing = false
                // A failed main frame still finishes; its offline overlay stays and nothing is posted.
                if (pageFailed) return
                hideOverlay()
                // This runs after every loaded page, including reloads and mirror switches, so
                // the device registration is posted each time.
                registerFcmToken()
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
                // Sub-resource errors are ignored. A main-frame error moves to the next mirror
                // first, and the offline overlay with retry appears only when no mirror is left.
                if (req.isForMainFrame) {
                    if (!tryNextMirror()) {
                        pageFailed = true
                        showOverlay(getString(R.string.offline), retry = true)
                    }
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // A chooser request that is still pending is answered with null before the new
                // callback replaces it.
                this@MainActivity.filePathCallback?.onReceiveValue(null)
                this@MainActivity.filePathCallback = filePathCallback
                return try {
                    // Uses the page's own chooser intent when the params provide one; otherwise it
                    // falls back to a picker for any openable file type.
                    val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE); type = "*/*"
                    }
                    fileChooser.launch(intent)
                    true
                } catch (_: Exception) {
                    // If launching fails, the callback is dropped and false tells the WebView that
                    // no chooser was shown.
                    this@MainActivity.filePathCallback = null
                    false
                }
            }
        }

        // Downloads: hand off to system.
        webView.setDownloadListener { url, _, _, _, _ ->
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (_: Exception) {}
        }
    }

    /**
     * The changelog comes first when it is not blank, then the forced or optional note. A forced
     * dialog cannot be dismissed and has no "later" button, so updating is the only way forward.
     */
    private fun showUpdateDialog(c: AppConfig, forced: Boolean) {
        hideOverlay()
        val body = buildString {
            if (c.changelog.isNotBlank()) append(c.changelog).append("\n\n")
            append(if (forced) getString(R.string.update_forced) else getString(R.string.update_optional))
        }
        val b = AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_title))
            .setMessage(body)
            .setCancelable(!forced)
            .setPositiveButton(getString(R.string.update_now)) { _, _ -> runUpdate(c) }
        if (!forced) b.setNegativeButton(getString(R.string.update_later)) { _, _ ->
            mirrorIndex = 0; currentBase = c.webUrl; loadBase()
        }
        b.show()
    }

    /**
     * The overlay starts at 0% and is refreshed on the UI thread as progress arrives. Nothing here
     * acts on a null error. A failed forced update leaves a retry overlay, which re-runs the whole
     * start flow. A failed optional update continues to the site.
     */
    private fun runUpdate(c: AppConfig) {
        showOverlay(getString(R.string.downloading, 0), retry = false)
        lifecycleScope.launch {
            val err = updater.downloadAndInstall(c.apkUrl) { pct ->
                runOnUiThread { overlayText.text = getString(R.string.downloading, pct) }
            }
            if (err != null) {
                if (updater.isForced(c)) showOverlay(getString(R.string.update_failed) + "\n\n" + err, retry = true)
                else {
                    // optional update failed: continue to the site, not fatal.
                    mirrorIndex = 0; currentBase = c.webUrl; loadBase()
                }
            }
        }
    }

    private fun registerFcmToken() {
        // The base is captured when the page finishes and is used for both the endpoint and the
        // cookie lookup.
        val base = currentBase ?: return
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            prefs.fcmToken = token
            try {
                val form = FormBody.Builder()
                    .add("fcm_token", token)
                    .add("platform", "android")
                    .add("app_version", updater.currentVersionCode().toString())
                    .add("device", Build.MODEL ?: "")
                    .build()
                // OkHttp doesn't share WebView cookies, so read the session cookie from
                // CookieManager and attach it manually.
                val req = Request.Builder()
                    .url("$base/api/app/register-device")
                    .header("Cookie", CookieManager.getInstance().getCookie(base) ?: "")
                    .post(form)
                    .build()
                // A new client is built on each call. Failures are ignored, and the response is
                // only closed.
                OkHttpClient().newCall(req).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) { response.close() }
                })
            } catch (_: Exception) {}
        }
    }

    private fun showOverlay(text: String, retry: Boolean) {
        overlay.visibility = View.VISIBLE
        overlayText.text = text
        retryBtn.visibility = if (retry) View.VISIBLE else View.GONE
        // The spinner and the retry button never show together: retry states hide the spinner.
        findViewById<ProgressBar>(R.id.spinner).visibility = if (retry) View.GONE else View.VISIBLE
    }

    private fun hideOverlay() {
        overlay.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Goes back through the WebView's history first; only when there is no history does the
        // activity's default back handling run.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
