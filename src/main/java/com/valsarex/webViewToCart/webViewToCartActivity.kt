/*
 * Reads the page URL, referer, body, HTTP method, title and user agent from its launching intent,
 * builds a WebViewToCartFragment from them, and serves as that fragment's Listener. Page-start
 * events and exits are sent to the ResultReceiver passed under LISTENER_CB, always with RESULT_OK.
 * callback instead stores an action on the activity's own intent as its result.
 */
package com.valsarex.webViewToCart

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.valsarex.BaseFragment
import com.valsarex.R

class webViewToCartActivity: AppCompatActivity(), Listener  {
    companion object {
        private const val CLASSTAG = "PaymentGatewayActivity"
        /**
         * These are intent extra keys, so callers must use the same strings, including "listner".
         */
        val PAYMENT_URL = "paymentUrl"
        val REFERER = "referer"
        val BODY = "body"
        val HTTPMETHOD = "httpMethod"
        val FRAGMENT_TITLE = "fragmentTitle"
        val USER_AGENT = "userAgent"
        val LISTENER_CB = "listner"

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        val referer: String? = intent.getStringExtra(REFERER)
        val paymentUrl: String? = intent.getStringExtra(PAYMENT_URL)
        val fragmentTitle: String? = intent.getStringExtra(FRAGMENT_TITLE)
        val httpMethod = intent.getStringExtra(HTTPMETHOD)
        val params = intent.getStringExtra(BODY)
        val userAgent = intent.getStringExtra(USER_AGENT)
        val webViewToCartFragment = WebViewToCartFragment()
        webViewToCartFragment.fragmentTitle = fragmentTitle
        webViewToCartFragment.url = paymentUrl
        webViewToCartFragment.referer = referer
        webViewToCartFragment.isPayment = true
        webViewToCartFragment.params = params
        webViewToCartFragment.httpMethod = httpMethod
        webViewToCartFragment.listener = this
        webViewToCartFragment.userAgent = userAgent
        // On a fresh launch the back stack is empty, so this pops nothing.
        popBackStack()
        placeFragmentWithBackStack(webViewToCartFragment)

    }

    fun placeFragmentWithBackStack(fragment: BaseFragment?)
    {
        // commitAllowingStateLoss lets the commit run after the state is saved, at the cost of
        // losing the transaction if the activity is restored. A null fragment throws here.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment!!, "tag").addToBackStack("tag").commitAllowingStateLoss()
    }

    fun popBackStack()
    {
        supportFragmentManager.popBackStack()
    }


    /**
     * Reports "exit" to the receiver before finishing, so the caller learns of the close without a
     * URL.
     */
    override fun onBackPressed() {
        listenerCallback("exit","")
        finish()

    }

    override fun listenerCallback(result: String?, action: String?) {
        // The receiver extra is required. Without it, every callback throws a
        // NullPointerException.
        val receiver: ResultReceiver =
            intent.getParcelableExtra(LISTENER_CB)!!
        val bundle = Bundle()
        if(result == "exit")
        {
            bundle.putString("value", null)

        }
        else
        {
            bundle.putString("value", result)
            bundle.putString("value2", action)
        }
        receiver.send(Activity.RESULT_OK, bundle)

    }

    /**
     * Sets the result but does not finish, so the caller gets it only when the activity finishes
     * later.
     */
    override fun callback(action: String?) {
        Log.d("webViewToCartActivity" , "addToCart invoked!")
        var intent = getIntent()
        intent.putExtra("value2", action)
        intent.putExtra("paymentUrlArray", "result")
        setResult(RESULT_OK, intent)

    }


}
