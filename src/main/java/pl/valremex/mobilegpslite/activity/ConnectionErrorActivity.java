/*
 * Shows a connection-error screen and sends the user back to MainActivity once a connection is
 * available. The error type comes from the "error_type" serializable extra. With
 * ERROR_NO_INTERNET, the default, the screen waits for the NetworkMonitorListener callback
 * connectionEstablished. With ERROR_NO_ROUTE it shows a server message, and the refresh button
 * POSTs to a status URL on a background thread; MainActivity reopens only on an HTTP 204 reply.
 * onResume and onPause report visibility to the application, and connectionEstablished checks it
 * before navigating.
 */
package pl.valremex.mobilegpslite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import pl.valremex.mobilegpslite.ConnectionErrorEnum;
import pl.valremex.mobilegpslite.MobileGpsLiteApplication;
import pl.valremex.mobilegpslite.R;
import pl.valremex.mobilegpslite.global.Constants;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.interfaces.NetworkMonitorListener;
import pl.valremex.mobilegpslite.utils.Utils;

public class ConnectionErrorActivity extends AppCompatActivity implements NetworkMonitorListener
{
    private static final String TAG = ConnectionErrorActivity.class.getSimpleName();

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set closes
     * the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Lets the anonymous Thread below reach the activity, since inside that Thread `this` is the
     * thread object.
     */
    private ConnectionErrorActivity mActivity;
    private TextView mNoConnectionText;
    private ImageButton mRefreshImage;
    /**
     * Stays ERROR_NO_INTERNET when the intent has no "error_type" extra.
     */
    private ConnectionErrorEnum mErrorType = ConnectionErrorEnum.ERROR_NO_INTERNET;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_error);
        getSupportActionBar().hide();

        mActivity = this;
        Intent intent = getIntent();
        ConnectionErrorEnum errorType = (ConnectionErrorEnum) intent.getSerializableExtra("error_type");

        DebugLog.d(TAG, "onCreate: ");
        if (errorType != null)
        {
            DebugLog.d(TAG, "error_type: " + errorType.toString());
            mErrorType = errorType;
        }

        mProgressView = findViewById(R.id.login_progress);
        mNoConnectionText = findViewById(R.id.textview_no_connection);
        mRefreshImage = findViewById(R.id.btn_refresh);

        // Only the no-route mode gets a click handler. In no-internet mode the refresh button does
        // nothing, and recovery depends on connectivity callbacks alone.
        if (mErrorType != ConnectionErrorEnum.ERROR_NO_INTERNET)
        {
            mNoConnectionText.setText(getResources().getString(R.string.not_connected_to_the_valremex_server));
            mRefreshImage.setOnClickListener(view -> {

                DebugLog.d(TAG, "Refreshing...");
                showProgress(true);
                systemConnectionStatusRequest();
            });
        }

        // Hands this activity, as a NetworkMonitorListener, to the connectivity monitoring set-up,
        // so the callbacks below can fire.
        Utils.setupNetworkConnectivityMonitoring(ConnectionErrorActivity.this);
    }

    @Override
    public void onBackPressed()
    {
        if (doubleBackToExitPressedOnce)
        {
            this.finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.back_to_exit, Toast.LENGTH_SHORT).show();

        // For example, a press at t=0 shows the toast and a press before t=2000 ms finishes the
        // activity. A press after that shows the toast again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Visibility is kept in the application; connectionEstablished reads it so that it does
        // not navigate while the screen is hidden.
        MobileGpsLiteApplication.errorActivityPaused();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobileGpsLiteApplication.errorActivityResumed();
    }

    private void systemConnectionStatusRequest()
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                // Locks the anonymous Thread instance, not the activity, and each click creates a
                // new thread.
                synchronized (this)
                {
                    // Stays false on any exception or on any status code other than 204.
                    boolean response = false;
                    try
                    {
                        URL url = new URL(Constants.SYSTEM_CONNECTION_STATUS_URL);
                        // setFollowRedirects is static and applies to every HttpURLConnection
                        // created later in the process, not just this one.
                        HttpURLConnection.setFollowRedirects(true);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        // The connect timeout is 4000 ms; the read timeout comes separately from
                        // Constants.
                        c.setConnectTimeout(4000);
                        c.setRequestMethod("POST");
                        c.setInstanceFollowRedirects(true);
                        c.setReadTimeout(Constants.SYSTEM_CONNECTION_STATUS_TIMEOUT);
                        c.connect();
                        DebugLog.d(TAG, "SystemConnectionStatus response CODE", c.getResponseCode());
                        // Only 204 No Content counts as the server being reachable; for example,
                        // 200 or 500 leaves response false.
                        response = c.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
                        c.disconnect();

                    }
                    catch (Exception e)
                    {
                        DebugLog.e(TAG, "systemConnectionStatusRequest: %s", e);
                    }

                    finally
                    {
                        // In finally, the spinner is always hidden, even after an exception, while
                        // MainActivity opens only on success.
                        if (response)
                            runOnUiThread(() -> mActivity.loadWebView());
                        runOnUiThread(() -> mActivity.showProgress(false));
                    }

                }
            }
        };

        thread.start();
    }

    @Override
    public void connectionCheckInProgress()
    {
        DebugLog.d(TAG, "Trwa sprawdzanie połączenia...");
    }

    @Override
    public void connectionEstablished()
    {
        // Only navigates when the screen is visible and in no-internet mode; a no-route screen
        // waits for a manual refresh.
        if (MobileGpsLiteApplication.isErrorActivityVisible() && mErrorType == ConnectionErrorEnum.ERROR_NO_INTERNET)
            loadWebView();
    }

    /**
     * Opens MainActivity in a new task with no history and finishes this screen, so back does not
     * return to the error screen.
     */
    public void loadWebView()
    {
        DebugLog.d(TAG, "Jest połączenie.");
        Intent intent = new Intent(ConnectionErrorActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void connectionLost()
    {
        DebugLog.d(TAG, "Brak połączenia.");
    }

    public void showProgress(boolean show)
    {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
