/*
 * Exposes payWithParams to JavaScript, which runs an Alipay SDK payment on a new thread so the
 * bridge call returns at once. The worker passes the order string to PayTask.payV2, wraps the
 * returned map in PayResult and resolves the promise from that thread. Only status "9000" produces
 * a map of resultStatus, result and memo; every other status resolves with the string "error".
 */
package com.valsarex.alipay;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class AlipayModule extends ReactContextBaseJavaModule {

    public AlipayModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Alipay";
    }

    public static final String ALIPAY_ERROR = "ALIPAY_ERROR";


    @ReactMethod
    public void payWithParams(final String params, final String REACT_APP_URL, final Promise promise) {
        Log.i("alipay", "pay:" + params + "\nreturnUrl: " +"");
        final String orderInfo = params;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The current activity is read on the worker thread when it starts and gives
                // PayTask the screen to show its payment UI on.
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                PayResult payResult = new PayResult(result);
                Log.d("payResult", payResult.toString());
                String resultStatus = payResult.getResultStatus();
                //判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    WritableMap payResultMap = Arguments.createMap();
                    payResultMap.putString("resultStatus", payResult.getResultStatus());
                    payResultMap.putString("result", payResult.getResult());
                    payResultMap.putString("memo", payResult.getMemo());
                    promise.resolve(payResultMap);
                } else {
                    //判断resultStatus 为非9000则代表可能支付失败
                    //resultStatus 为8000则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    promise.resolve("error");
                    return;
                }
            }
        };

        // Each call starts its own thread, so two calls made together run two payments at the same
        // time.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
