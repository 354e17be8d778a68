/*
 * The outcomes RequestMaker reports for an authorization request, on the main thread.
 */
package pl.valremex.mobilegpslite.interfaces;

public interface SystemAuthorizationResponseListener {

    void onAuthorizationRequestFailure();

    void onAuthorizationRequestSuccess();

    void onAuthorizationSessionEnded();
}
