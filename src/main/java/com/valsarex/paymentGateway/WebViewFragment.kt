/*
 * Loads a payment page in a WebView and reports its progress to a Listener. The host sets the
 * public properties before the view exists, and initWebView then sets up the WebView, its cookies
 * and a WebViewClient before starting the load. When a form body is pending, the first intercepted
 * request is fetched by hand with HttpURLConnection. That fetch follows redirects itself, copies
 * cookies into the WebView's CookieManager and hands the final response to the WebView. A
 * history.replaceState script then corrects the shown address once the page finishes.
 */
package com.valsarex.paymentGateway

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.valsarex.BaseFragment
import com.valsarex.R
import com.valsarex.databinding.FragmentWebviewBinding
import java.io.DataOutputStream
import java.net.CookieHandler
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class WebViewFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_webview
    private lateinit var binding: FragmentWebviewBinding

    /**
     * These are set by the host before onCreateView. A null url skips loading. params holds the
     * form body and is cleared by the first intercepted request. A null or empty httpMethod means
     * POST.
     */
    var isPayment = false
    var url: String? = null
    var referer: String? = null
    var fragmentTitle: String? = null
    var params: String? = null
    var httpMethod: String? = null
    var listener: Listener? = null
    var userAgent: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebviewBinding.inflate(inflater, container, false)

        // When BaseFragment's isFragmentReInited is set, the WebView is neither configured nor
        // loaded again here.
        if (!isFragmentReInited) {
            initWebView()
        }
        setupToolbar()
        return binding.root
    }

    private fun setupToolbar() {
        val myTypeface = Typeface.createFromAsset(context?.assets, "fonts/Rubik-Medium.ttf")
        binding.webViewTitle.typeface = myTypeface
        binding.webViewTitle.text = fragmentTitle

        // Goes through onBackPressed, so web history is stepped back before the activity is left.
        binding.toolBarBtnBack.setOnClickListener {
            Log.d(CLASSTAG, "toolBarBtnBack onBackPressed")
            onBackPressed()
        }
    }

    private fun initWebView() {
        val wv = binding.wv
        wv.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            textZoom = 100
            blockNetworkImage = false
            loadsImagesAutomatically = true
            // A null user agent leaves the WebView's default in place.
            userAgentString = this@WebViewFragment.userAgent
            wv.webChromeClient = WebChromeClient()
        }
        // Written in shouldInterceptRequest, which runs off the main thread, and run and cleared
        // in onPageFinished, so each rewrite is applied once.
        var redirectScript = ""
        // Remote debugging is on only for builds marked debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // The manual fetches below write their cookies into this same CookieManager, so later
        // WebView requests send them.
        cookieManager.setAcceptThirdPartyCookies(wv, true)
        CookieHandler.getDefault()
        wv.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                Log.d(CLASSTAG, "shouldInterceptRequest")
                if (!TextUtils.isEmpty(params)) {
                    // The pending form body is consumed here, so only the first request is loaded manually
                    val params = params.also { params = null }
                    var connection: HttpURLConnection? = null
                    try {
                        // The method applies only to the first hop, because params is emptied once
                        // sent.
                        val httpMethod =
                            if (!TextUtils.isEmpty(httpMethod)) httpMethod else "POST"
                        var pageUrl = url
                        var extraHeaders = ""
                        var referer = referer
                        var params = params ?: ""
                        // Redirects are followed by hand to carry the cookies and the referer along
                        while (true) {
                            connection?.disconnect()
                            // For example, a POST that is answered with a 302 is followed by a GET
                            // to the Location.
                            val theHttpMethod =
                                if (params == "") "GET" else httpMethod
                            val myUrl = URL(pageUrl)
                            val baseUrl = "${myUrl.protocol}://${myUrl.authority}"
                            // Redirects are turned off so that each 3xx response's Set-Cookie and
                            // Location headers pass through this loop.
                            connection = FirebasePerfUrlConnection.instrument(myUrl.openConnection()) as HttpURLConnection
                            connection!!.instanceFollowRedirects = false
                            connection.doInput = true
                            connection.doOutput = theHttpMethod != "GET"
                            connection.useCaches = false
                            connection.requestMethod = theHttpMethod
                            connection.setRequestProperty(
                                "Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8"
                            )
                            connection.setRequestProperty("Referer", referer)
                            // extraHeaders holds only the previous response's cookies, because
                            // each Set-Cookie header replaces it rather than adding to it.
                            if (extraHeaders.isNotEmpty()) {
                                connection.setRequestProperty("Cookie", extraHeaders)
                            }
                            if (theHttpMethod != "GET") {
                                val wr = DataOutputStream(connection.outputStream)
                                wr.writeBytes(params)
                                wr.flush()
                                wr.close()
                                params = ""
                            }
                            // The input stream is read before the status code. For 4xx and 5xx
                            // responses getInputStream throws, which lands in the catch, and the
                            // WebView then loads the request itself.
                            val istream = connection.inputStream
                            val responseCode = connection.responseCode
                            Log.d(CLASSTAG, "Loading $pageUrl => $responseCode")

                            var newUrl = pageUrl
                            for (headerName in connection.headerFields.keys) {
                                when {
                                    // Only the name=value part of each cookie is kept. For
                                    // example, "a=1; Path=/; HttpOnly" and "b=2; Secure" give the
                                    // header "a=1; b=2", and each cookie is stored for baseUrl
                                    // with Path=/. This match is case-sensitive, unlike the
                                    // location match.
                                    headerName == "Set-Cookie" -> {
                                        extraHeaders =
                                            connection.headerFields[headerName]!!.joinToString("; ") {
                                                it.split(";")[0]
                                            }
                                        for (cookie in connection.headerFields[headerName]!!) {
                                            CookieManager.getInstance()
                                                .setCookie(baseUrl, "${cookie.split(";")[0]}; Path=/")
                                        }
                                        CookieManager.getInstance().flush()
                                    }
                                    // The status line's header name is null, and the safe call
                                    // skips it.
                                    headerName?.lowercase(Locale.ROOT) == "location" -> {
                                        newUrl = connection.headerFields[headerName]!![0]
                                        Log.d(
                                            CLASSTAG,
                                            "debug connection.headerFields[i][0] = $newUrl"
                                        )
                                        newUrl = if (newUrl!!.startsWith("/")) {
                                            baseUrl + newUrl
                                        } else if (newUrl!!.startsWith("https://")) {
                                            newUrl
                                        } else if (newUrl!!.startsWith("http://")) {
                                            newUrl
                                        } else {
                                            val lastIndex = pageUrl!!.lastIndexOf('/')
                                            if (lastIndex < 8) "$baseUrl/$newUrl" else pageUrl.substring(
                                                0..lastIndex
                                            ) + newUrl
                                        }
                                    }
                                }
                            }
                            // On a redirect, the current URL becomes the Referer of the next hop.
                            // A non-3xx response without a Location leaves newUrl equal to
                            // pageUrl.
                            if (responseCode in 300..399) {
                                referer = pageUrl
                                pageUrl = newUrl
                                continue
                            }
                            // JSONObject.quote turns the URL into a JavaScript string literal.
                            if (this@WebViewFragment.url != newUrl) {
                                redirectScript = "history.replaceState({}, null, ${JSONObject.quote(newUrl)});"
                            }
                            // The response is always labelled text/html. "text/html;
                            // charset=UTF-8" gives "UTF-8", and a missing charset gives null. No
                            // other headers or status are passed on.
                            return WebResourceResponse(
                                "text/html",
                                connection.contentType?.substringAfter("charset=", "")?.ifEmpty { null },
                                istream
                            )
                        }

                    } catch (e: Exception) {
                        // After any failure, control falls through to the default handling below,
                        // so the WebView fetches the request itself.
                        e.printStackTrace()
                        connection?.disconnect()
                    } finally {
                        this@WebViewFragment.params = null
                    }
                }
                // A null response from super lets the WebView load the request normally.
                return super.shouldInterceptRequest(view, request)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                Log.d(CLASSTAG, "onReceivedSslError")
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                // Every page start is reported with the action "start", and in
                // PaymentGatewayActivity that goes to the caller's ResultReceiver.
                listener?.listenerCallback(url, "start")

                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.i(CLASSTAG, "onBackPressed" + url)

                listener?.listenerCallback(url, "end")

                Log.d(CLASSTAG, "onPageFinished $url")

                // The "end" event is sent first. Then a URL containing errorCode= or
                // orderConfirmation goes to callback, which in PaymentGatewayActivity finishes
                // with that URL as the result.
                if (url.contains("errorCode=") || url.contains("orderConfirmation")) {
                    Log.d(CLASSTAG, "onPageFinished 1111")
                    listener?.callback(url)
                }
                if (redirectScript.isNotEmpty()) {
                    wv.evaluateJavascript(redirectScript) {
                        Log.d(CLASSTAG, "URL rewritten")
                    }
                    redirectScript = ""
                }
                super.onPageFinished(view, url)
            }
        }
        Log.i(CLASSTAG, "url:" + url)
        // A non-null params starts with postUrl, and shouldInterceptRequest then sends that body
        // by hand. An empty params still posts, but with an empty body, and is not intercepted.
        // Without params, a GET is made with a Referer header when one is set.
        url?.let {
            if (params != null) {
                val postData: ByteArray = params!!.toByteArray()
                wv.postUrl(it, postData);
            } else {
                wv.loadUrl(it, referer?.let { r -> mapOf("Referer" to r) } ?: emptyMap())
            }
        }
    }

    /**
     * Returns true when web history took the press. Otherwise the host activity sends "exit" and
     * finishes. The cast throws if the fragment is hosted by any other activity.
     */
    override fun onBackPressed(): Boolean {
        val wv = binding.wv
        if (wv.canGoBack()) {
            wv.goBack()
            return true
        } else {
            (activity as PaymentGatewayActivity).onBackPressed()
            return false
        }
    }

    companion object {

        private const val CLASSTAG = "WebViewFragment"
    }
}
