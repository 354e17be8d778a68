/*
 * Shows a remote web page in a WebView and keeps the user's session with the remote system alive
 * around it. On each resume, a user without a login is sent to LoginActivity. Otherwise a status
 * URL is posted on a background thread, and only an HTTP 204 counts as reachable; the code then
 * either re-authorizes or refreshes the session, depending on the hours since the last
 * authorization. Successful request callbacks post the session handle to the base web URL, while
 * failed status checks and lost connections replace this screen with ConnectionErrorActivity.
 * Swipe, back and refresh-mode actions pass between the app and the page's mobile_webview
 * JavaScript object.
 */
package pl.valremex.mobilegpslite.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;

import pl.valremex.mobilegpslite.ConnectionErrorEnum;
import pl.valremex.mobilegpslite.MobileGpsLiteApplication;
import pl.valremex.mobilegpslite.R;
import pl.valremex.mobilegpslite.WebViewInterface;
import pl.valremex.mobilegpslite.global.Constants;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.interfaces.MobileGpsRequestResponseListener;
import pl.valremex.mobilegpslite.interfaces.NetworkMonitorListener;
import pl.valremex.mobilegpslite.request.RequestMaker;
import pl.valremex.mobilegpslite.utils.Utils;

public class MainActivity extends Activity implements
        MobileGpsRequestResponseListener,
        NetworkMonitorListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra key; when its value equals TASK_REFRESH_DATA, onCreate clears the WebView cache
     * before any page is loaded (SettingsActivity.reloadData sends it).
     */
    public static final String TASK_TYPE = "task";
    public static final String TASK_REFRESH_DATA = "refresh_data";

    private WebView mWebView;
    private Context mContext;

    /**
     * Set by the first back press that the page did not consume, and cleared again 2000 ms later
     * by the handler in backToExit.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ProgressBar mProgressView;
    private View mProgressLayout;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mNoConnectionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept so the background-thread lambdas and CredentialsManager calls can reach this
        // activity as a Context.
        mContext = this;

        Utils.setDefaultLocale(mContext, CredentialsManager.getCurrentLanguage(mContext));

        mNoConnectionView = findViewById(R.id.textview_no_connection);
        mNoConnectionView.setText(getResources().getString(R.string.loading));

        mWebView = findViewById(R.id.webView);

        Intent intent = getIntent();
        if (intent != null) {
            String taskType = intent.getStringExtra(TASK_TYPE);
            // The cache is cleared before setupWebView and before any loadBaseUrl, so the next
            // page load cannot be served from stale cached files.
            if (taskType != null && taskType.equals(TASK_REFRESH_DATA)) {
                clearWebCache();
            }
        }

        setupWebView();
        mProgressView = findViewById(R.id.main_progress);
        // Tapping the progress indicator acts as a manual retry: it reloads the current page and
        // then posts the base URL again with the session handle.
        mProgressView.setOnClickListener(v -> {
            if (mWebView != null) {
                mWebView.reload();
                loadBaseUrl();
            }
        });
        mProgressLayout = findViewById(R.id.layout_progress);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        // The native spinner is stopped at once because the page's mobile_webview.refresh() does
        // the actual refreshing; otherwise the indicator would keep spinning.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mSwipeRefresh.setRefreshing(false);
            mWebView.evaluateJavascript("mobile_webview.refresh()", null);
        });
        // Starts with the WebView hidden behind the progress layout.
        showProgress(true);
        Utils.setupNetworkConnectivityMonitoring(this);
    }

    // region WebView

    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage must be on for the evaluateJavascript calls to mobile_webview
        // and for the page's own scripts; the interface registration exposes WebViewInterface to
        // the page under Constants.WEBVIEW_INTERFACE_NAME.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new WebViewInterface(this, mWebView), Constants.WEBVIEW_INTERFACE_NAME);
    }

    // endregion

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the activity visible for the isMainActivityVisible checks in connectionEstablished
        // and connectionLost; onPause reverses it.
        MobileGpsLiteApplication.mainActivityResumed();

        if (!CredentialsManager.isLoggedIn(mContext)) {
            DebugLog.d(TAG, "Redirect to LoginActivity");
            Intent loginActivity = new Intent(this, LoginActivity.class);
            // NO_HISTORY with NEW_TASK plus finish() keeps this activity out of the back stack, so
            // back from login cannot return to it.
            loginActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginActivity);
            finish();
        } else {
            // This must come after mainActivityResumed, because connectionLost only opens the
            // error screen while the activity is marked visible.
            if (!Utils.checkInternetConnection(this)) {
                connectionLost();
            } else {
                // The status request runs on its own thread because Android forbids network I/O on
                // the main thread.
                new Thread(() -> {
                    boolean connection = false;
                    try {
                        URL url = new URL(Constants.SYSTEM_CONNECTION_STATUS_URL);
                        // This static setter changes the redirect default for every
                        // HttpURLConnection in the process, not just this one.
                        HttpURLConnection.setFollowRedirects(true);
                        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                        huc.setRequestMethod("POST");
                        huc.setInstanceFollowRedirects(true);
                        huc.setConnectTimeout(Constants.SYSTEM_CONNECTION_STATUS_TIMEOUT);
                        huc.setReadTimeout(Constants.SYSTEM_CONNECTION_STATUS_TIMEOUT);
                        huc.connect();
                        DebugLog.d(TAG, "onResume -> SystemConnectionStatus response CODE: %d", huc.getResponseCode());
                        // Only 204 counts as reachable; any other code, 200 included, or an
                        // exception leaves connection false.
                        if (huc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                            connection = true;
                        }
                        huc.disconnect();
                    } catch (Exception e) {
                        DebugLog.e(TAG, "onResume -> SystemConnectionStatus: %s", e);
                    } finally {
                        // The UI change is posted with runOnUiThread, but the session or
                        // authorization call in the else branch runs on this worker thread.
                        if (!connection) {
                            runOnUiThread(() -> openConnectionErrorActivity(ConnectionErrorEnum.ERROR_NO_ROUTE));
                        } else {
                            String lastAuthenticationTime = CredentialsManager.getMobileGpsLastAuthTime(mContext);
                            DateTime dateAfterAuth = new DateTime();
                            DateTime dateBeforeAuth = DateTimeFormat.forPattern(Constants.DATETIME_FORMAT).parseDateTime(lastAuthenticationTime);
                            // Hours.hoursBetween truncates to whole hours, so re-authorization
                            // happens only once at least AUTH_HOURS_BETWEEN + 1 full hours have
                            // passed. For example, AUTH_HOURS_BETWEEN hours and 59 minutes still
                            // counts as AUTH_HOURS_BETWEEN and refreshes the existing session
                            // instead.
                            Hours timeLength = Hours.hoursBetween(dateBeforeAuth, dateAfterAuth);
                            if(timeLength.getHours() > Constants.AUTH_HOURS_BETWEEN) {
                                callSystemAuthorizationAfterOnResume();
                            } else {
                                callSystemSessionAfterOnResume();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Passes this activity as both context and listener, so the result comes back through
     * onAuthorizationRequestSuccess or onAuthorizationRequestFailure.
     */
    private void callSystemAuthorizationAfterOnResume() {
        DebugLog.d(TAG, "SystemAuthorizationAfterOnResume");
        RequestMaker.callSystemAuthorization(this, this);
    }

    /**
     * The result arrives through onSessionRequestSuccess, which loads the page, or
     * onSessionRequestFailure, which falls back to full authorization.
     */
    private void callSystemSessionAfterOnResume() {
        DebugLog.d(TAG, "SystemSessionAfterOnResume");
        RequestMaker.callSystemSession(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the page and showing progress on every pause means the WebView stays hidden until
        // showProgress(false) is called again.
        mWebView.setVisibility(View.GONE);
        showProgress(true);
        MobileGpsLiteApplication.mainActivityPaused();
    }

    @Override
    public void onBackPressed() {
        // The page gets the back press first; only the string "true" (any case) parses to true, so
        // "false", "null" or any other result falls through to double-back-to-exit.
        mWebView.evaluateJavascript("mobile_webview.goBack()", result -> {
            boolean canGoBack = Boolean.parseBoolean(result);
            DebugLog.d(TAG, "mobile_webview.goBack() = %b", canGoBack);
            if (!canGoBack) {
                backToExit();
            }
        });
    }

    private void backToExit() {
        // A second press within 2000 ms of the first reaches the default back handling, which
        // finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.back_to_exit, Toast.LENGTH_SHORT).show();

        // The no-argument Handler binds to the calling thread's looper, which here is the UI
        // thread running the evaluateJavascript callback.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * The WebView is only touched inside runOnUiThread, so this can be called from any thread,
     * such as the request callbacks.
     */
    private void loadBaseUrl() {
        if (mWebView != null) {
            runOnUiThread(() -> {
                try {
                    // The handle is URL-encoded and sent as a form body in a POST; the encoded
                    // text is ASCII, so getBytes() with the default charset yields the same bytes.
                    String postData = "session_handle=" + URLEncoder.encode(CredentialsManager.getMobileGPSSessionHandle(mContext), "UTF-8");
                    mWebView.postUrl(Constants.WEB_API_BASE_URL, postData.getBytes());
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(TAG, "loadBaseUrl: %s", e);
                }
            });
        }
    }

    @Override
    public void onAuthorizationRequestSuccess() {
        DebugLog.d(TAG, "onAuthorizationRequestSuccess");
        loadBaseUrl();
    }

    @Override
    public void onAuthorizationRequestFailure() {
        DebugLog.d(TAG, "onAuthorizationRequestFailure");
        // LOGOUT
        CredentialsManager.logoutMobileGps(this);
    }

    /**
     * An ended session triggers a new authorization, whose success leads back to loadBaseUrl.
     */
    @Override
    public void onAuthorizationSessionEnded() {
        DebugLog.d(TAG, "onAuthorizationSessionEnded");
        RequestMaker.callSystemAuthorization(this, this);
    }

    @Override
    public void onSessionRequestSuccess() {
        DebugLog.d(TAG, "onSessionRequestSuccess");
        loadBaseUrl();
    }

    /**
     * A failed session refresh falls back to full authorization instead of showing an error.
     */
    @Override
    public void onSessionRequestFailure() {
        DebugLog.d(TAG, "onSessionRequestFailure");
        RequestMaker.callSystemAuthorization(this, this);
    }

    /**
     * The enum travels as the Serializable "error_type" extra, and finish() means this activity
     * must be started anew to come back.
     */
    public void openConnectionErrorActivity(ConnectionErrorEnum errorType) {
        DebugLog.d(TAG, "Redirect to openConnectionErrorActivity");
        Intent connectionErrorActivity = new Intent(this, ConnectionErrorActivity.class);
        connectionErrorActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        connectionErrorActivity.putExtra("error_type", errorType);
        startActivity(connectionErrorActivity);
        finish();
    }

    /**
     * Method to enable or disable SwipeRefreshLayout
     * 0 - disabled
     * any other value - enabled
     *
     * @param refreshMode refresh mode as a numeric string
     */
    public void onSetRefreshMode(String refreshMode) {
        // For example, "2" or "-1" enables pull-to-refresh; a non-numeric string makes parseInt
        // throw NumberFormatException before any change.
        int value = Integer.parseInt(refreshMode);
        DebugLog.d(TAG, "setRefreshMode: %d", value);
        if (value == 0) {
            mSwipeRefresh.setEnabled(false);
        } else {
            mSwipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void connectionCheckInProgress() {
        DebugLog.d(TAG, "connection check in progress");
    }

    @Override
    public void connectionEstablished() {
        DebugLog.d(TAG, "connection established");
        // Runs the same 204 status check as onResume, but only when this screen is visible and
        // logged in, and it acts only on failure, never on success.
        if (MobileGpsLiteApplication.isMainActivityVisible() && CredentialsManager.isLoggedIn(this)) {
            new Thread(() -> {
                boolean connection = false;
                try {
                    URL url = new URL(Constants.SYSTEM_CONNECTION_STATUS_URL);
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    huc.setRequestMethod("POST");
                    huc.setInstanceFollowRedirects(true);
                    huc.setConnectTimeout(Constants.SYSTEM_CONNECTION_STATUS_TIMEOUT);
                    huc.setReadTimeout(Constants.SYSTEM_CONNECTION_STATUS_TIMEOUT);
                    huc.connect();
                    DebugLog.d(TAG, "connectionEstablished -> SystemConnectionStatus response CODE: %d", huc.getResponseCode());
                    if (huc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        connection = true;
                    }
                    huc.disconnect();
                } catch (Exception e) {
                    DebugLog.e(TAG, "connectionEstablished -> SystemConnectionStatus: %s", e);
                } finally {
                    if (!connection) {
                        runOnUiThread(() -> openConnectionErrorActivity(ConnectionErrorEnum.ERROR_NO_ROUTE));
                    }
                }
            }).start();
        }
    }

    @Override
    public void connectionLost() {
        DebugLog.i(TAG, "connection lost");
        // Ignored while paused, so a lost connection in the background opens no error screen; the
        // onResume check covers that case later.
        if (MobileGpsLiteApplication.isMainActivityVisible()) {
            openConnectionErrorActivity(ConnectionErrorEnum.ERROR_NO_INTERNET);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The WebView's back/forward list is stored in the activity bundle so the page history
        // survives recreation.
        super.onSaveInstanceState(outState);
        // Save state
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state
        mWebView.restoreState(savedInstanceState);
    }

    /**
     * Method to show progress bar while app is loading
     *
     * @param show true to show the progress bar and hide the WebView
     */
    public void showProgress(final boolean show) {
        // The progress view fades over the system short animation time; the end listener applies
        // the final visibility again once the alpha animation finishes.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // The WebView is always in the opposite state to the progress view.
        mWebView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void clearWebCache() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            DebugLog.d(TAG, "web cache cleared!");
        }
    }
}
