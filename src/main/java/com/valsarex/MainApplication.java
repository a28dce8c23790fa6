/*
 * Holds the app's single React Native host, which supplies the packages whose modules and views JS
 * can use. On start, it makes every HTTP client that JS networking builds add the app's User-Agent
 * interceptor. Tests reach the native modules through getReactNativeHost.
 */
package com.valsarex;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.jalderix.nitro.nitrogeolocation.NitroGeolocationPackage;
import com.jalvovo.ShakePackage;
import com.sydelio.SydeLioPackage;
import com.sytevio.rntelemetry.NativeMetricsPackage;
import com.valsarex.installDate.AppInstallDatePackage;
import com.valsarex.module.ReactModule;
import com.valsarex.pushNotification.PushNotificationPackage;
import com.valsarex.userAgent.UserAgentInterceptor;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Each call builds new package instances in this order; Arrays.asList gives a
            // fixed-size list, so adding a package means editing this call.
            return Arrays.<ReactPackage>asList(
                    new AppPackage(),
                    new AppInstallDatePackage(),
                    new PushNotificationPackage(),
                    new ReactModule(),
                    new SydeLioPackage(),
                    new NativeMetricsPackage(),
                    new NitroGeolocationPackage(),
                    new ShakePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The factory only affects clients created after it is set, which is why it is installed here
     * at process start; each client it builds gets its own interceptor instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Requests from JS (fetch, XMLHttpRequest) carry the User-Agent that UserAgentModule sets.
        OkHttpClientProvider.setOkHttpClientFactory(() -> new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())
                .build());
    }
}
