/*
 * A login screen: it collects login and password and lets the user choose one of four interface
 * languages. It sends the authorization request through RequestMaker with the language id at the
 * spinner's position. A language choice is saved through CredentialsManager, and the hints, button
 * image and logo are reloaded in that language. RequestMaker reports back through
 * SystemAuthorizationResponseListener. On success the credentials are saved and MainActivity
 * opens; on failure or an ended session only the form is restored. Each creation also resets the
 * stored authorization count to 0.
 */
package pl.valremex.mobilegpslite.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.valremex.mobilegpslite.R;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.interfaces.SystemAuthorizationResponseListener;
import pl.valremex.mobilegpslite.request.RequestMaker;
import pl.valremex.mobilegpslite.utils.DialogUtils;
import pl.valremex.mobilegpslite.utils.Utils;

/**
 * A login screen that offers login via login/password.
 */
public class LoginActivity extends AppCompatActivity implements SystemAuthorizationResponseListener
{
    private static final String TAG = LoginActivity.class.getSimpleName();
    // UI references.
    private EditText mLoginView;
    private EditText mPasswordView;
    private TextView mLanguageText;
    private String mLanguage;

    private View mProgressView;
    private View mLoginFormView;
    private ImageButton mSignInButton;
    private ImageView mLogo;
    private Context mContext = null;
    private Spinner mLangSpinner;
    /**
     * Indexed by spinner position, so it must line up entry for entry with array_languages; a
     * shorter array would overflow at submit time.
     */
    private String[] languageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mContext = this;
        mLanguage = CredentialsManager.getCurrentLanguage(mContext);
        // Resets the stored authorization count each time the screen is created; the request in
        // attemptLogin also passes 0.
        CredentialsManager.saveAuthorizationCount(this, 0);
        languageIds = getResources().getStringArray(R.array.array_language_ids);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        // Set up the login form.
        mLoginView = findViewById(R.id.edit_login);
        mLogo = findViewById(R.id.image_logo);

        mPasswordView = findViewById(R.id.edit_password);

        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Submits when the action id equals R.id.edit_login or IME_NULL, which is the value
            // sent for an Enter key press. Unlike the sign-in button, this path does not check
            // internet connectivity first.
            if (id == R.id.edit_login || id == EditorInfo.IME_NULL)
            {
                attemptLogin();
                return true;
            }
            return false;
        });


        mLanguageText = findViewById(R.id.language_text);

        mSignInButton = findViewById(R.id.button_login);
        mSignInButton.setOnClickListener(view -> {

            // Checks connectivity before sending; without it the user gets a dialog, and no
            // request is made.
            if (Utils.checkInternetConnection(mContext))
                attemptLogin();
            else
                DialogUtils.showInfoDialog(mContext, getResources().getString(R.string.no_internet_connection_available));
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        // Languages list
        mLangSpinner = findViewById(R.id.spinner_languages);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.array_languages, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLangSpinner.setAdapter(spinnerAdapter);
        mLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Stays empty for Polish; the other languages add a suffix that selects localized
                // drawables. For example, position 2 saves "da" and later loads "but_log_in_da".
                String languageSuffix = "";
                DebugLog.d(TAG, "Selected:" + i);
                // A position above 3 saves no language and leaves the suffix empty, but the views
                // are still reloaded.
                switch (i)
                {
                    case 0:
                        CredentialsManager.saveCurrentLanguage(mContext, "pl");
                        break;
                    case 1:
                        CredentialsManager.saveCurrentLanguage(mContext, "en");
                        languageSuffix = "_en";
                        break;
                    case 2:
                        CredentialsManager.saveCurrentLanguage(mContext, "da");
                        languageSuffix = "_da";
                        break;
                    case 3:
                        CredentialsManager.saveCurrentLanguage(mContext, "de");
                        languageSuffix = "_de";
                        break;
                }

                reloadLocalizedViews(i, languageSuffix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Reverses the switch above and restores the saved language's position; an unrecognised
        // code falls back to position 0.
        int langIndex = 0;
        switch (CredentialsManager.getCurrentLanguage(mContext))
        {
            case "pl":
                langIndex = 0;
                break;
            case "en":
                langIndex = 1;
                break;
            case "da":
                langIndex = 2;
                break;
            case "de":
                langIndex = 3;
                break;
        }
        mLangSpinner.setSelection(langIndex);
    }

    private void reloadLocalizedViews(int i, String languageSuffix)
    {
        DebugLog.d(TAG, "languageSuffix:" + languageSuffix);
        // The saved locale is applied before any string is fetched, so the hints and labels below
        // come out in the chosen language.
        Utils.setDefaultLocale(mContext, CredentialsManager.getCurrentLanguage(mContext));

        mLoginView.setHint(getResources().getString(R.string.login));
        mPasswordView.setHint(getString(R.string.password));
        mLanguageText.setText(getResources().getString(R.string.language));
        // The drawable name is built at run time, so a "but_log_in" resource must exist for each
        // suffix, for example "but_log_in_de".
        mSignInButton.setImageDrawable(getResources().getDrawable(Utils.getResourceId(mContext, "but_log_in" + languageSuffix)));
        // The logo has only two variants: "logo" for position 0 and "logo_en" for every other
        // position.
        mLogo.setImageDrawable(getResources().getDrawable(Utils.getResourceId(mContext, "logo" + ((i > 0) ? "_en" : ""))));
    }

    /**
     * Attempts to sign in with the values from the login form.
     * If the login or the password is empty, no login attempt is made.
     */

    private void attemptLogin()
    {

        // Reset errors.
        mLoginView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String login = mLoginView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;

        // Cancels when either field is empty; the form then stays as it is and no error is set.
        if (!(!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)))
            cancel = true;

        if (!cancel)
        {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            DebugLog.d(TAG, "Lang selected:" + mLangSpinner.getSelectedItem().toString());
            // This activity is both the context and the response listener. The language id is
            // taken from languageIds at the spinner's current position, and the final argument is
            // 0.
            RequestMaker.callSystemAuthorization(this, this, mLoginView.getText().toString(), mPasswordView.getText().toString(), languageIds[mLangSpinner.getSelectedItemPosition()], 0);
        }
    }

    private boolean isLoginValid(String login)
    {
        // Accepts logins of six or more characters; "abcde" has five and fails.
        return login.length() > 5;
    }

    private boolean isPasswordValid(String password)
    {
        // Accepts passwords of five or more characters; "abcd" fails.
        return password.length() > 4;
    }

    /**
     * Hides the login form while a login attempt is in progress.
     */
    private void showProgress(final boolean show)
    {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set immediately and again when the fade ends, so the form ends up in the
        // requested state whether or not the animation runs.
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onAuthorizationRequestSuccess()
    {
        // Saves the field contents as they are when the callback arrives, not as they were when
        // the request was sent.
        CredentialsManager.saveLoginAndPassword(mContext, mLoginView.getText().toString(), mPasswordView.getText().toString());

        showProgress(false);
        DebugLog.d(TAG, "Redirect to MainActivity");

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // NO_HISTORY, NEW_TASK and finish() together keep the login screen off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAuthorizationRequestFailure()
    {
        // Only restores the form; no failure message is shown from here.
        showProgress(false);
    }

    @Override
    public void onAuthorizationSessionEnded()
    {
        // An ended session is handled exactly like a failed authorization.
        onAuthorizationRequestFailure();
    }


}
