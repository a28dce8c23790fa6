/*
 * Exposes an "open" method to JavaScript that takes a JSON array of app-store entries and opens a
 * fixed app's details page in the first listed store that is installed. open chooses a context and
 * passes the string to startAppMarket, which asks isAvilible about each entry's marketCode and
 * hands the first match to launchAppDetail. The resulting boolean resolves the promise.
 */
package com.valsarex.OpenNative;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class OpenNativeModule extends ReactContextBaseJavaModule {

    public OpenNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OpenNative";
    }

    @ReactMethod
    public void open(String url,Promise promise) {
        Log.d("OpenNative", "url:" + url);
        // Falls back to the application context when no activity is in front; launchAppDetail adds
        // FLAG_ACTIVITY_NEW_TASK, which starting an activity from that context requires.
        Context context = getCurrentActivity() != null ? getCurrentActivity() : getReactApplicationContext();
        promise.resolve(startAppMarket(context, url));
    }
    //判断android商店客户端
    public boolean startAppMarket(Context context, String jsonList) {
        // jsonList must be a JSON array of objects. The first entry whose marketCode is non-empty
        // and installed opens the store page and returns whether it opened, and later entries are
        // not tried. An empty array or no match returns false.
        String appPackageName = "com.parknshop.pnsapp.local";
        String marketPkg;
        Log.d("packageName", appPackageName);
        Log.d("jsonArray123" ,jsonList);
        // Each element is cast to JSONObject, so every entry must be an object. For example, with
        // [{"marketCode":"a"},{"marketCode":"b"}] and only b installed, a is skipped and the page
        // opens through b.
        JSONArray jsonArray = JSONArray.parseArray(jsonList);
        for (int i=0; i < jsonArray.size() ; i++){
            JSONObject jsonobject = (JSONObject) jsonArray.get(i);
            // A missing key yields null, which the next check skips.
            marketPkg = (String)jsonobject.get("marketCode");
            if (marketPkg != null && marketPkg.length() != 0 && isAvilible(context, marketPkg)) {
                return launchAppDetail(context, appPackageName, marketPkg);
            }
        }

        return false;
    }
    private boolean launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return false;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the chosen store's package keeps the system from offering
            // a chooser of all store apps.
            if (marketPkg != null && marketPkg.length() > 0) intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Copies every installed package name into a list and checks membership, so each call walks
     * the full installed list; startAppMarket can call it once per entry.
     */
    public static boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

}
