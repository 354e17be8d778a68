/*
 * Holds the app-wide settings: the server root and the URLs built from it, date formats, the
 * prefix for the web API key, timeouts and the authorization interval.
 */
package pl.valremex.mobilegpslite.global;

import org.joda.time.DateTimeZone;

public class Constants {

    public static final DateTimeZone TIME_ZONE = DateTimeZone.UTC;
    // The portal server; the system property mobilegps.server points the app at another one.
    public static final String SERVER_URL = System.getProperty("mobilegps.server", "https://gps.tracking.example/");
    public static final String WEB_API_BASE_URL = SERVER_URL + "mobile/";
    public static final String WEB_API_MD5_PREFIX_STRING = "YOUR_WEB_API_PREFIX";

    public static final String APP_TYPE_ID = "3";

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final int PROGRESS_HIDE_BAR_DELAY = 2000;

    public static final String WEBVIEW_INTERFACE_NAME = "mobilegps";

    /**
     * Not final, so code can change it at runtime. CredentialsManager backdates a missing
     * last-auth time by this value plus one hour.
     */
    public static int AUTH_HOURS_BETWEEN = 24;

    public static final int SYSTEM_CONNECTION_STATUS_TIMEOUT = 3000;

    public static final String SYSTEM_CONNECTION_STATUS_URL = SERVER_URL + "rest/mobile/?method=systemConnectionStatus";
}
