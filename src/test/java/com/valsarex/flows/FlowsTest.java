/*
 * Each web flow is started as JavaScript would start it: through the RNModule bridge method on a
 * freshly launched main activity. The test then builds the activity that the call started and
 * drives its web view client by hand. A shadow web view records POST bodies and the debugging
 * switch, and the mock server plays the remote site. The callback list and the host's emitted
 * events show what JavaScript would receive. Further tests route a deep link into the running main
 * activity and query the content provider's search suggestions.
 */
package com.valsarex.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReadableMap;
import com.valsarex.DeepLinkActivity;
import com.valsarex.MainActivity;
import com.valsarex.R;
import com.valsarex.RNModule.RNModule;
import com.valsarex.paymentGateway.PaymentGatewayActivity;
import com.valsarex.webViewToCart.webViewToCartActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/** The web flows JS starts through RNModule, the deep link and the search suggestions, each from its start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlowsTest.RecordingWebView.class)
public class FlowsTest {

    /** A web view that also records what the engine is asked to POST and the debugging switch. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because the platform method is static; null means the flow never called it, which
         * is why startFlow resets it first.
         */
        static Boolean debugging;
        /**
         * The URL and the body joined by a space, the form the tests compare against; it stays
         * null when postUrl was not called.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Decodes the body with the default charset; the bodies used here are ASCII.
            posted = url + " " + new String(postData);
        }

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule public MockWebServer server = new MockWebServer();

    /**
     * Each entry holds the argument array the flow passed to the JS callback; the result map is
     * element 0.
     */
    private final List<Object[]> jsCalls = new ArrayList<>();
    private MainActivity main;

    private Activity startFlow(boolean payment, String title, String url) {
        // A payment flow defaults to a POST of amount=10, and a cart flow to a GET with an empty
        // body.
        return payment ? startFlow(true, title, url, "amount=10", "POST") : startFlow(false, title, url, "", "GET");
    }

    private Activity startFlow(boolean payment, String title, String url, String body, String method) {
        RecordingWebView.debugging = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starting from the launcher intent matches a real launch, and the bridge needs a running
        // main activity to start the flow for a result.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RNModule module = ((ReactApplication) app).getReactNativeHost().getModule(RNModule.class);
        if (payment) {
            // The callback is jsCalls::add, so every invocation appends its argument array.
            module.paymentGateway("https://shop.test/checkout", title, url, body, method, "UA", jsCalls::add);
        } else {
            module.webViewToCart("https://shop.test/", title, url, body, method, "UA", jsCalls::add);
        }
        // Robolectric records the started intent but does not launch it, so the flow activity is
        // built from that same intent.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Class<? extends Activity> type = payment ? PaymentGatewayActivity.class : webViewToCartActivity.class;
        Activity flow = Robolectric.buildActivity(type, started).setup().get();
        // Lets the fragment finish being added so that findFragmentByTag("tag") returns it with
        // its view.
        ShadowLooper.idleMainLooper();
        return flow;
    }

    private List<String> navigations() {
        // Runs pending looper work first so that events posted by the client callbacks have been
        // emitted.
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (Pair<String, Object> event : ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactApplicationContext().getEmittedEvents()) {
            ReadableMap payload = (ReadableMap) event.second;
            // Each event becomes "name url status"; a missing key prints as null, as in the
            // back-out case.
            out.add(event.first + " " + payload.getString("url") + " " + payload.getString("status"));
        }
        return out;
    }

    /** The request the browser engine hands to shouldInterceptRequest for a main-frame load. */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private void deliverResult(Activity flow) {
        ShadowActivity shadowFlow = shadowOf(flow);
        // Feeds the flow's result code and data back to the main activity as if the flow had
        // returned; only then does the bridge call the JS callback.
        shadowOf(main).receiveResult(flow.getIntent(), shadowFlow.getResultCode(), shadowFlow.getResultIntent());
    }

    @Test
    public void paymentPostsFollowsRedirectWithCookieAndEndsOnConfirmation() throws Exception {
        // The first response redirects to /3ds and sets a session cookie, which the follow-up
        // request must send.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/3ds")
                .addHeader("Set-Cookie", "sid=abc; Path=/; HttpOnly"));
        server.enqueue(new MockResponse().setBody("<html>3ds</html>"));
        String payUrl = server.url("/pay").toString();
        Activity flow = startFlow(true, "Pay", payUrl);

        View root = flow.getFragmentManager().findFragmentByTag("tag").getView();
        assertEquals("Pay", ((TextView) root.findViewById(R.id.webViewTitle)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.toolBarBtnBack).getVisibility());
        WebView wv = root.findViewById(R.id.wv);
        // The flow set the debugging switch during setup, and set it to false.
        assertEquals(false, RecordingWebView.debugging);
        assertEquals("UA", wv.getSettings().getUserAgentString());
        // The initial load is a POST of the body to the pay URL, as seen by the recording shadow,
        // not a plain load.
        assertEquals(payUrl + " amount=10", ((RecordingWebView) Shadow.extract(wv)).posted);
        WebViewClient client = shadowOf(wv).getWebViewClient();

        client.onPageStarted(wv, payUrl, null);
        // The client replays the POST itself and follows the redirect, returning the final page
        // body; that is why two requests reach the server.
        WebResourceResponse page = client.shouldInterceptRequest(wv, request(payUrl, "POST"));
        assertEquals("<html>3ds</html>", new String(page.getData().readAllBytes()));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /pay", post.getMethod() + " " + post.getPath());
        assertEquals("amount=10", post.getBody().readUtf8());
        assertEquals("https://shop.test/checkout", post.getHeader("Referer"));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /3ds", get.getMethod() + " " + get.getPath());
        // The cookie from the 302 is sent on the GET and is also stored in the cookie manager for
        // the pay URL.
        assertEquals("sid=abc", get.getHeader("Cookie"));
        assertEquals(payUrl, get.getHeader("Referer"));
        assertTrue(CookieManager.getInstance().getCookie(payUrl).contains("sid=abc"));
        // only the first request is replayed by the fragment
        assertNull(client.shouldInterceptRequest(wv, request(server.url("/logo.png").toString(), "GET")));

        client.onPageFinished(wv, payUrl);
        // the page shows under the redirect's URL (org.json writes "/" as "\/")
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().replace("\\/", "/")
                .contains("history.replaceState({}, null, \"" + server.url("/3ds") + "\")"));
        // Finishing the load of the 3DS page does not end the flow.
        assertFalse(flow.isFinishing());

        String done = server.url("/orderConfirmation?id=7").toString();
        client.onPageStarted(wv, done, null);
        // Finishing the load of the orderConfirmation page ends the flow.
        client.onPageFinished(wv, done);
        assertTrue(flow.isFinishing());
        // Each page load emits a start event and an end event with its URL; the intercepted
        // redirect adds no event of its own.
        assertEquals(List.of("webviewOnNavigate " + payUrl + " start", "webviewOnNavigate " + payUrl + " end",
                "webviewOnNavigate " + done + " start", "webviewOnNavigate " + done + " end"), navigations());

        deliverResult(flow);
        assertEquals(1, jsCalls.size());
        // The callback fires once, with the confirmation URL as paymentUrl.
        assertEquals(done, ((ReadableMap) jsCalls.get(0)[0]).getString("paymentUrl"));
    }

    @Test
    public void paymentBackGoesBackInPageThenReportsNullAndEnds() {
        Activity flow = startFlow(true, "Pay", server.url("/pay").toString());
        View root = flow.getFragmentManager().findFragmentByTag("tag").getView();
        WebView wv = root.findViewById(R.id.wv);
        shadowOf(wv).setCanGoBack(true);
        root.findViewById(R.id.toolBarBtnBack).performClick();
        // While the page has history, back goes back in the page and the flow stays open.
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(flow.isFinishing());

        shadowOf(wv).setCanGoBack(false);
        // With no history, back finishes the flow and emits one navigation event without url or
        // status, and the JS callback is never called.
        root.findViewById(R.id.toolBarBtnBack).performClick();
        assertTrue(flow.isFinishing());
        assertEquals(List.of("webviewOnNavigate null null"), navigations());
        deliverResult(flow);
        assertTrue(jsCalls.isEmpty());
    }

    @Test
    public void webViewToCartLoadsReportsStartsAndCartButtonReturnsResult() {
        String url = server.url("/cart").toString();
        Activity flow = startFlow(false, "Cart", url);
        View root = flow.getFragmentManager().findFragmentByTag("tag").getView();
        // With an ordinary title the cart button shows the cart_bg drawable; a title of "0" leaves
        // it empty, as a later test checks.
        assertEquals(R.drawable.cart_bg, shadowOf(((ImageView) root.findViewById(R.id.cartBtn)).getDrawable()).getCreatedFromResId());
        WebView wv = root.findViewById(R.id.wv);
        // A GET becomes a plain load of the URL, with the referer passed as an additional header.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertEquals(Map.of("Referer", "https://shop.test/"), shadowOf(wv).getLastAdditionalHttpHeaders());
        assertEquals("UA", wv.getSettings().getUserAgentString());
        assertEquals(false, RecordingWebView.debugging);

        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, url, null);
        client.onPageFinished(wv, url);
        // The cart flow reports only the start of a load; no end event follows it.
        assertEquals(List.of("webviewOnNavigate " + url + " start"), navigations());

        // The cart button ends the flow, and the result map then reaches the callback.
        root.findViewById(R.id.cartBtn).performClick();
        assertTrue(flow.isFinishing());
        deliverResult(flow);
        ReadableMap result = (ReadableMap) jsCalls.get(0)[0];
        assertEquals("ggggg", result.getString("value"));
        assertEquals("resultggggg", result.getString("value2"));
    }

    @Test
    public void webViewToCartPostsTheBody() {
        String url = server.url("/cart").toString();
        View root = startFlow(false, "Cart", url, "item=7", "POST").getFragmentManager().findFragmentByTag("tag").getView();
        WebView wv = root.findViewById(R.id.wv);
        // A POST body makes the cart flow use postUrl, so no plain load is recorded.
        assertEquals(url + " item=7", ((RecordingWebView) Shadow.extract(wv)).posted);
        assertNull(shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void paymentWithoutBodyLoadsThePageWithReferer() {
        String url = server.url("/pay").toString();
        // With a null body and GET, the payment flow loads the page with its checkout referer
        // instead of posting.
        View root = startFlow(true, "Pay", url, null, "GET").getFragmentManager().findFragmentByTag("tag").getView();
        WebView wv = root.findViewById(R.id.wv);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertEquals(Map.of("Referer", "https://shop.test/checkout"), shadowOf(wv).getLastAdditionalHttpHeaders());
    }

    @Test
    public void webViewToCartTitleZeroShowsNoCartImage() {
        View root = startFlow(false, "0", server.url("/cart").toString()).getFragmentManager().findFragmentByTag("tag").getView();
        assertNull(((ImageView) root.findViewById(R.id.cartBtn)).getDrawable());
    }

    @Test
    public void deepLinkForwardsDataAndExtrasToMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // A browsable VIEW link carrying an extra; resolving it through the package manager shows
        // that the manifest routes it to the deep-link activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mercato://mercato.example/item?id=5"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("source", "sms");
        view.setComponent(view.resolveActivity(app.getPackageManager()));
        assertEquals(DeepLinkActivity.class.getName(), view.getComponent().getClassName());

        Activity link = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The deep-link activity passes its data and extras on to the main activity and finishes
        // itself.
        Intent forwarded = shadowOf(link).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(view.getData(), forwarded.getData());
        assertEquals("sms", forwarded.getStringExtra("source"));
        assertTrue(link.isFinishing());

        // MainActivity is singleTask: the running one gets the link, and JS gets it as a Linking url event.
        running.newIntent(forwarded);
        // A VIEW intent without data produces no event, so only the first link is reported.
        running.newIntent(new Intent(Intent.ACTION_VIEW));
        // The link is emitted as a url event with no status.
        assertEquals(List.of("url " + view.getData() + " null"), navigations());
    }

    @Test
    public void searchSuggestionsMatchKeywordsOnly() {
        // The suggestion query path; a segment appended after it is taken as the search term.
        Uri base = Uri.parse("content://com.valsarex.AppContentProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The term SHOP yields exactly one row, with its title text and the link data that is
        // opened when the row is chosen.
        try (Cursor c = resolver.query(base.buildUpon().appendPath("SHOP").build(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("Mercato 網購", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("mercato://mercato.example", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        // With no term in the path, the term is taken from the selection arguments instead.
        try (Cursor c = resolver.query(base, null, "?", new String[] {"超"}, null)) {
            assertEquals(1, c.getCount());
        }
        // A term matching no keyword and the bare path with no term both return an empty cursor.
        for (Uri none : new Uri[] {base.buildUpon().appendPath("shoes").build(), base}) {
            try (Cursor c = resolver.query(none, null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }
    }
}
