package pl.valremex.mobilegpslite.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import pl.valremex.mobilegpslite.interfaces.NetworkMonitorListener;

/**
 * Watches the device's connectivity changes and tells each listener about them on the main thread.
 */
public class NetworkConnectivity {
	
	private static final NetworkConnectivity instance = new NetworkConnectivity();
	
	private final Set<NetworkMonitorListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());
	private Context context;
	private Context registeredOn;
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			for (NetworkMonitorListener listener : new ArrayList<>(listeners)) {
				listener.connectionCheckInProgress();
				if (Utils.checkInternetConnection(context)) {
					listener.connectionEstablished();
				} else {
					listener.connectionLost();
				}
			}
		}
	};
	
	public static NetworkConnectivity sharedNetworkConnectivity() {
		return instance;
	}
	
	public void configure(Activity activity) {
		context = activity.getApplicationContext();
	}
	
	public void addNetworkMonitorListener(NetworkMonitorListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Starts receiving connectivity changes, once for the configured application.
	 */
	public void startNetworkMonitor() {
		if (registeredOn == context) {
			return;
		}
		registeredOn = context;
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
