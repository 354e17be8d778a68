package pl.valremex.mobilegpslite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.interfaces.SystemAuthorizationResponseListener;
import pl.valremex.mobilegpslite.request.RequestMaker;
import portal.PortalServer;

/**
 * Starts the portal stand-in (stubs/) on the port that the build reserved and gives the device an
 * ANDROID_ID, as a real one has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

    protected Application app;
    protected HttpServer portal;

    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0ffee01234");
        portal = PortalServer.start(Integer.getInteger("portal.port"), Paths.get("stubs/users.txt"));
    }

    @After
    public void stopPortal() {
        if (portal != null) {
            portal.stop(0);
        }
        MobileGpsLiteApplication.mainActivityPaused();
        MobileGpsLiteApplication.errorActivityPaused();
    }

    protected void stopPortalNow() {
        portal.stop(0);
        portal = null;
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Logs in through RequestMaker, as the login screen does, so that the portal knows the session. */
    protected void logIn(String login, String password) {
        RequestMaker.callSystemAuthorization(app, new SystemAuthorizationResponseListener() {
            @Override
            public void onAuthorizationRequestFailure() {
            }

            @Override
            public void onAuthorizationRequestSuccess() {
            }

            @Override
            public void onAuthorizationSessionEnded() {
            }
        }, login, password, "pl", 0);
        waitFor(() -> CredentialsManager.isLoggedIn(app));
        CredentialsManager.saveLoginAndPassword(app, login, password);
    }

    /** Runs the main looper until the condition holds, while requests to the portal go on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent waitForStartedActivity() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
