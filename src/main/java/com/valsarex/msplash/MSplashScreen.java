/*
 * Shows a full-screen, non-cancelable splash dialog over an activity and later fades it out. set
 * stores a drawable name in the default shared preferences; show reads that name back to pick the
 * background image; hide dismisses the dialog that show last created. The dialog and the activity
 * reference are static, so one splash is tracked at a time.
 */
package com.valsarex.msplash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valsarex.R;
import com.valsarex.utils.SharedPrefsUtils;
import com.valsarex.utils.StatusBarUtil;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class MSplashScreen {

    /**
     * Shared by show and hide, and set back to null once the dialog is dismissed or its activity
     * has gone away.
     */
    private static Dialog mSplashDialog;
    /**
     * Held weakly so a pending splash does not keep a closed activity in memory; hide falls back
     * to it when it is called with null.
     */
    private static WeakReference<Activity> mActivity;
    public final static String SPLASH_SCREEN_URL_PREF = "SPLASH_SCREEN_URL_PREF";

    /**
     * Store the drawable name used as splash image, if such a drawable exists
     */
    public static void set(final Activity activity, String urlName) {
        if (urlName == null) {
            return;
        }
        // The name is lowercased for the lookup because drawable resource names are lowercase.
        // getIdentifier returns 0 when nothing matches, and then nothing is stored, so a saved
        // name pointed at an existing drawable when it was written.
        int urlId = activity.getResources().getIdentifier(urlName.toLowerCase(), "drawable", activity.getPackageName());
        if (urlId == 0) {
            return;
        }
        SharedPrefsUtils.setStringPreference(activity, SPLASH_SCREEN_URL_PREF, urlName);
    }

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        final int themeId = R.style.SplashTheme;
        mActivity = new WeakReference<Activity>(activity);
        if (!activity.isFinishing()) {
            mSplashDialog = new Dialog(activity, themeId);
            mSplashDialog.setContentView(R.layout.launch_screen);
            mSplashDialog.setCancelable(false);
            if (!mSplashDialog.isShowing()) {
                StatusBarUtil.setTranslucentStatusBar(mSplashDialog.getWindow());
                BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable animatable) {
                        if (animatable != null) {
                            // start the animation
                            animatable.start();
                        }
                    }
                };
                try {
                    Uri uri = Uri.parse("asset:///loading.gif");
                    Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(controllerListener).build();
                    ImageView imageView = mSplashDialog.findViewById(R.id.img_backgroud);
                    // The saved name is resolved again here; an id of 0 leaves the image from the
                    // layout in place.
                    final String urlName = SharedPrefsUtils.getStringPreference(activity, SPLASH_SCREEN_URL_PREF);
                    if (!TextUtils.isEmpty(urlName)) {
                        int urlId = activity.getResources().getIdentifier(urlName.toLowerCase(), "drawable", activity.getPackageName());
                        Log.d("MSplashScreen", "get urlId from sharePrefs: " + urlId);
                        if (urlId != 0) {
                            imageView.setImageResource(urlId);
                        }
                    }
                } catch (Exception e) {
                    // A failure while choosing the image is only logged, and the dialog is still
                    // shown with its default content.
                    SentryLogcatAdapter.e("MSplashScreen", Objects.requireNonNull(e.getLocalizedMessage()));
                }
                mSplashDialog.show();
            }
        }
    }

    /**
     * Hide Splash screen dialog
     */
    public static void hide(Activity activity) {
        // With no activity passed in, the one remembered by show is used; if it has already been
        // collected, there is nothing to hide.
        if (activity == null) {
            if (mActivity == null) {
                return;
            }
            activity = mActivity.get();
        }

        if (activity == null) {
            return;
        }

        final Activity _activity = activity; // final host
        // Dialog and view calls have to run on the UI thread, while bridge methods are called on a
        // background thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing()) {

                    boolean isDestroyed = _activity.isDestroyed();

                    // For a finishing or destroyed activity the dismiss is skipped, and only the
                    // reference is dropped.
                    if (_activity.isFinishing() || isDestroyed) {
                        mSplashDialog = null;
                        return;
                    }

                    View windowView = null;
                    if (mSplashDialog.getWindow() != null) {
                        windowView = mSplashDialog.getWindow().getDecorView();
                    }
                    if (windowView != null) {
                        // Fades the window to transparent over 250 ms and dismisses only when the
                        // fade ends. The dialog is checked again there because another hide may
                        // have cleared it during the fade.
                        windowView.animate().alpha(0.0f).setDuration(250).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                                    mSplashDialog.dismiss();
                                    mSplashDialog = null;
                                }
                            }
                        }).start();
                    } else {
                        // Without a decor view there is nothing to animate, so the dialog is
                        // dismissed at once.
                        mSplashDialog.dismiss();
                        mSplashDialog = null;
                    }
                }
            }
        });
    }
}
