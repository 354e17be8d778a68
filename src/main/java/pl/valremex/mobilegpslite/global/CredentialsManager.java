/*
 * Keeps the user's login state in the default SharedPreferences under the string keys below:
 * credentials, language, device id, session handle, an authorization counter and the last
 * authorization time. RequestMaker reads the login, password, language, device id and counter
 * before an authorization request. It saves the session handle and time after a successful one,
 * and isLoggedIn then reports true until clearMobileGpsData removes the handle. Each write goes
 * through commit, so it is finished before the method returns.
 */
package pl.valremex.mobilegpslite.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.joda.time.DateTime;

import pl.valremex.mobilegpslite.activity.LoginActivity;
import pl.valremex.mobilegpslite.utils.Utils;

public class CredentialsManager {
    private static final String TAG = CredentialsManager.class.getSimpleName();

    public static final String USER_ID = "user_id";
    public static final String USER_LOGIN = "user_login";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_DEVICE_ID = "user_device_id";
    public static final String USER_TEL_NUMBER = "user_tel_number";
    public static final String USER_CURRENT_LANGUAGE = "user_current_language";
    public static final String USER_AUTHORIZATION_DATETIME = "user_authorization_datetime";
    public static final String USER_MOBILEGPS_AUTHORIATION_COUNT = "mobilegps_authoriation_count";
    public static final String USER_SESSION_HANDLE = "user_session_handle";
    public static final String MOBILEGPS_LAST_AUTH_TIME = "mobilegps_last_auth_time";

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getUserId(Context context) {

        // Reads an int and widens it to long. -1 means no id was ever stored, while
        // clearMobileGpsData leaves 0.
        return getPrefs(context).getInt(USER_ID, -1);
    }

    public static String getLogin(Context context) {

        return getPrefs(context).getString(USER_LOGIN, "");
    }

    public static String getPassword(Context context) {

        return getPrefs(context).getString(USER_PASSWORD, "");
    }

    public static int getAuthorizationCount(Context context) {

        // Increments on every read: with nothing stored this saves 1 and returns 1, and the next
        // call saves and returns 2. Calling it just to look at the value therefore also advances
        // it.
        int authCount = getPrefs(context).getInt(USER_MOBILEGPS_AUTHORIATION_COUNT, 0);
        saveAuthorizationCount(context, ++authCount);

        return authCount;
    }

