/*
 * Callbacks for reporting connection state: established, lost or check running.
 */
package pl.valremex.mobilegpslite.interfaces;

public interface NetworkMonitorListener {

    void connectionEstablished();

    void connectionLost();

    void connectionCheckInProgress();
}
