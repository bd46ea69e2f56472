/*
 * Shows the site in a single WebView and keeps links to its own hosts inside the view, while
 * downloads, tel: links and other links go to other apps through intents. The WebViewClient and
 * WebChromeClient set up in onCreate call isNetworkAvailable when a page starts, when a link is
 * followed and when progress changes. When that check fails, they show the internet-error dialog
 * and vibrate. errorShown is shared by these callbacks, so the link and progress paths raise that
 * dialog only once, while page start raises it every time.
 */
package com.valrotro

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Counts progress callbacks of the current load; the loader is only updated after the first one
    private var pageLoadCount = 0
    // Set when the internet-error dialog is shown; the link and progress callbacks check it before
    // showing the dialog again.
    private var errorShown = false

    // The Vibrator is fetched from the system only when value is first read.
    private val vibratorLazy = lazy {
        getSystemService(VIBRATOR_SERVICE) as Vibrator
    }

    // Vibrates for 200 ms, using VibrationEffect at default amplitude from API 26 and the plain
    // duration overload below that.
    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibratorLazy.value.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibratorLazy.value.vibrate(200)
        }
    }

    private fun isSiteUrl(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true))
            return false
        val host = uri.host ?: return false
        return host.equals("valrotro.com", ignoreCase = true) ||
                host.endsWith(".valrotro.com", ignoreCase = true)
    }

    // The exit dialog opens only when the URL is exactly the root string with its trailing slash;
    // on any other page, back goes through the WebView history.
    override fun onBackPressed() {
        if (site.url == "https://valrotro.com/")
            showDialog(DialogKind.EXIT)
        else
            site.goBack()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        site.settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
        }
        // The WebView does not save downloads; the URL goes to whatever app handles ACTION_VIEW,
        // and if none exists the exception is swallowed.
        site.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                val intent = Intent(Intent.ACTION_VIEW)
                val linkUri = Uri.parse(url)
                intent.data = linkUri
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        })
        site.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // While the splash is showing, a fade transition reveals the web view. With no
                // connection, the error dialog shows on every page start, whatever errorShown
                // holds.
                val connected = isNetworkAvailable()
                if (connected) {
                    if (splash.visibility == View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(base, Fade())
                        state_web_view.visibility = View.VISIBLE
                        state_splash_screen.visibility = View.VISIBLE
                    }
                } else {
                    errorShown = true
                    showDialog(DialogKind.ERROR_INTERNET)
                    vibrate()
                }
            }

            // Any certificate error cancels the load.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                handler.cancel()
            }

            // Every branch returns true, so the WebView never loads the URL on its own. tel: links
            // open the dialer, site URLs are loaded explicitly with loadUrl, and anything else
            // goes to an ACTION_VIEW handler. Offline, nothing loads and the dialog appears at
            // most once.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (isNetworkAvailable()) {
                    val url = request.url.toString()
                    val intent =
                            when {
                                url.startsWith("tel:") ->
                                    Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                isSiteUrl(request.url) -> {
                                    view.loadUrl(url)
                                    return true
                                }
                                else -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            }
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                } else {
                    if (!errorShown) {
                        errorShown = true
                        showDialog(DialogKind.ERROR_INTERNET)
                        vibrate()
                    }
                }
                return true
            }

            // Uses the same routing as the request-based overload, but takes a raw URL string, the
            // form older platform versions call.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isNetworkAvailable()) {
                    val intent =
                            when {
                                url.startsWith("tel:") ->
                                    Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                isSiteUrl(Uri.parse(url)) -> {
                                    view.loadUrl(url)
                                    return true
                                }
                                else -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            }
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                } else {
                    if (!errorShown) {
                        errorShown = true
                        showDialog(DialogKind.ERROR_INTERNET)
                        vibrate()
                    }
                }
                return true
            }
        }
        site.webChromeClient = object : WebChromeClient() {
            // Example: a load reporting 10, 30 and 80 raises pageLoadCount to 3, and the loader
            // follows progress from the second callback on. At 80 the bar is set to 100, the
            // splash fades out and the count resets. The final assignment then sets the bar back
            // to the reported 80.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (isNetworkAvailable()) {
                    if (newProgress != 100)
                        pageLoadCount++
                    if (pageLoadCount > 1)
                        loader.progress = newProgress
                    if (newProgress == 80 || newProgress == 100) {
                        loader.progress = 100
                        if (isNetworkAvailable()) {
                            TransitionManager.beginDelayedTransition(base, Fade())
                            state_splash_screen.visibility = View.GONE
                            state_web_view.visibility = View.VISIBLE
                        } else {
                            if (!errorShown) {
                                errorShown = true
                                showDialog(DialogKind.ERROR_INTERNET)
                                vibrate()
                            }
                        }
                        pageLoadCount = 0
                    }
                    loader.progress = newProgress
                } else {
                    if (!errorShown) {
                        errorShown = true
                        showDialog(DialogKind.ERROR_INTERNET)
                        vibrate()
                    }
                }
            }
        }
        site.loadUrl("https://valrotro.com")
    }

    private enum class DialogKind {
        EXIT,
        ERROR_INTERNET,
    }

    // Builds a dialog that can't be cancelled, so only its buttons close it. For EXIT, yes
    // finishes the activity and no runs the optional callback before dismissing. For the error
    // kind, one button reloads and the other opens the exit dialog with a reload callback, so
    // declining to exit reloads the page.
    private fun showDialog(
            kind: DialogKind,
            callback: (() -> Unit)? = null
    ) {
        with(
                AlertDialog.Builder(
                        this,
                        R.style.ThemeOverlay_AppCompat_Dialog_Alert
                )
        ) {
            setCancelable(false)
            if (kind == DialogKind.EXIT) {
                setTitle("خروج")
                setMessage("مطمئنید می خواهید خارج شوید؟")
                setPositiveButton("بله") { _, _ -> finish() }
                setNegativeButton("خیر") { dialogInterface, _ ->
                    callback?.invoke()
                    dialogInterface.dismiss()
                }
            } else {
                setTitle("قطع اینترنت")
                setMessage("لطفا از اتصال اینترنت مطمئن شوید")
                setPositiveButton("لود دوباره") { _, _ -> site.reload() }
                setNegativeButton("خروج") { _, _ -> showDialog(DialogKind.EXIT) { site.reload() } }
            }
            create().show()
        }
    }

    private val connectivityLazy = lazy {
        getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private val connectivityManager
        get() = connectivityLazy.value

    // On API 29 and later, a connection counts only when the active network has cellular, Ethernet
    // or Wi-Fi transport, and null capabilities give false. Older versions use the deprecated
    // NetworkInfo check, and any exception there also gives false.
    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork
            val connectivity = connectivityManager.getNetworkCapabilities(network)
            when {
                connectivity == null -> false
                connectivity.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                connectivity.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                connectivity.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            try {
                val ni = connectivityManager.activeNetworkInfo
                (ni != null && ni.isConnected)
            } catch (e: Exception) {
                return false
            }
        }
    }
}
