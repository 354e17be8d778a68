/*
 * Connects JavaScript running in a WebView to the hosting activity. Each @JavascriptInterface
 * method logs its call and then does one thing: it shows a toast or dialog, starts an activity,
 * logs out through CredentialsManager, or forwards to MainActivity. Android calls bridge methods
 * on a background thread, so the methods that change MainActivity's views post that work with
 * runOnUiThread. The stored context must be a MainActivity for noRouteToHost, hideProgressBar,
 * refresh and setRefreshMode. It must be an Activity for the logout paths, or the casts throw
 * ClassCastException.
 */
package pl.valremex.mobilegpslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import pl.valremex.mobilegpslite.activity.MainActivity;
import pl.valremex.mobilegpslite.activity.SettingsActivity;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.utils.DialogUtils;

public class WebViewInterface
{
    private static final String TAG = WebViewInterface.class.getSimpleName();

    private Context mContext;
    private WebView mWebView;

    /**
     * Instantiate the interface and set the context
     */
    public WebViewInterface(Context context, WebView webView)
    {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast)
    {
        DebugLog.d(TAG, "showToast(%s)", toast);
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Launch Settings activity.
     */
    @JavascriptInterface
    public void launchSettings()
    {
        DebugLog.d(TAG, "launchSettings()");
        Intent intent = new Intent(mContext, SettingsActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Change login data of user.
     */
    @JavascriptInterface
    public void changeLoginData()
    {
        DebugLog.d(TAG, "changeLoginData()");
        // Has the same effect as logout(); both hand the activity to
        // CredentialsManager.logoutMobileGps.
        CredentialsManager.logoutMobileGps((Activity) mContext);
    }

    /**
     * Executed when server is unreachable.
     */
    @JavascriptInterface
    public void noRouteToHost()
    {
        // Opens the error screen in no-route mode, where the user checks the server manually
        // instead of waiting for a network change.
        DebugLog.d(TAG, "noRouteToHost()");
        ((MainActivity) mContext).openConnectionErrorActivity(ConnectionErrorEnum.ERROR_NO_ROUTE);
    }

    /**
     * Logout user from application
     */
    @JavascriptInterface
    public void logout()
    {
        DebugLog.d(TAG, "logout()");
        CredentialsManager.logoutMobileGps((Activity) mContext);
    }

    /**
     * Hide progress bar. Run on UI thread.
     */
    @JavascriptInterface
    public void hideProgressBar()
    {
        // The view change is posted to the UI thread because bridge calls arrive on a background
        // thread.
        DebugLog.d(TAG, "hideProgressBar()");
        ((MainActivity) mContext).runOnUiThread(() -> ((MainActivity) mContext).showProgress(false));
    }

    /**
     * Relogin to mobile application.
     */
    @JavascriptInterface
    public void reAuthorize()
    {
        DebugLog.d(TAG, "reAuthorize()");
        // The logout runs inside the callback given to the info dialog, not at the moment the page
        // calls this method.
        DialogUtils.showInfoDialog(mContext, "Wymagane jest ponowne zalogowanie", dialog -> {
            CredentialsManager.logoutMobileGps((Activity) mContext);
        });
    }

    /**
     * Restarts MainActivity with TASK_REFRESH_DATA under the TASK_TYPE key, so the new instance
     * can tell that it was opened to reload data.
     */
    @JavascriptInterface
    public void refresh()
    {
        DebugLog.d(TAG, "refresh()");
        MainActivity activity = (MainActivity) mContext;
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, MainActivity.class);
            // NO_HISTORY keeps the new instance off the back stack once the user leaves it, and
            // NEW_TASK lets it start in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString(MainActivity.TASK_TYPE, MainActivity.TASK_REFRESH_DATA);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void message(String message)
    {
        DebugLog.d(TAG, "message(%s)", message);
        DialogUtils.showInfoDialog(mContext, message);
    }

    /**
     * Only logs the menu string; the page gets no reply.
     */
    @JavascriptInterface
    public void menu(String menuInfo)
    {
        DebugLog.d(TAG, "menu(%s)", menuInfo);
    }

    @JavascriptInterface
    public void onError(String errorMessage)
    {
        DebugLog.e(TAG, "onError(%s)", errorMessage);
        // The page's message becomes a java.lang.Error thrown on the bridge thread, and nothing in
        // this class catches it.
        throw new Error(errorMessage);
    }

    /**
     * Passes the mode string unchanged to MainActivity.onSetRefreshMode on the UI thread; unlike
     * the other bridge methods, it writes no log entry.
     */
    @JavascriptInterface
    public void setRefreshMode(String mode)
    {
        ((MainActivity) mContext).runOnUiThread(() -> ((MainActivity) mContext).onSetRefreshMode(mode));
    }
}
