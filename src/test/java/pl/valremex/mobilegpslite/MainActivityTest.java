package pl.valremex.mobilegpslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import pl.valremex.mobilegpslite.activity.ConnectionErrorActivity;
import pl.valremex.mobilegpslite.activity.LoginActivity;
import pl.valremex.mobilegpslite.activity.MainActivity;
import pl.valremex.mobilegpslite.activity.SettingsActivity;
import pl.valremex.mobilegpslite.global.Constants;
import pl.valremex.mobilegpslite.global.CredentialsManager;

@Config(shadows = PostRecordingWebView.class)
public class MainActivityTest extends PortalTestCase {

    private MainActivity main;

    private PostRecordingWebView resumeAndWaitForPost() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostRecordingWebView webView = Shadow.extract(main.findViewById(R.id.webView));
        waitFor(() -> webView.postedUrl != null);
        assertEquals(Constants.WEB_API_BASE_URL, webView.postedUrl);
        return webView;
    }

    private void assertOpensErrorScreen(ConnectionErrorEnum errorType) {
        Intent intent = waitForStartedActivity();
        assertEquals(ConnectionErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(errorType, intent.getSerializableExtra("error_type"));
    }

    @Test
    public void resumeRefreshesSessionAndPostsIt() {
        logIn("jan", "tajne1");
        String handle = CredentialsManager.getMobileGPSSessionHandle(app);
        assertEquals("session_handle=" + handle, resumeAndWaitForPost().postedData);
    }

    @Test
    public void resumeReauthorizesWhenLastAuthorizationIsOld() {
        logIn("jan", "tajne1");
        String handle = CredentialsManager.getMobileGPSSessionHandle(app);
        CredentialsManager.saveMockGpsLastAuthTime(app);

        String posted = resumeAndWaitForPost().postedData;
        assertNotEquals("session_handle=" + handle, posted);
        assertEquals("session_handle=" + CredentialsManager.getMobileGPSSessionHandle(app), posted);
    }

    @Test
    public void refusedSessionAndRefusedReauthorizationLogOut() {
        CredentialsManager.saveLoginAndPassword(app, "jan", "zmienione");
        CredentialsManager.saveMobileGPSSessionHandle(app, "wygasla");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertFalse(CredentialsManager.isLoggedIn(app));
    }

    @Test
    public void unreadableSessionFaultFallsBackToAuthorization() throws Exception {
        CredentialsManager.saveMobileGPSSessionHandle(app, "abc");
        CredentialsManager.saveMobileGpsLastAuthTime(app);
        stopPortalNow();
        // A gateway in front of the portal: the status check passes, requests get its HTML error page.
        portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("portal.port")), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            boolean status = "method=systemConnectionStatus".equals(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(status ? 204 : 502, status ? -1 : page.length);
            exchange.getResponseBody().write(status ? new byte[0] : page);
            exchange.close();
        });
        portal.start();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerOrNoInternetOpensErrorScreen() {
        CredentialsManager.saveMobileGPSSessionHandle(app, "abc");
        stopPortalNow();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpensErrorScreen(ConnectionErrorEnum.ERROR_NO_ROUTE);

        goOffline();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpensErrorScreen(ConnectionErrorEnum.ERROR_NO_INTERNET);
    }

    @Test
    public void pageCallsReachTheApp() {
        CredentialsManager.saveMobileGPSSessionHandle(app, "abc");
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        WebViewInterface page = (WebViewInterface) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("mobilegps");

        page.launchSettings();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        page.setRefreshMode("0");
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isEnabled());

        page.message("Pojazd dojechał");
        assertEquals("Pojazd dojechał", latestDialogMessage());

        page.noRouteToHost();
        assertOpensErrorScreen(ConnectionErrorEnum.ERROR_NO_ROUTE);

        page.logout();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CredentialsManager.isLoggedIn(app));
    }

    @Test
    public void swipeAndBackAreHandedToThePage() {
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        ShadowWebView webView = shadowOf((WebView) main.findViewById(R.id.webView));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("mobile_webview.refresh()", webView.getLastEvaluatedJavascript());
        assertFalse(swipe.isRefreshing());

        main.onBackPressed();
        assertEquals("mobile_webview.goBack()", webView.getLastEvaluatedJavascript());
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(main.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(main.isFinishing());
    }
}
