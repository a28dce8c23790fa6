/*
 * Tests the push messaging service end to end: a fake remote message goes into onMessageReceived,
 * and the test checks the posted notification and any tracking request sent to a local mock
 * server. The push module's configure stores settings such as the domain, device id, login headers
 * and user agent, which the service later reads to decide whether to report an impression and
 * which headers to send. The mock server answers paths ending in .png with a small real image and
 * everything else with an empty JSON object. Reported bodies are encrypted, so the test decrypts
 * them with the same server key before checking fields.
 */
package com.valsarex.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.dieam.reactnativepushnotification.helpers.ApplicationBadgeHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;
import com.valsarex.MainActivity;
import com.valsarex.api.AES256Util;
import com.valsarex.api.ConfigContent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a new service and a newly started mock server, which is shut down after the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
    private final MockWebServer server = new MockWebServer();
    private PushNotificationService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // A 4×3 PNG built in memory, so the notification's big picture has a known width to check.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith(".png")
                        ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : new MockResponse().setBody("{}");
            }
        });
        server.start();
        service = Robolectric.setupService(PushNotificationService.class);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Plays JS: PushNotification.configure(config) on the module the React Native host created. */
    private void configure(boolean buConfigOn, boolean login) {
        JavaOnlyMap config = new JavaOnlyMap();
        config.putBoolean("isBuConfigOn", buConfigOn);
        config.putBoolean("isLogin", login);
        config.putString("domain", server.url("/api").toString());
        config.putString("x-device-id", "device-1");
        config.putString("User-Agent", "Mercato/1 (Android)");
        if (login) {
            config.putString("x-session-identical", "ident-1");
            config.putString("x-session-card-number", "card-1");
            config.putString("x-session-token", "token-1");
        }
        // Taken from the application's React Native host, so the settings land where the service
        // will look for them.
        PushNotificationModule module = (PushNotificationModule) ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getModule("PushNotification");
        module.configure(config);
    }

    /**
     * Replaces the process list with just this package at foreground or cached importance, which
     * is what the service checks before it tracks.
     */
    private void setAppInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = service.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    private Notification receive(Map<String, String> data, String channelId) {
        // Clears earlier notifications so the last posted one belongs to this message; null means
        // nothing was posted.
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage(data, channelId == null ? null : new RemoteMessage.Notification(channelId)));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /**
     * Reads the arguments as key and value pairs; an odd count throws on the missing last value.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void configureStoresTheConfigForTheService() {
        configure(true, true);

        // Hawk has to be set up in this context before the stored config can be read back.
        Hawk.init(service).build();
        AndroidPushNotificationConfig stored = Hawk.get(AndroidPushNotificationConfig.PushNotificationConfig);
        // The stored object must equal one built from the same values, session fields included
        // when logged in.
        assertEquals(new AndroidPushNotificationConfig(true, true, server.url("/api").toString(), "device-1",
                "ident-1", "card-1", "token-1", "Mercato/1 (Android)"), stored);
    }

    @Test
    public void messagePostsNotificationWithChannelPictureColourSoundBadgeAndTapIntent() throws Exception {
        // The nested data JSON carries the colour, badge and sound; attachment-url points at the
        // server's PNG.
        Notification posted = receive(data("title", "Flash sale", "message", "50% off today", "orderId", "77",
                "attachment-url", server.url("/pic.png").toString(),
                "data", "{\"color\":\"#FF0000\",\"badge\":3,\"sound\":\"default\"}"), "promo");

        assertNotNull(posted);
        assertEquals("promo", posted.getChannelId());
        assertNotNull(notifications.getNotificationChannel("promo"));
        assertEquals("Flash sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off today", posted.extras.getString(Notification.EXTRA_TEXT));
        // The hex colour #FF0000 parses to Color.RED.
        assertEquals(Color.RED, posted.color);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, posted.sound);
        // The badge count 3 from the data JSON is applied to the app icon.
        assertEquals(3, ApplicationBadgeHelper.INSTANCE.getApplicationIconBadgeNumber());

        // The picture is fetched from the server before the notification is built.
        assertEquals("/pic.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Width 4 matches the image served in setUp, proving the downloaded picture was attached.
        assertEquals(4, picture.getWidth());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent opens the main activity and carries the message's fields, both as
        // top-level extras and in a notification bundle.
        assertEquals("77", tap.getStringExtra("orderId"));
        assertEquals("50% off today", tap.getBundleExtra("notification").getString("message"));
    }

    @Test
    public void textFallsBackInTheServiceOrderAndNoTextPostsNothing() {
        // Text is chosen in this order: twi_body, then MSG, then message, then alert inside the
        // data JSON, then Msg; each assertion removes the key that won before.
        String alert = "{\"alert\":\"from data\"}";
        assertEquals("twi", receive(data("twi_body", "twi", "MSG", "upper", "message", "plain"), null)
                .extras.getString(Notification.EXTRA_TEXT));
        assertEquals("upper", receive(data("MSG", "upper", "message", "plain", "data", alert), null)
                .extras.getString(Notification.EXTRA_TEXT));
        assertEquals("plain", receive(data("message", "plain", "data", alert), null)
                .extras.getString(Notification.EXTRA_TEXT));
        assertEquals("from data", receive(data("data", alert, "Msg", "mixed"), null)
                .extras.getString(Notification.EXTRA_TEXT));

        // With only Msg, text still comes through; with no channel id a fixed default channel is
        // used and the title falls back to the app's label.
        Notification posted = receive(data("Msg", "mixed"), null);
        assertEquals("mixed", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PNSHK", posted.getChannelId());
        assertEquals(service.getApplicationInfo().loadLabel(service.getPackageManager()).toString(),
                posted.extras.getString(Notification.EXTRA_TITLE));

        // An empty msg and no other text source means no notification is posted.
        assertNull(receive(data("title", "no text", "msg", ""), null));
    }

    @Test
    public void backgroundMessageTracksAnEncryptedImpression() throws Exception {
        // Config is on and the user is logged out, so tracking is expected but without session
        // headers.
        configure(true, false);
        setAppInForeground(false);

        receive(data("message", "hello", "msgId", "m-1"), null);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The tracking path is appended to the configured domain.
        assertEquals("/api/inbox/update", request.getPath());
        assertEquals("device-1", request.getHeader("x-device-id"));
        assertEquals("Mercato/1 (Android)", request.getHeader("User-Agent"));
        assertNull(request.getHeader("x-session-token"));
        // The body is encrypted, so it is only readable after decrypt.
        JSONObject body = decrypt(request);
        // A logged-out user reports with inbox type BROADCAST.
        assertEquals("BROADCAST", body.getString("inboxType"));
        assertEquals("[\"m-1\"]", body.getJSONArray("msgIds").toString());
        assertEquals("IMPRESSION", body.getString("status"));
    }

    @Test
    public void trackingNeedsConfigOnBackgroundAndMsgIdAndSendsSessionHeadersWhenLoggedIn() throws Exception {
        // Each of the first four messages misses one condition: config off, app in the foreground,
        // empty msgId, and no msgId; none of them may send a request.
        configure(false, false);
        setAppInForeground(false);
        receive(data("message", "off", "msgId", "m-off"), null);

        configure(true, true);
        setAppInForeground(true);
        receive(data("message", "foreground", "msgId", "m-fg"), null);

        setAppInForeground(false);
        receive(data("message", "empty id", "msgId", ""), null);
        receive(data("message", "no id"), null);
        receive(data("message", "logged in", "msgId", "m-2"), null);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // Only the final message qualifies, so exactly one request reaches the server.
        assertEquals(1, server.getRequestCount());
        assertEquals("ident-1", request.getHeader("x-session-identical"));
        assertEquals("card-1", request.getHeader("x-session-card-number"));
        assertEquals("token-1", request.getHeader("x-session-token"));
        JSONObject body = decrypt(request);
        // When logged in the inbox type is PERSONAL and the session headers are sent.
        assertEquals("PERSONAL", body.getString("inboxType"));
        assertEquals("m-2", body.getJSONArray("msgIds").getString(0));
    }

    /** The backend's side: the IV header and the body decrypted with the same server key. */
    private static JSONObject decrypt(RecordedRequest request) throws Exception {
        // The IV header is itself encrypted with the server key, so it is decrypted first and then
        // used with the same key for the body.
        String iv = AES256Util.Companion.decrypt(ConfigContent.Companion.getSERVER_KEY(), request.getHeader("X-Content-IV"));
        return new JSONObject(AES256Util.Companion.decrypt(ConfigContent.Companion.getSERVER_KEY(),
                request.getBody().readUtf8(), iv));
    }
}
