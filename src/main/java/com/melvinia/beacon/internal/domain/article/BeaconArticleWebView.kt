/*
 * Renders a BeaconArticle as a locally loaded HTML page and reports link clicks and loading
 * through callbacks. loadArticle stores both callbacks, builds the page with ArticleHtmlRenderer
 * and loads it against a fixed base URL. The inner client intercepts every navigation and hands
 * the URL to the click callback instead of loading it. It signals page start and finish to the
 * loading callback. When useCache and loaded are both true, onDraw also routes drawing through an
 * off-screen bitmap.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.ui.R

internal class BeaconArticleWebView constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private val baseUrl: String = "https://docs.example"

    private val htmlRenderer = ArticleHtmlRenderer()

    /**
     * Replaced by loadArticle; any navigation the client sees before then goes to
     * NoOpStringCallback.
     */
    private var linkClickListener: (String) -> Unit = NoOpStringCallback

    private var loadingListener: (Boolean) -> Unit = NoOpBooleanCallback

    /**
     * Referenced only in destroy, where any pending post of it is removed.
     */
    private val clearCacheTask = ArticleWebViewRefresher(this)

    val viewportWidth: Int =
        resources.getInteger(R.integer.hs_beacon_conversation_webview_viewport_px)
    var useCache: Boolean = false
    private var loaded: Boolean = false
    /**
     * Off-screen copy of the visible area; clearCache drops it, so the next cached draw allocates
     * one at the current size.
     */
    private var cacheBitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null

    init {
        setupWebSettings(client = ArticleWebViewClient())
    }

    fun loadArticle(
        article: BeaconArticle,
        onLinkClicked: (String) -> Unit,
        onLoading: (Boolean) -> Unit
    ) {
        // Listeners are set before loading so this load's onPageStarted reaches the new callback.
        linkClickListener = onLinkClicked
        loadingListener = onLoading
        val html = htmlRenderer.renderArticle(article)
        // Relative URLs in the article resolve against baseUrl; no history URL is given.
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
    }

    fun clearCache() {
        if (cacheBitmap != null) {
            cacheBitmap = null
            cacheCanvas = null
        }
    }

    override fun destroy() {
        clearCache()
        // The cached bitmap and any pending clearCacheTask are released before the WebView itself
        // is torn down.
        removeCallbacks(clearCacheTask)
        super.destroy()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The normal draw above has already run; the size check is needed because createBitmap
        // rejects zero dimensions.
        if (useCache && loaded && width > 0 && height > 0) {
            if (cacheBitmap == null) {
                try {
                    // RGB_565 takes 2 bytes per pixel, so a 1080x1920 view needs 4,147,200 bytes.
                    cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                    cacheCanvas = Canvas(cacheBitmap!!)
                } catch (e: OutOfMemoryError) {
                    // Too big, don't cache
                    cacheBitmap = null
                    cacheCanvas = null
                    // Turning useCache off makes the failure sticky, so later frames skip the
                    // allocation attempt.
                    useCache = false
                }

            }
            if (cacheBitmap == null) {
                // Can't cache anything
                return
            }

            val scrollX = scrollX
            val scrollY = scrollY

            // Paint our cached state to a separate canvas
            val bitmapCanvas = cacheCanvas!!
            // cacheCanvas is reused across frames, so save and restore keep translations from
            // piling up.
            bitmapCanvas.save()
            // With scrollY 500, content at y=500 lands at the bitmap's top. The bitmap is then
            // drawn back at y=500, which is the visible top.
            bitmapCanvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
            super.onDraw(bitmapCanvas)
            bitmapCanvas.restore()

            // Draw the cached state to our real canvas
            canvas.drawBitmap(cacheBitmap!!, scrollX.toFloat(), scrollY.toFloat(), null)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Once a second pointer goes down, ancestors are asked not to intercept, so the
            // multi-touch gesture stays with this view.
            MotionEvent.ACTION_POINTER_DOWN -> requestDisallowInterceptTouchEvent(true)
            else -> {
            }
        }
        return super.onTouchEvent(ev)
    }

    fun setupWebSettings(client: WebViewClient) {
        val settings = settings
        settings.javaScriptEnabled = true
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false
        settings.allowFileAccess = true

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        // API 21–22 allow all http content in the https page, and API 23 and up use compatibility
        // mode. Older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        applyTextZoom(resources, settings)
        setWebViewClient(client)
    }

    private fun applyTextZoom(resources: Resources, settings: WebSettings) {
        val fontScaleFactor = resources.configuration.fontScale
        val desiredFontSizeDp = resources.getInteger(
            R.integer.hs_beacon_conversation_desired_font_size_px
        )
        val unstyledFontSizePx = resources.getInteger(
            R.integer.hs_beacon_conversation_unstyled_font_size_px
        )
        // The ints are divided before scaling. With textZoom 100, desired 16, unstyled 14 and
        // fontScale 1.15, the result is 100*16/14 = 114, times 1.15 = 131.1, stored as 131.
        val newPercentage = settings.textZoom * desiredFontSizeDp / unstyledFontSizePx * fontScaleFactor
        // Each call multiplies the current zoom, so calling setupWebSettings again compounds the
        // scaling.
        settings.textZoom = newPercentage.toInt()
    }

    /**
     * Both overloads return true after notifying the listener, so the WebView never navigates away
     * from the article page itself.
     */
    inner class ArticleWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The !! applies to the let result, so it throws only when the request or its URL is
            // null.
            request?.url?.let {
                linkClickListener(it.toString())
            }!!
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            linkClickListener(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Callers get true when a page starts and false when it finishes.
            loadingListener(false)
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
            loadingListener(true)
            super.onPageStarted(view, url, bitmap)
        }
    }
}
