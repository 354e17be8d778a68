package pl.valremex.mobilegpslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import pl.valremex.mobilegpslite.activity.LoginActivity;
import pl.valremex.mobilegpslite.activity.MainActivity;
import pl.valremex.mobilegpslite.activity.SettingsActivity;
import pl.valremex.mobilegpslite.global.CredentialsManager;

@SuppressWarnings("deprecation")
public class SettingsTest extends PortalTestCase {

    private SettingsActivity settings;

    private void click(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void showsBothPreferencesUnderTitledActionBar() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.getSupportActionBar().isShowing());
        assertEquals(settings.getString(R.string.settings), settings.getSupportActionBar().getTitle().toString());
        assertEquals(2, settings.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void opensOnXLargeScreen() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings), settings.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void changeLoginDataAsksThenLogsOut() {
        CredentialsManager.saveMobileGPSSessionHandle(app, "abc");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click("pref_change_login_data");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.are_you_sure_you_want_to_change_the_log_in_data), latestDialogMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CredentialsManager.isLoggedIn(app));
    }

    @Test
    public void reloadDataClearsWebCacheOrNeedsConnection() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click("pref_reload_data");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        ShadowWebView webView = shadowOf((WebView) main.findViewById(R.id.webView));
        assertTrue(webView.wasClearCacheCalled() && webView.didClearCacheIncludeDiskFiles());

        goOffline();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click("pref_reload_data");
        assertEquals(settings.getString(R.string.not_connected_to_the_valremex_server), latestDialogMessage());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
