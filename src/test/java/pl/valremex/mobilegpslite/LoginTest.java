package pl.valremex.mobilegpslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.valremex.mobilegpslite.activity.LoginActivity;
import pl.valremex.mobilegpslite.activity.MainActivity;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.request.RequestMaker;
import pl.valremex.mobilegpslite.request.model.SystemAuthorizationResult;

public class LoginTest extends PortalTestCase {

    private LoginActivity login;

    private void submit(String user, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void launchWithNobodyLoggedInOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listedUserLogsInAndOpensMain() {
        submit("jan", "tajne1");
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertTrue(CredentialsManager.isLoggedIn(app));
        assertEquals("jan", CredentialsManager.getLogin(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedOrUnsentLoginStaysOnLoginScreen() {
        submit("jan", "zle");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wrong login or password", latestDialogMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertFalse(CredentialsManager.isLoggedIn(app));
        ShadowDialog.reset();

        submit("jan", "");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

        goOffline();
        submit("jan", "tajne1");
        assertEquals(login.getString(R.string.no_internet_connection_available), latestDialogMessage());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void infoMessageIsShownBeforeGoingOn() {
        submit("anna", "haslo2");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Twoje konto wygasa za 7 dni.", latestDialogMessage());
        assertNull(shadowOf(app).peekNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertTrue(CredentialsManager.isLoggedIn(app));
    }

    @Test
    public void faultInAuthorizationBodyIsRead() {
        SystemAuthorizationResult result = RequestMaker.gson.fromJson(
                "{\"Error\": {\"faultcode\": \"ERR_NO_PAYMENT\", \"faultstring\": \"Brak opłaty\"}}", SystemAuthorizationResult.class);
        assertEquals("ERR_NO_PAYMENT", result.getError().getFaultCode());
    }

    @Test
    public void choosingLanguageSavesItAndTranslatesTheScreen() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinner_languages)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de", CredentialsManager.getCurrentLanguage(app));
        assertEquals("Passwort", ((EditText) login.findViewById(R.id.edit_password)).getHint().toString());
        assertEquals("Sprache", ((TextView) login.findViewById(R.id.language_text)).getText().toString());
        assertEquals(R.drawable.but_log_in_de,
                shadowOf(((ImageButton) login.findViewById(R.id.button_login)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.logo_en,
                shadowOf(((ImageView) login.findViewById(R.id.image_logo)).getDrawable()).getCreatedFromResId());
    }
}
