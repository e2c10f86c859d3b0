/*
 * Robolectric tests for the SDK's web screens: agreement pages in WebActivity, plain pages started
 * through goWebActivity, and captcha pages in CaptchaWebActivity. Each test makes the SDK start a
 * screen, takes the started Intent, and builds that activity with Robolectric. It then uses the
 * WebView's shadow to read the loaded URL, fetch the registered JavaScript bridge, or fire
 * WebViewClient callbacks by hand. Finally it checks what reached the game, either through a
 * Results recorder's callback or through the activity's result code and intent.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obratix.android.activity.CaptchaJSBridge;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.JSBridge;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.utils.ResourceUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * sdk, server, activity, nextScreen, initialize and setStatic are not declared here and are used
 * unqualified, so they come from SdkTestBase.
 */
public class WebScreensTest extends SdkTestBase {

    private WebActivity openWeb(Intent intent) {
        // Checking the component first makes a test fail at the intent if the SDK started another
        // screen, rather than later with a view lookup on the wrong activity.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its layout, WebView and
        // first loadUrl exist before the shadow is queried.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView webViewOf(WebActivity screen) {
        // The view is looked up by resource name through ResourceUtils, as every screen lookup in
        // these tests is.
        return (WebView) screen.findViewById(ResourceUtils.getId(screen, "obratix_web_webview"));
    }

    @Test
    public void licenceAgreementOpensTypeOneAndThePagesCallAnswers() {
        // The Results recorder collects what the SDK's callback receives, and success() hands back
        // the Bundle of a successful answer.
        Results agreement = new Results();
        sdk.showAgreementWithLicence(agreement);
        Intent intent = nextScreen();
        assertEquals("agreement", intent.getStringExtra("intent"));
        assertEquals(1, intent.getIntExtra("url_type", -1));
        WebView webView = webViewOf(openWeb(intent));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The timestamp changes every run, so the URL is compared as a fixed prefix ending at
        // "timestamp=" plus a fixed suffix. The URL itself is the assertion message, so a failure
        // prints it.
        assertTrue(url, url.startsWith(ApiConfig.getInstance().getAgreementUrl()
                + "?alone=1&type=1&game_id=77&merchant_id=m1&server_id=null&version=1&timestamp="));
        assertTrue(url, url.endsWith("&sdk_log_type=1&net=mobile"));
        ((JSBridge) shadowOf(webView).getJavascriptInterface("BiliJsObject")).finishWithResult("1");
        // Calling finishWithResult("1") on the bridge is the same call the agreement page served
        // by the stub makes from its OK button, and the game then sees result 1.
        assertEquals(1, agreement.success().getInt("result"));
    }

