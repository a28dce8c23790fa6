/*
 * Hosts a WebView that loads one configured URL, either as a POST with a body or as a GET with an
 * optional Referer header, and passes each page start to a Listener. Callers set the public
 * properties before the view is created, because onCreateView reads them through initWebView and
 * setupToolbar. After each page finishes, a jQuery ajaxSend hook is injected that calls back into
 * the AjaxHandler bridge registered as "ajaxHandler". Back presses walk the WebView history first
 * and then go to the host activity, while the cart button sets an OK result on the activity and
 * finishes it.
 */
package com.valsarex.webViewToCart

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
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
import com.valsarex.BaseFragment
import com.valsarex.R
import com.valsarex.databinding.FragmentWebviewtocartBinding
import java.net.CookieHandler

/**
 * Shows a page in a WebView and reports page starts to its [Listener].
 */


class WebViewToCartFragment : BaseFragment() {
    companion object {
        private const val CLASSTAG = "WebViewToCartFragment"
    }

    /**
     * Receives (url, "start") from onPageStarted. When it is null, page starts are only logged.
     */
    var listener : Listener ?= null
    /**
     * Sent as the POST body only when it is non-empty and httpMethod equals "POST", ignoring case.
     * Otherwise a GET is made and this value is ignored.
     */
    var params : String ?= null
    var url: String? = null
    var referer: String? = null
    var isPayment: Boolean = false
    var fragmentTitle: String? = null
    var httpMethod: String? = null
    var userAgent: String? = null
    /**
     * Returned by getLayout. setLayout replaces it, but onCreateView inflates the generated
     * binding directly.
     */
    private var fragmentLayout = R.layout.fragment_webviewtocart
    private lateinit var binding: FragmentWebviewtocartBinding


    override fun getLayout(): Int {
        return fragmentLayout
    }

    fun setLayout(layout:Int) {
        this.fragmentLayout = layout
    }

    /**
     * Its JavascriptInterface methods can be called from page script as window.ajaxHandler.*.
     * WebView runs such calls on its own background thread, not the UI thread.
     */
    class AjaxHandler(private val context: Context) {
        @android.webkit.JavascriptInterface
        fun ajaxSend(urlString: String) {
            // This method is called when an AJAX request is sent
            val parsedUrl = Uri.parse(urlString)
            Log.d(CLASSTAG, "AjaxHandler"+parsedUrl)
            if (urlString.contains("/contactUs")) {
            }
        }

        @android.webkit.JavascriptInterface
        fun ajaxBegin() {
            // This method is called when an AJAX request begins
            Log.w(TAG, "AJAX Begin")
        }

        @android.webkit.JavascriptInterface
        fun ajaxDone() {
            // This method is called when an AJAX request completes
            Log.w(TAG, "AJAX Done")
        }

        companion object {
            private const val TAG = "AjaxHandler"

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container. The fragment manager attaches the returned
        // root.
        binding = FragmentWebviewtocartBinding.inflate(inflater,container,false)
        // When isFragmentReInited is true, both the WebView setup and the initial load are
        // skipped.
        if(!isFragmentReInited) {
            initWebView()
        }
        setupToolbar()
        return binding.root
    }

    private fun setupToolbar() {
         val customFont: Typeface = Typeface.createFromAsset(
                  context?.assets,
                  "fonts/Rubik-Medium.ttf"
              )
        binding.webViewTitle?.typeface = customFont
        binding.webViewTitle?.text = fragmentTitle
        binding.toolBarBtnBack?.setOnClickListener {
            Log.d(CLASSTAG, "toolBarBtnBack onBackPressed");
            onBackPressed()
        }
        // equals on a nullable String returns false for null, so a null title also gets the cart
        // image. Only the exact title "0" keeps the layout's default image.
        if(!fragmentTitle.equals("0")) {
            binding.cartBtn?.setImageResource(R.drawable.cart_bg)
        }
        binding.cartBtn.setOnClickListener {
            Log.d(CLASSTAG, "toolBarBtnBack cartBtn");
            cartPressed()
        }
    }

    private fun initWebView() {
        val webView = binding.wv
        webView?.apply {
            settings.javaScriptEnabled = true;
            settings.javaScriptCanOpenWindowsAutomatically = true // enable javascript calls to open a new tab
            settings.allowFileAccess = true
            settings.domStorageEnabled = true

            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportZoom(true)
            settings.textZoom = 100
            settings.blockNetworkImage = false
            settings.loadsImagesAutomatically = true
            // A null userAgent leaves WebView on its default user-agent string.
            settings.userAgentString = userAgent

            webChromeClient = WebChromeClient()

        }

        // Remote debugging is on only for debuggable builds: the flags must contain the
        // FLAG_DEBUGGABLE bit for the AND to be nonzero.
        WebView.setWebContentsDebuggingEnabled(0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        val cookieManager = CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        CookieHandler.getDefault()

        if (webView != null) {
            webView.webViewClient = object : WebViewClient() {

                // Returning null lets WebView fetch every request itself, so this override only
                // logs.
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    if(null != request) {
                        val requestUrl = request.url
                        Log.d(CLASSTAG, "shouldInterceptRequest: ${requestUrl}")
                    }
                    return null
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    Log.d(CLASSTAG, "onReceivedSslError")
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
                {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Log.d(CLASSTAG, "onPageStart"+url)
                    // In webViewToCartActivity, this forwards the URL and "start" to the caller's
                    // ResultReceiver.
                    listener?.listenerCallback(url,"start")
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                     // Re-run after every page finish, so each newly loaded document gets the
                     // hook. The hook depends on the page defining jQuery's $.
                     view.loadUrl("javascript:$(document).ajaxSend(function (event, request, settings) { window.ajaxHandler.ajaxSend(settings.url); });")
                }

            }
            Log.i(CLASSTAG, "url:"+url);
            // When url is null, nothing is loaded.
            url?.let {
                // Example: httpMethod "post" with params "a=1" posts the UTF-8 bytes of "a=1".
                // httpMethod "GET", or empty params, falls through to loadUrl.
                if (!params.isNullOrEmpty() && httpMethod.equals("POST", true)) webView.postUrl(it, params!!.toByteArray())
                else webView.loadUrl(it, referer?.let { r -> mapOf("Referer" to r) } ?: emptyMap())
            }

            // The name "ajaxHandler" must match window.ajaxHandler in the script injected from
            // onPageFinished.
            webView.addJavascriptInterface(
                AjaxHandler(requireContext()), "ajaxHandler")
        }


    }
    /**
     * Returns true when the WebView consumed the press by going back in its history. Otherwise it
     * delegates to the host, and the cast requires that host to be webViewToCartActivity.
     */
    override fun onBackPressed(): Boolean {
        val webView = binding.wv
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        (activity as webViewToCartActivity).onBackPressed()

        return false
    }

    /**
     * Adds extras to the activity's launching intent and returns it as a RESULT_OK result, then
     * finishes the activity.
     */
    fun cartPressed()
    {

        var intent = activity?.intent
        intent?.putExtra("value", "ggggg")
        intent?.putExtra("value2", "resultggggg")
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Identical to cartPressed: it sets the same extras and result and finishes the activity.
     */
    fun addToCart()
    {

        var intent = activity?.intent
        intent?.putExtra("value", "ggggg")
        intent?.putExtra("value2", "resultggggg")
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()

    }

}
