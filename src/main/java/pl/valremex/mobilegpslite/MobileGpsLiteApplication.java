package pl.valremex.mobilegpslite;

import android.app.Application;

/**
 * Keeps track of which screens are in front, so that network and request callbacks act only on a
 * visible screen.
 */
public class MobileGpsLiteApplication extends Application
{
    private static boolean mainActivityVisible;
    private static boolean errorActivityVisible;

    public static boolean isMainActivityVisible()
    {
        return mainActivityVisible;
    }

    public static void mainActivityResumed()
    {
        mainActivityVisible = true;
    }

    public static void mainActivityPaused()
    {
        mainActivityVisible = false;
    }

    public static boolean isErrorActivityVisible()
    {
        return errorActivityVisible;
    }

    public static void errorActivityResumed()
    {
        errorActivityVisible = true;
    }

    public static void errorActivityPaused()
    {
        errorActivityVisible = false;
    }
}