    public static void saveAuthorizationCount(Context context, int authCount) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(USER_MOBILEGPS_AUTHORIATION_COUNT, authCount).commit();
    }

    public static String getCurrentLanguage(Context context) {

        return getPrefs(context).getString(USER_CURRENT_LANGUAGE, "pl");
    }

    public static void saveCurrentLanguage(Context context, String langu) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_CURRENT_LANGUAGE, langu);
        editor.commit();
    }

    public static void saveLoginAndPassword(Context context, String login, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_LOGIN, login);
        editor.putString(USER_PASSWORD, password);
        editor.commit();
    }

    public static void saveMobileGPSSessionHandle(Context context, String sessionHandle) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_SESSION_HANDLE, sessionHandle);
        editor.commit();
    }

    public static String getMobileGPSSessionHandle(Context context) {

        return getPrefs(context).getString(USER_SESSION_HANDLE, "");
    }

    public static void saveDeviceId(Context context, String deviceId) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_DEVICE_ID, deviceId);
        editor.commit();
    }

    public static String getDeviceId(Context context) {

        // The fallback MAC address is computed on each call, even when an id is stored, and it is
        // not saved, so without saveDeviceId every call recomputes it.
        return getPrefs(context).getString(USER_DEVICE_ID, Utils.getMacAddressWithoutConnection(context, "wlan0"));
    }

    /**
     * Hashes the prefix plus the login with MD5 and encodes the 16-byte digest as 32 lowercase hex
     * digits, then complements each digit. The result is the hex of the digest with every bit
     * inverted. Throws if UTF-8 or MD5 is unavailable.
     */
    public static String generateWebApiKey(String login) throws Exception {

        byte[] bytes = (Constants.WEB_API_MD5_PREFIX_STRING + login).getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(bytes);
        StringBuilder sb = new StringBuilder(2 * digest.length);
        for (byte b : digest) {
            // Masking to 0..255 gives exactly two digits per byte: byte 0x0a gives "0a", which the
            // loop below turns into "f5".
            sb.append(String.format("%02x", b & 0xff));
        }

        // Each hex digit is replaced by its complement (0 <-> f, 1 <-> e, ...)
        StringBuilder sb1 = new StringBuilder();
        for (char c : sb.toString().toCharArray()) {

            // Only lowercase hex digits reach here, so every case is covered and each input digit
            // yields exactly one output digit.
            switch (c) {
                case '0':
                    sb1.append('f');
                    break;
                case '1':
                    sb1.append('e');
                    break;
                case '2':
                    sb1.append('d');
                    break;
                case '3':
                    sb1.append('c');
                    break;
                case '4':
                    sb1.append('b');
                    break;
                case '5':
                    sb1.append('a');
                    break;
                case '6':
                    sb1.append('9');
                    break;
                case '7':
                    sb1.append('8');
                    break;
                case '8':
                    sb1.append('7');
                    break;
                case '9':
                    sb1.append('6');
                    break;
                case 'a':
                    sb1.append('5');
                    break;
                case 'b':
                    sb1.append('4');
                    break;
                case 'c':
                    sb1.append('3');
                    break;
                case 'd':
                    sb1.append('2');
                    break;
                case 'e':
                    sb1.append('1');
                    break;
                case 'f':
                    sb1.append('0');
                    break;
            }
        }

        return sb1.toString();
    }

    /**
     * Leaves the login, password and language in place so a later authorization can reuse them.
     * Putting null removes the string keys, so isLoggedIn then returns false and getDeviceId falls
     * back to the MAC address. The counter restarts at 0.
     */
    public static void clearMobileGpsData(Context context) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_SESSION_HANDLE, null);
        editor.putString(USER_DEVICE_ID, null);
        editor.putInt(USER_ID, 0);
        editor.putInt(USER_MOBILEGPS_AUTHORIATION_COUNT, 0);
        editor.commit();
    }

    /**
     * Must be called from a running Activity. The prefs are cleared first, then the login screen
     * is started without history in a new task and this activity is finished.
     */
    public static void logoutMobileGps(Activity context) {

        clearMobileGpsData(context);

        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        context.finish();
    }

    /**
     * True for any stored handle, including an empty one, though handleAuthorizationResponse never
     * stores an empty handle.
     */
    public static boolean isLoggedIn(Context context) {
        return getPrefs(context).getString(USER_SESSION_HANDLE, null) != null;
    }

    public static void saveMockGpsLastAuthTime(Context context) {
        DateTime dt = new DateTime();
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Stores a time 48 hours before now, in DATETIME_FORMAT and the device's default zone.
        editor.putString(MOBILEGPS_LAST_AUTH_TIME, dt.minusDays(2).toString(Constants.DATETIME_FORMAT));
        editor.commit();
        DebugLog.i(TAG, "MobileGps auth time saved: " + dt.toString(Constants.DATETIME_FORMAT));
    }

    /**
     * RequestMaker stamps this after each successful authorization. It uses the default zone of
     * new DateTime() and the yyyy-MM-dd HH:mm:ss format.
     */
    public static void saveMobileGpsLastAuthTime(Context context) {
        DateTime dt = new DateTime();
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(MOBILEGPS_LAST_AUTH_TIME, dt.toString(Constants.DATETIME_FORMAT));
        editor.commit();
        DebugLog.i(TAG, "MobileGps auth time saved: %s", dt.toString(Constants.DATETIME_FORMAT));
    }

    public static String getMobileGpsLastAuthTime(Context context) {
        String authDate = getPrefs(context).getString(MOBILEGPS_LAST_AUTH_TIME, null);

        if (authDate != null) {
            return authDate;
        } else {
            // With nothing stored, returns a time AUTH_HOURS_BETWEEN + 1 hours ago, which is 25
            // hours before now with the default of 24, so a user who was never stamped looks older
            // than the interval.
            return new DateTime().minusHours(Constants.AUTH_HOURS_BETWEEN + 1).toString(Constants.DATETIME_FORMAT);
        }
    }
}
