/*
 * A single type for callers that handle both authorization and session results.
 */
package pl.valremex.mobilegpslite.interfaces;

public interface MobileGpsRequestResponseListener extends SystemAuthorizationResponseListener, SystemSessionResponseListener {
}
