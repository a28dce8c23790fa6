/*
 * Shows a payment page inside a single WebViewFragment and passes the fragment's events back to
 * whoever launched this activity. onCreate copies the intent extras into the fragment's
 * properties, then puts the fragment into R.id.container. Each page start and finish goes to the
 * caller through the ResultReceiver stored under LISTENER_CB. A final URL instead ends the
 * activity with the launching intent set as its result. A back press sends an "exit" notice with a
 * null value and then finishes.
 */
package com.valsarex.paymentGateway

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.valsarex.BaseFragment
import com.valsarex.R

class PaymentGatewayActivity : AppCompatActivity(), Listener {


    companion object {

        private const val CLASSTAG = "PaymentGatewayActivity"

        /**
         * Intent extra keys read in onCreate and listenerCallback, so the launcher must use these
         * exact strings.
         */
        val FRAGMENT_TITLE = "fragmentTitle"
        val PAYMENT_URL = "paymentUrl"
        val REFERER = "referer"
        val BODY = "body"
        val HTTPMETHOD = "httpMethod"
        val USER_AGENT = "userAgent"
        val LISTENER_CB = "listner"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        val referer = intent.getStringExtra(REFERER)
        val paymentUrl = intent.getStringExtra(PAYMENT_URL)
        val fragmentTitle = intent.getStringExtra(FRAGMENT_TITLE)
        val body = intent.getStringExtra(BODY)
        val httpMethod = intent.getStringExtra(HTTPMETHOD)
        val userAgent = intent.getStringExtra(USER_AGENT)

        // The properties must be set before the fragment's view is created, because initWebView
        // reads them when it configures and starts the load.
        val fragment = WebViewFragment().apply {
            this.fragmentTitle = fragmentTitle
            url = paymentUrl
            this.referer = referer
            isPayment = true
            this.params = body
            this.httpMethod = httpMethod
            this.listener = this@PaymentGatewayActivity
            this.userAgent = userAgent
        }
        // Pops the top back-stack entry, if there is one, so the replace below leaves a single
        // payment fragment.
        popBackStack()
        placeFragmentWithBackStack(fragment)
    }


    /**
     * The !! throws on a null fragment. commitAllowingStateLoss lets the replace go ahead even
     * after state has been saved.
     */
    fun placeFragmentWithBackStack(fragment: BaseFragment?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            fragment!!, "tag"
        ).addToBackStack("tag")
            .commitAllowingStateLoss()
    }

    fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Reached from the system and from WebViewFragment.onBackPressed once the web view has no
     * history left.
     */
    override fun onBackPressed() {
        listenerCallback("exit", "")
        finish()
    }

    /**
     * The receiver extra is required, so a launch without it throws on the first event. "exit"
     * sends only a null "value". Any other result, null included, sends the URL as "value" and the
     * action ("start" or "end") as "value2".
     */
    override fun listenerCallback(result: String?, action: String?) {
        val receiver = intent.getParcelableExtra<ResultReceiver>(LISTENER_CB)!!
        val bundle = Bundle()
        if (result.equals("exit")) {
            bundle.putString("value", null);
        } else {
            bundle.putString("value", result);
            bundle.putString("value2", action);
        }
        receiver.send(Activity.RESULT_OK, bundle)
    }

    /**
     * Returns the launching intent itself, with the final URL under "paymentUrl".
     * "paymentUrlArray" holds the literal text "result".
     */
    override fun callback(result: String?) {
        Log.d(CLASSTAG, "callback invoked!")

        val intent = getIntent()
        intent.putExtra("paymentUrl", result)
        intent.putExtra("paymentUrlArray", "result")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
