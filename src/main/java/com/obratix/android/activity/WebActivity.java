/*
 * Shows a web page inside an SDK activity and reports each way the user leaves it. onCreate picks
 * the URL and page type from the launching Intent, and initAndLoad binds the views, wires the
 * buttons and loads the page. The WebView and Chrome client callbacks switch between the page, the
 * loading overlay and the error layout, and they report failed or slow loads. The errorShown flag
 * carries state between the error callbacks and onPageFinished. The agreement flow sends its
 * answer to a waiting caller through PendingResults. Other flows return an activity result
 * instead.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.api.LoadReporter;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.model.GameInfo;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    /**
     * Holds this activity. It is assigned in onCreate before buildQueryParams or any LoadReporter
     * uses it, so it must not be moved below those calls.
     */
    Context context;
    public static final int WEBACFINISH = 3001;
    public static final int WEBACFINISH_AGGREEN = 3002;
    String title = "";
    // set when the last finished page URL contains "result"
    boolean hasResult = false;
    /**
     * Holds the "intent" extra read in onCreate. The value "agreement" sends close actions through
     * returnAgreementResult instead of setResult. It is null when the extra is absent.
     */
    String intentAction;

    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";
    public static final String WEB_TYPE = "web_type";

    private WebView webView;
    private Button errorBackButton;
    private ImageButton errorBackImageButton;
    private ImageButton errorFinishButton;
    private ImageView errorRefreshButton;
    private ImageButton loadingBackButton;
    private ImageButton loadingFinishButton;

    private RelativeLayout loadingLayout, errorLayout;
    private ImageView loadingImageView;
    private TextView titleView;
    private FrameLayout rootLayout;

    AnimationDrawable loadingAnimation = null;
    /**
     * Set by the error callbacks during a load and read by onPageFinished to decide whether the
     * page or the error layout stays visible. onPageStarted and onPageFinished both reset it to
     * false.
     */
    private boolean errorShown;

    /**
     * Process id taken from the agreement Intent extras. It is the key for both PendingResults
     * maps, so the stored result and the lock that is notified belong to the same caller.
     */
    private int callingPid;

    // 3 is the agreement page
    int webType;
    /**
     * The final URL passed to initAndLoad. For the agreement flow it is built from ApiConfig and
     * buildQueryParams.
     */
    String loadUrl;

    Bundle extras;
    /**
     * Timestamps in milliseconds. The difference between them decides whether onPageFinished
     * reports a slow load.
     */
    private long pageStartTime = 0;
    private long pageFinishTime = 0;
    /**
     * Replaced with a new LoadReporter at every report, so no reporter outlives a single callback.
     */
    LoadReporter reporter;

    /**
     * Launches the page for a result. The extras set here are read back in onCreate's
     * non-agreement branch, where WEB_TYPE defaults to -1 when it is missing.
     */
    public static void goWebActivity(Activity activity, String url, String title, int type, int requestCode) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Finds every view by resource name through ResourceUtils, so the layout must define each of
     * these ids, or the later setVisibility and listener calls will fail. The method then sets up
     * the buttons and WebView and starts the load.
     */
    private void initAndLoad(String url) {
        loadingImageView = findViewById(ResourceUtils.getId(this, "obratix_iv_web_loading"));
        loadingLayout = findViewById(ResourceUtils.getId(this, "obratix_layoutLoading_web"));
        loadingBackButton = findViewById(ResourceUtils.getId(this, "obratix_ib_loading_back"));
        loadingFinishButton = findViewById(ResourceUtils.getId(this, "obratix_ib_loading_finish"));
        titleView = findViewById(ResourceUtils.getId(this, "obratix_web_title"));
        errorRefreshButton = findViewById(ResourceUtils.getId(this, "obratix_iv_error_refresh_captch"));
        errorLayout = findViewById(ResourceUtils.getId(this, "obratix_error_captch"));
        webView = findViewById(ResourceUtils.getId(this, "obratix_web_webview"));
        errorBackImageButton = findViewById(ResourceUtils.getId(this, "obratix_ib_error_back_captch"));
        errorFinishButton = findViewById(ResourceUtils.getId(this, "obratix_ib_error_finish_captch"));
        errorBackButton = findViewById(ResourceUtils.getId(this, "bagamesdk_b_error_back_captch"));
        rootLayout = findViewById(ResourceUtils.getId(this, "obratix_web_root"));

        // With force false, adjustLayoutSize ignores the value passed here and reads the
        // orientation from the current configuration.
        adjustLayoutSize(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, false);

        // For the agreement page, every back control is hidden, and only the close buttons remain.
        if (3 == webType) {
            // agreement page
            errorBackImageButton.setVisibility(View.GONE);
            loadingBackButton.setVisibility(View.GONE);
            errorBackButton.setVisibility(View.GONE);
            // The loading-screen close button is shown only when ApiConfig allows closing the
            // agreement. The error-screen close button is wired in both cases.
            if (!ApiConfig.getInstance().isAgreementCloseEnabled()) {
                loadingFinishButton.setVisibility(View.GONE);
            } else {
                loadingFinishButton.setVisibility(View.VISIBLE);
                loadingFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An agreement opened through the "agreement" intent answers its waiting
                        // caller. A type 3 page opened through goWebActivity returns state "1" and
                        // type_js "3" as an activity result.
                        if (TextUtils.equals("agreement", intentAction)) {
                            returnAgreementResult();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("state", "1");
                            intent.putExtra("type_js", "3");
                            setResult(WEBACFINISH_AGGREEN, intent);
                            finish();
                        }
                    }
                });
            }
            errorFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("agreement", intentAction)) {
                        returnAgreementResult();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("state", "1");
                        intent.putExtra("type_js", "3");
                        setResult(WEBACFINISH_AGGREEN, intent);
                        finish();
                    }
                }
            });
        } else {
            // Outside the agreement page, all five back and close buttons do the same thing: they
            // finish with WEBACFINISH_AGGREEN and an Intent with no extras.
            errorBackImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(WEBACFINISH_AGGREEN, new Intent());
                    finish();
                }
            });
            errorBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(WEBACFINISH_AGGREEN, new Intent());
                    finish();
                }
            });
            loadingBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(WEBACFINISH_AGGREEN, new Intent());
                    finish();
                }
            });

            loadingFinishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(WEBACFINISH_AGGREEN, new Intent());
                    finish();
                }
            });
            errorFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(WEBACFINISH_AGGREEN, new Intent());
                    finish();
                }
            });
        }
        // Shows the loading overlay again before reloading. onProgressChanged hides it when
        // progress reaches 100, and onPageFinished hides the error layout if no new error arrives.
        errorRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        titleView.setText(title);

        WebSettings webSettings = webView.getSettings();
        // zoom settings, on-screen zoom buttons hidden
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        // allow JavaScript
        webSettings.setJavaScriptEnabled(true);
        // load images automatically
        webSettings.setLoadsImagesAutomatically(true);
        // let JS open windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // no multiple windows
        webSettings.setSupportMultipleWindows(false);
        // zoom out to fit the content
        webSettings.setLoadWithOverviewMode(true);
        // enable database and DOM storage
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // allow mixed content in compatibility mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // These clients drive every visibility change after the load starts: MWebViewClient for
        // errors and finish, MWebChromeClient for progress and titles.
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());
        // The bridge gets the current intentAction. Its back listener ignores the result string
        // and always sends the fixed agreement result through returnAgreementResult.
        webView.addJavascriptInterface(new JSBridge(this, intentAction, new JSBridge.OnBackListener() {
            @Override
            public void onClick(String result) {
                returnAgreementResult();
            }
        }), "BiliJsObject");
        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // remove interfaces injected by the system
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Zoom and initial scale are set before loadUrl so that they apply to the first page.
        configureZoom(webView, webSettings);
        webView.loadUrl(url);
    }

    /**
     * Sends {"result":"1"} to the caller and closes. If put throws, the error is logged and the
     * empty object is still sent, so the waiting thread is still woken.
     */
    private void returnAgreementResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "1");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        sendResultAndFinish(jsonObject);
    }

    /**
     * Joins static GameInfo values, fixed version and log-type flags, the current timestamp and
     * the network type into a query string without a leading separator. Callers supply the "?" or
     * "&" before it.
     */
    private String buildQueryParams() {
        return "game_id=" + GameInfo.gameId + "&merchant_id=" + GameInfo.merchantId + "&server_id=" + GameInfo.serverId + "&version=1&timestamp=" + ApiConfig.getTimestamp() + "&sdk_log_type=1&net=" + LoadReporter.getNetworkType(context);
    }

    /**
     * Stays subclassed inside the activity so that it can update the activity's layouts, flags and
     * timestamps directly.
     */
    class MWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // If an error callback set errorShown during this load, the error layout stays visible
            // and hasResult keeps its previous value. Otherwise the page is shown, and hasResult
            // follows whether the finished URL contains "result".
            if (!errorShown) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                if (url.contains("result")) {
                    hasResult = true;
                } else {
                    hasResult = false;
                }
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            // Cleared here so that the next load starts without a stale error, even if
            // onPageStarted is skipped.
            errorShown = false;
            try {
                pageFinishTime = System.currentTimeMillis();
                long loadTime = pageFinishTime - pageStartTime;
                // Only loads that take over 2000 ms are reported. For example, a start at 1000 and
                // a finish at 3500 give 2500, which is reported with code 2 and message
                // "HttpTimeOut_2500". A load of exactly 2000 ms is not reported.
                if (loadTime > 2000) {
                    // Reporting sits inside try/catch Throwable, so a failure in LoadReporter or
                    // BaseSDKConnectManager cannot stop the page callbacks.
                    reporter = new LoadReporter(context, GameInfo.serverId, GameInfo.merchantId, GameInfo.gameId, "", "1", GameInfo.channelId, GameInfo.sdkVersion, "3");
                    reporter.report("0", view.getUrl(), 2, "HttpTimeOut_" + loadTime);
                    Map<String, String> spmStatsParams = new HashMap<>();
                    spmStatsParams.put("code", "2");
                    spmStatsParams.put("web_type", "0");
                    spmStatsParams.put("message", "HttpTimeOut_" + loadTime);
                    spmStatsParams.put("web_loadurl", view.getUrl());
                    spmStatsParams.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "WebActivity", "web_load_finish", "", "1", spmStatsParams);
                }
            } catch (Throwable t) {
                //empty
            }
        }

        /**
         * Each new navigation clears the error flag and restarts the load timer that
         * onPageFinished measures against.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            errorShown = false;
            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only host lookup, connect and timeout errors go through the delayed showErrorPage.
            // All error codes still reach the lines below, which show the error layout at once.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                showErrorPage();
            }
            try {
                reporter = new LoadReporter(context, GameInfo.serverId, GameInfo.merchantId, GameInfo.gameId, "", "1", GameInfo.channelId, GameInfo.sdkVersion, "3");
                reporter.report("0", failingUrl, errorCode, description);
                Map<String, String> spmStatsParams = new HashMap<>();
                spmStatsParams.put("code", errorCode + "");
                spmStatsParams.put("web_type", "0");
                spmStatsParams.put("message", "onReceivedSslError");
                spmStatsParams.put("web_loadurl", view.getUrl());
                spmStatsParams.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "WebActivity", "web_load_finish", "", "1", spmStatsParams);
            } catch (Throwable t) {
                //empty
            }
            // Setting the flag here makes the coming onPageFinished keep the error layout visible
            // instead of showing the WebView.
            errorShown = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        /**
         * WebResourceRequest and getStatusCode exist only from API 23, so older devices skip this
         * check and depend on onReceivedTitle.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int statusCode = errorResponse.getStatusCode();
                // The error page is shown only for a main-frame 404 or 500. Subresource failures
                // and other status codes are still reported below but leave the page visible.
                if (request.isForMainFrame() && (HttpURLConnection.HTTP_NOT_FOUND == statusCode ||
                        HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode)) {
                    showErrorPage();
                }
                try {
                    reporter = new LoadReporter(context, GameInfo.serverId, GameInfo.merchantId, GameInfo.gameId, "", "1", GameInfo.channelId, GameInfo.sdkVersion, "3");
                    reporter.report("0", view.getUrl(), errorResponse.getStatusCode(), "onReceivedHttpError");
                    Map<String, String> spmStatsParams = new HashMap<>();
                    spmStatsParams.put("code", errorResponse.getStatusCode() + "");
                    spmStatsParams.put("web_type", "0");
                    spmStatsParams.put("message", "onReceivedHttpError");
                    spmStatsParams.put("web_loadurl", view.getUrl());
                    spmStatsParams.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "WebActivity", "web_load_finish", "", "1", spmStatsParams);
                } catch (Throwable t) {
                    //empty
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Reports the primary SSL error code first, then defers to the default handling. Both
         * branches leave the same state: the WebView hidden, the error layout shown and errorShown
         * true.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                reporter = new LoadReporter(context, GameInfo.serverId, GameInfo.merchantId, GameInfo.gameId, "", "1", GameInfo.channelId, GameInfo.sdkVersion, "3");
                reporter.report("0", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
                Map<String, String> spmStatsParams = new HashMap<>();
                spmStatsParams.put("code", error.getPrimaryError() + "");
                spmStatsParams.put("web_type", "0");
                spmStatsParams.put("message", "onReceivedSslError");
                spmStatsParams.put("web_loadurl", view.getUrl());
                spmStatsParams.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "WebActivity", "web_load_finish", "", "1", spmStatsParams);
            } catch (Throwable t) {
                //empty
            }
            // certificate errors are never accepted; the default handling cancels the load
            try {
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            } catch (Throwable t) {
                LogUtils.printThrowableStackTrace(t);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        }


    }

    /**
     * Hides the WebView at once but shows the error layout and sets errorShown only 100 ms later
     * on the main thread.
     */
    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        // If onPageFinished runs inside those 100 ms, it sees errorShown still false and shows the
        // WebView. The runnable then hides it again, so the error layout is the final state.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        }, 100);
    }

    /**
     * Drives the loading overlay from load progress and, on older devices, detects error pages
     * from the page title.
     */
    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView progress runs from 0 to 100, while Activity.setProgress expects 0 to 10000.
            // The factor 1000 gives 50 000 at progress 50, above that range.
            setProgress(1000 * newProgress);
            try {
                // The animation is read from the ImageView background on every progress call. It
                // stays null if the background is not an AnimationDrawable, and the null checks
                // below then skip start and stop.
                if (loadingImageView.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
                }
            } catch (Throwable th) {
                //empty
            }
            try {
                // Only a progress of exactly 100 hides the overlay. Any other value shows it again
                // and restarts the animation.
                if (newProgress == 100) {
                    if (loadingAnimation != null) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (loadingAnimation != null) {
                        loadingAnimation.start();
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }

        // below API 23 error pages are detected by their title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The match is a case-sensitive substring check, so any title containing "404", "500"
            // or "Error" shows the error page. A title with "error" in lowercase does not.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if ((title.contains("404") ||
                        title.contains("500") ||
                        title.contains("Error"))) {
                    showErrorPage();
                }
            }
        }
    }

    /**
     * The result depends on webType. For types 0, 1 and 2, hasResult adds type_js "0" or "2". For
     * webType 3, -1 or any other value, neither branch runs and super is not called, so the back
     * key does nothing.
     */
    @Override
    public void onBackPressed() {
        if (webType == 0) {
            Intent intent;
            if (hasResult) {
                intent = new Intent();
                intent.putExtra("type_js", "0");
            } else {
                intent = new Intent();
            }
            setResult(WEBACFINISH_AGGREEN, intent);
            finish();
        }
        // Types 1 and 2 share this branch and differ from type 0 only in the type_js value.
        if (1 == webType || 2 == webType) {
            Intent intent;
            if (hasResult) {
                intent = new Intent();
                intent.putExtra("type_js", "2");
            } else {
                intent = new Intent();
            }
            setResult(WEBACFINISH_AGGREEN, intent);
            finish();
        }
    }

    /**
     * Runs after super.onDestroy. The WebView is detached from its parent before destroy, and the
     * field is nulled so later callbacks cannot use the destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) (webView.getParent())).removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Throwable t) {
                //empty
            }
        }
        // Cookies are cleared both here and in onCreate, so each visit to the page starts and ends
        // without stored cookies.
        clearCookies(this);
    }

    /**
     * Passes the new orientation with force true, so adjustLayoutSize uses it instead of
     * re-reading the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutSize(newConfig.orientation, true);
    }

    /**
     * Sizes the root layout of the agreement page by screen orientation.
     */
    private void adjustLayoutSize(int orientation, boolean force) {
        // Any failure is swallowed, including a ClassCastException when the root's parent is not a
        // FrameLayout. In that case the layout keeps its XML size.
        try {
            if (3 != webType) {
                return;
            }
            // Without force, the orientation argument is replaced by the one in the current
            // resources.
            if (!force) {
                orientation = getResources().getConfiguration().orientation;
            }
            FrameLayout.LayoutParams rootParams =
                    (FrameLayout.LayoutParams) rootLayout.getLayoutParams();

            // Landscape makes a box 490 dp wide and 310 dp tall, and portrait swaps the two. At a
            // density of 2.0, landscape gives 980 by 620 px.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootParams.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 490,
                        getResources().getDisplayMetrics());
                rootParams.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 310,
                        getResources().getDisplayMetrics());

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rootParams.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 490,
                        getResources().getDisplayMetrics());
                rootParams.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 310,
                        getResources().getDisplayMetrics());
            } else {
                // An undefined orientation leaves the layout params unchanged.
                return;
            }
            rootLayout.setLayoutParams(rootParams);
        } catch (Throwable t) {
            //empty
        }
    }

    // stores the result for the calling process and wakes its waiting thread
    protected void sendResultAndFinish(JSONObject result) {
        // A null result stores nothing, but the waiting thread is still notified and the activity
        // still finishes.
        if (result != null) {
            PendingResults.results.put(callingPid, result.toString());
        }
        // If no lock is registered for callingPid, synchronized throws a NullPointerException. The
        // catch logs it, and finish still runs.
        Integer lock = PendingResults.locks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    /**
     * The page type, URL and caller pid must be resolved here before initAndLoad, because
     * initAndLoad's button wiring and layout sizing depend on webType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance, the activity closes before inflating any layout.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        context = this;
        clearCookies(this);
        setContentView(ResourceUtils.getLayout(this, "obratix_activity_web"));
        Intent intent = getIntent();
        // intentAction is assigned inside this condition, so it is set on every launch with an
        // Intent, whichever branch runs.
        if (intent != null && TextUtils.equals("agreement", intentAction = intent.getStringExtra("intent"))) {
            webType = 3;
            extras = intent.getExtras();
            callingPid = extras.getInt("CallingPid");
            // Clears any earlier result stored for this caller, so a stale value cannot be read as
            // this page's answer.
            PendingResults.results.remove(Integer.valueOf(callingPid));
            // A url_type of 1 loads the agreement with type=1. Any other value, including a
            // missing extra (-1), uses type=2.
            if (getIntent().getIntExtra("url_type", -1) == 1) {
                loadUrl = ApiConfig.getInstance().getAgreementUrl() + "?alone=1&type=1&" + buildQueryParams();
            } else {
                loadUrl = ApiConfig.getInstance().getAgreementUrl() + "?alone=1&type=2&" + buildQueryParams();
            }
        } else {
            // A type 3 page launched this way appends the query with "&", so the given URL must
            // already contain a query string. Other types load the URL unchanged.
            title = getIntent().getStringExtra(WEB_TITLE);
            webType = getIntent().getIntExtra(WEB_TYPE, -1);
            if(webType != 3){
                loadUrl = getIntent().getStringExtra(WEB_URL);
            } else {
                loadUrl = getIntent().getStringExtra(WEB_URL) + "&" + buildQueryParams();
            }
        }
        initAndLoad(loadUrl);
    }

    //clear cookie information
    private void clearCookies(Context context) {
        // Lollipop and later use the asynchronous removeAllCookies plus flush. Older devices use
        // the CookieSyncManager sequence. Any failure is logged and otherwise ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                cookieSyncManager.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
    }

    /**
     * Sets the default zoom density from the display dpi, then sets the initial scale from the
     * screen width in pixels.
     */
    private void configureZoom(WebView webview, WebSettings websetting) {
        int densityDpi;
        WebSettings.ZoomDensity zoomDensity;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        // Low dpi maps to CLOSE, medium to MEDIUM, and high, xhigh and tv to FAR. Any other
        // density, such as 480 (xxhigh), falls to the default MEDIUM.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_TV:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }
        websetting.setDefaultZoom(zoomDensity);
        websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A text zoom of 100 keeps page text at its normal size, whatever the system font
            // scale is.
            websetting.setTextZoom(100);
        } else {
            websetting.setTextSize(WebSettings.TextSize.NORMAL);
        }
        //get the width of the entire screen, and then adjust the zoom ratio[px]
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The width thresholds are strict. For example, 1080 px gives 190, exactly 650 gives 160,
        // 480 gives 140, 320 gives 120, and 300 or less gives 100.
        if (screenWidth > 650) {
            webview.setInitialScale(190);
        } else if (screenWidth > 520) {
            webview.setInitialScale(160);
        } else if (screenWidth > 450) {
            webview.setInitialScale(140);
        } else if (screenWidth > 300) {
            webview.setInitialScale(120);
        } else {
            webview.setInitialScale(100);
        }
    }
}
