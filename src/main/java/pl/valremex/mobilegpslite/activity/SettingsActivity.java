/*
 * Shows a preference screen with two actions. Change login data asks for confirmation and then
 * logs out. Reload data checks the connection and restarts MainActivity with the refresh task,
 * which clears the web cache. On xlarge screens no preferences are added and no click listeners
 * are attached; the saved language is applied at creation.
 */
package pl.valremex.mobilegpslite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import pl.valremex.mobilegpslite.R;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.utils.DialogUtils;
import pl.valremex.mobilegpslite.utils.Utils;

@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    private Activity mActivity;

    /**
     * Masks the screen-size bits and compares them, so only XLARGE counts; a LARGE layout is below
     * it and gets the simple screen.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static boolean isSimplePreferences(Context context) {
        return !isXLargeTablet(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click unhandled by this listener.
        DebugLog.d("", "KEY:" + preference.getKey());
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the settings title string is looked up below.
        Utils.setDefaultLocale(this, CredentialsManager.getCurrentLanguage(this));
        mActivity = this;
        setupActionBar();
        setTitle(getResources().getString(R.string.settings));
        setupSimplePreferencesScreen();
        setupListeners();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * The keys must match those in R.xml.pref_general. The preferences exist only once
     * setupSimplePreferencesScreen has added them, so xlarge screens have none to listen to.
     */
    private void setupListeners() {
        if (!isSimplePreferences(this)) {
            return;
        }

        // OnPreferenceClick listeners
        findPreference("pref_change_login_data").setOnPreferenceClickListener(preference -> {
            DebugLog.d("", "OnPreferenceClickListener: change login data");
            redirectToLogin();
            return true;
        });
        findPreference("pref_reload_data").setOnPreferenceClickListener(preference -> {
            DebugLog.d("", "OnPreferenceClickListener: pref_reload_data");
            // Offline shows an info dialog and leaves the current screen; online starts
            // reloadData, which closes settings.
            if(!Utils.checkInternetConnection(mActivity)) {
                showNoConnectionDialog();
            } else {
                reloadData();
            }
            return true;
        });
    }

    private void showNoConnectionDialog() {
        DialogUtils.showInfoDialog(mActivity, getResources().getString(R.string.not_connected_to_the_valremex_server));
    }

    private void redirectToLogin() {
        DialogUtils.showYesNoDialog(this, getResources().getString(R.string.are_you_sure_you_want_to_change_the_log_in_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button logs out; any other button just dismisses the dialog.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    CredentialsManager.logoutMobileGps(mActivity);
                }
            }
        });
    }

    /**
     * Shows the simplified settings UI if the device configuration dictates
     * that a simplified, single-pane UI should be shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add 'general' preferences.
        addPreferencesFromResource(R.xml.pref_general);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        mActivity = this;
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes settings, but the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane() {
        // Since simple preferences means not xlarge, this equals isXLargeTablet: an xlarge screen
        // gives true, any other gives false.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the framework PreferenceFragment class name is accepted; any other fragment name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The TASK_REFRESH_DATA extra makes MainActivity clear its web cache in onCreate; finish()
     * keeps settings out of the back stack.
     */
    public void reloadData() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.TASK_TYPE, MainActivity.TASK_REFRESH_DATA);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
