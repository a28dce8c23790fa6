/*
 * Launches the app through StartAppTest's launcher helper, lets the main looper run, then reports
 * what came up. It walks the activity's view tree depth first, and the splash dialog's tree if
 * that dialog is showing, printing each visible view. It then lists the React Native host's
 * modules and view managers, and renders the activity, with the splash drawn on top, into a PNG.
 */
package com.valsarex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not a test): starts the app from the launcher intent under
 * Robolectric, prints what is on screen and what the React Native host created, and writes
 * target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = StartAppTest.launch();
        // Runs what the launch posted to the main looper, so the dialog and layout are in place
        // before anything is read.
        ShadowLooper.idleMainLooper();
        // Null when no dialog was shown; both uses below check for null and for isShowing.
        Dialog splash = ShadowDialog.getLatestDialog();

        System.out.println("Started: " + activity.getComponentName().flattenToShortString()
                + " (" + activity.getApplication().getClass().getName() + ")");
        System.out.println("On screen:");
        print(activity.getWindow().getDecorView(), "  ");
        if (splash != null && splash.isShowing()) {
            System.out.println("  splash dialog (showing):");
            print(splash.getWindow().getDecorView(), "    ");
        }

        ReactNativeHost host = StartAppTest.host();
        System.out.println("Native modules:");
        for (NativeModule module : host.getNativeModules()) {
            System.out.println("  " + module.getName() + "  (" + module.getClass().getName() + ")");
        }
        System.out.println("View managers:");
        for (ViewManager manager : host.getViewManagers()) {
            System.out.println("  " + manager.getName() + "  (" + manager.getClass().getName() + ")");
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        if (splash != null && splash.isShowing()) {
            // The splash is drawn onto the same canvas, without any offset, after the activity, so
            // it covers the activity's pixels where the two overlap.
            splash.getWindow().getDecorView().draw(canvas);
        }
        File out = new File("target/screen.png");
        // Creates the target directory if it is missing; the relative path resolves against the
        // working directory of the run.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no name; a positive id is printed as its
        // resource entry name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
