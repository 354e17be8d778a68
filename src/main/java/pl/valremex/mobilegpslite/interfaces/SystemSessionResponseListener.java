/*
 * The outcomes RequestMaker reports for a session check, on the main thread.
 */
package pl.valremex.mobilegpslite.interfaces;

public interface SystemSessionResponseListener {

    void onSessionRequestFailure();

    void onSessionRequestSuccess();
}