    @Test
    public void privacyAgreementOpensTypeTwoAndItsFinishButtonAnswers() {
        Results agreement = new Results();
        sdk.showAgreementWithPrivacy(agreement);
        WebActivity screen = openWeb(nextScreen());
        assertTrue(shadowOf(webViewOf(screen)).getLastLoadedUrl().contains("?alone=1&type=2&"));
        // For the privacy agreement the test expects the finish button shown and the back button
        // gone.
        View finish = screen.findViewById(ResourceUtils.getId(screen, "obratix_ib_loading_finish"));
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResourceUtils.getId(screen, "obratix_ib_loading_back")).getVisibility());
        finish.performClick();
        assertEquals(1, agreement.success().getInt("result"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void agreementHasNoFinishButtonWhenTheConfigForbidsClosing() throws Exception {
        // The flag is set before the SDK is initialized again because the stub server reports it
        // as agreement_close in its config reply. Clearing the static instance first lets
        // initialize build a fresh SDK.
        server.agreementCloseEnabled = false;
        setStatic(ObraTix.class, "instance", null);
        sdk = initialize(activity);
        sdk.showAgreementWithLicence(new Results());
        WebActivity screen = openWeb(nextScreen());
        assertEquals(View.GONE, screen.findViewById(ResourceUtils.getId(screen, "obratix_ib_loading_finish")).getVisibility());
        // With closing forbidden the test expects a back press not to finish the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((JSBridge) shadowOf(webViewOf(screen)).getJavascriptInterface("BiliJsObject")).finishWithResult("1");
    }

    @Test
    public void webPagesOfTypesZeroToTwoReturnOnBackPress() {
        // Index is the page type and value is the expected type_js: type 0 gives "0", types 1 and
        // 2 both give "2".
        String[] expectedTypeJs = {"0", "2", "2"};
        for (int type = 0; type <= 2; type++) {
            WebActivity.goWebActivity(activity, "http://127.0.0.1:18733/page" + type, "标题" + type, type, 7);
            // The request code 7 passed to goWebActivity must come back on the started-for-result
            // intent.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(7, started.requestCode);
            WebActivity screen = openWeb(started.intent);
            WebView webView = webViewOf(screen);
            assertEquals("http://127.0.0.1:18733/page" + type, shadowOf(webView).getLastLoadedUrl());
            assertEquals("标题" + type, ((TextView) screen.findViewById(ResourceUtils.getId(screen, "obratix_web_title"))).getText().toString());
            // The page is reported finished on a URL that carries result=1 before going back. The
            // plain page below finishes on a URL without it, and its result intent carries no
            // type_js.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:18733/pay?result=1");
            screen.onBackPressed();
            // Back press on these pages sets WEBACFINISH_AGGREEN as the result code and finishes
            // the screen.
            assertEquals(WebActivity.WEBACFINISH_AGGREEN, shadowOf(screen).getResultCode());
            assertEquals(expectedTypeJs[type], shadowOf(screen).getResultIntent().getStringExtra("type_js"));
            assertTrue(screen.isFinishing());
        }
        WebActivity.goWebActivity(activity, "http://127.0.0.1:18733/plain", "", 0, 7);
        WebActivity plain = openWeb(shadowOf(activity).getNextStartedActivityForResult().intent);
        shadowOf(webViewOf(plain)).getWebViewClient().onPageFinished(webViewOf(plain), "http://127.0.0.1:18733/plain");
        plain.onBackPressed();
        assertNull(shadowOf(plain).getResultIntent().getStringExtra("type_js"));
    }

    /**
     * Builds a minimal GET request with no headers. A main-frame request points at the page
     * itself, while any other request points at an image on the same host, standing in for a
     * subresource.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(mainFrame ? "http://127.0.0.1:18733/page" : "http://127.0.0.1:18733/icon.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * A 404 for a subresource must leave the page alone. The same 404 for the main frame must hide
     * the WebView and show the error layout.
     */
    @Test
    public void onlyAMainFrameHttpErrorHidesThePage() {
        WebActivity.goWebActivity(activity, "http://127.0.0.1:18733/page", "", 0, 7);
        WebActivity screen = openWeb(shadowOf(activity).getNextStartedActivityForResult().intent);
        WebView webView = webViewOf(screen);
        View errorLayout = screen.findViewById(ResourceUtils.getId(screen, "obratix_error_captch"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "http://127.0.0.1:18733/page");
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        client.onReceivedHttpError(webView, request(false), notFound);
        // The main looper is advanced 200 ms so any view change the client posts, delayed or not,
        // has run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, errorLayout.getVisibility());
        client.onReceivedHttpError(webView, request(true), notFound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
    }

    /**
     * Asks the SDK for a captcha and checks that the public scene of CaptchaWebActivity was
     * started. It then returns the JavaScript bridge the page would call, so tests can answer as
     * the page would.
     */
    private CaptchaJSBridge openCaptcha(Results captcha) {
        sdk.showGeetestView(captcha);
        Intent intent = nextScreen();
        assertEquals(CaptchaWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CaptchaWebActivity.CAPTCHA_PUBLIC, intent.getStringExtra("scene"));
        CaptchaWebActivity screen = Robolectric.buildActivity(CaptchaWebActivity.class, intent).setup().get();
        // The captcha screen has no layout resource here: its WebView is taken as the first child
        // of the content view.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URL is captcha_url plus "?" plus captcha_param. The stub's config builds
        // captcha_param as "game_id=" followed by the game id, so game 77 gives "?game_id=77".
        assertEquals(ApiConfig.getInstance().getConfig().getCaptchaUrl() + "?game_id=77", shadowOf(webView).getLastLoadedUrl());
        return (CaptchaJSBridge) shadowOf(webView).getJavascriptInterface("BiliJsObject");
    }

    @Test
    public void captchaOfTypeOneAndTwoGivesTheGameItsFields() {
        Results typeOne = new Results();
        String json = "{\"status\":1,\"captcha_type\":1,\"challenge\":\"ch\",\"validate\":\"va\",\"seccode\":\"sc\",\"userid\":\"u1\"}";
        openCaptcha(typeOne).finishWithResult(json);
        Bundle one = typeOne.success();
        // For type 1, userid arrives as gt_user_id, fields of the other type come back as "", and
        // captcha_json holds the raw JSON string.
        assertEquals("1", one.getString("captcha_type"));
        assertEquals("ch", one.getString("challenge"));
        assertEquals("va", one.getString("validate"));
        assertEquals("sc", one.getString("seccode"));
        assertEquals("u1", one.getString("gt_user_id"));
        assertEquals("", one.getString("image_token"));
        assertEquals(json, one.getString("captcha_json"));

        Results typeTwo = new Results();
        openCaptcha(typeTwo).finishWithResult("{\"status\":1,\"captcha_type\":2,\"token\":\"tk\",\"captcha\":\"ab12\"}");
        Bundle two = typeTwo.success();
        assertEquals("2", two.getString("captcha_type"));
        // For type 2, token becomes image_token and captcha becomes captcha_code, while type 1
        // fields such as challenge are "".
        assertEquals("tk", two.getString("image_token"));
        assertEquals("ab12", two.getString("captcha_code"));
        assertEquals("", two.getString("challenge"));
    }

    @Test
    public void failedCaptchaAndGoingBackEndTheRequestWithAFailure() {
        Results failed = new Results();
        openCaptcha(failed).finishWithResult("{\"status\":0,\"captcha_type\":1}");
        // A status of 0 reaches the game as an error with code 2005.
        assertEquals(2005, failed.next().error.getErrorCode());
        Results back = new Results();
        // The argument to goBackWithResult is not checked; going back is expected to report a
        // failure.
        openCaptcha(back).goBackWithResult("ignored");
        assertEquals("failed", back.next().kind);
    }

    @Test
    public void bridgeOutsideThePublicSceneSetsTheActivityResult() {
        // Each row pairs the bridge input with the expected type_js. Status 1 gives "1", status 0
        // gives "0", an empty object or an empty string gives "-1", and text that is not JSON
        // gives "0".
        String[][] cases = {
                {"{\"status\":1,\"captcha_type\":2,\"token\":\"tk\",\"captcha\":\"c\"}", "1"},
                {"{\"status\":0}", "0"},
                {"{}", "-1"},
                {"", "-1"},
                {"not json", "0"},
        };
        for (String[] c : cases) {
            // A fresh host activity per row keeps one row's result code and intent from leaking
            // into the next.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new CaptchaJSBridge(host, 1, ApiConfig.getInstance().getConfig(), "login", null).finishWithResult(c[0]);
            assertEquals(CaptchaJSBridge.JSBRIDGE_FINISH, shadowOf(host).getResultCode());
            Intent result = shadowOf(host).getResultIntent();
            assertEquals(c[0], c[1], result.getStringExtra(CaptchaJSBridge.TYPE_JS));
            // Whatever the input, the raw string is passed back unchanged under TYPE_JSON.
            assertEquals(c[0], result.getStringExtra(CaptchaJSBridge.TYPE_JSON));
            CaptchModel model = (CaptchModel) result.getSerializableExtra(CaptchaJSBridge.CAPTCH_MODEL);
            // Only the successful row carries a CaptchModel. Its captcha_param comes from the stub
            // config's "game_id=77".
            assertEquals(c[1].equals("1"), model != null);
            if (model != null) {
                assertEquals("tk", model.image_token);
                assertEquals("game_id=77", model.captcha_param);
            }
            assertTrue(host.isFinishing());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With status 2 and no config the test expects the host to stay open.
        new CaptchaJSBridge(host, 1, null, "login", null).finishWithResult("{\"status\":2}");
        assertFalse(host.isFinishing());
        new CaptchaJSBridge(host, 1, null, "login", null).goBackWithResult("x");
        // Going back outside the public scene is expected to give type_js "-1" and an empty
        // TYPE_JSON, whatever string was passed.
        assertEquals("-1", shadowOf(host).getResultIntent().getStringExtra(CaptchaJSBridge.TYPE_JS));
        assertEquals("", shadowOf(host).getResultIntent().getStringExtra(CaptchaJSBridge.TYPE_JSON));
    }
}
