package pl.valremex.mobilegpslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import pl.valremex.mobilegpslite.activity.ConnectionErrorActivity;
import pl.valremex.mobilegpslite.activity.MainActivity;

public class ConnectionErrorTest extends PortalTestCase {

    private ConnectionErrorActivity open(ConnectionErrorEnum errorType) {
        Intent intent = new Intent(app, ConnectionErrorActivity.class).putExtra("error_type", errorType);
        return Robolectric.buildActivity(ConnectionErrorActivity.class, intent).setup().get();
    }

    @Test
    public void noRouteRefreshGoesBackToMainOnceServerAnswers() {
        ConnectionErrorActivity screen = open(ConnectionErrorEnum.ERROR_NO_ROUTE);
        assertEquals(screen.getString(R.string.not_connected_to_the_valremex_server),
                ((TextView) screen.findViewById(R.id.textview_no_connection)).getText().toString());
        View progress = screen.findViewById(R.id.login_progress);

        screen.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("ConnectionErrorActivity").stream()
                .anyMatch(log -> log.msg.equals("SystemConnectionStatus response CODE, 204")));
    }

    @Test
    public void noInternetGoesBackToMainWhenConnectivityReturns() {
        ConnectionErrorActivity screen = open(ConnectionErrorEnum.ERROR_NO_INTERNET);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
