package pl.valremex.mobilegpslite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pl.valremex.mobilegpslite.interfaces.NetworkMonitorListener;

public class Utils {
	
	public static String getMacAddressWithoutConnection(Context context, String wifiInterface) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info.getMacAddress();
		} else {
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (wifiInterface != null && !nif.getName().equalsIgnoreCase(wifiInterface)) continue;
					
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						return device_id.toUpperCase();
						
					}
					
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}
					
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString().toUpperCase();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return device_id.toUpperCase();
	}
	
	public static String generateWebApiKey(String login) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(("API_KEY_SALT_PLACEHOLDER" + login).getBytes("UTF-8"));
		
		StringBuilder sb = new StringBuilder(2 * digest.length);
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		StringBuilder sb2 = new StringBuilder();
		
		// Each hex digit is replaced by its complement (15 - value)
		for (char x : sb.toString().toCharArray()) {
			
			switch (x) {
				case '0':
					sb2.append('f');
					break;
				case '1':
					sb2.append('e');
					break;
				case '2':
					sb2.append('d');
					break;
				case '3':
					sb2.append('c');
					break;
				case '4':
					sb2.append('b');
					break;
				case '5':
					sb2.append('a');
					break;
				case '6':
					sb2.append('9');
					break;
				case '7':
					sb2.append('8');
					break;
				case '8':
					sb2.append('7');
					break;
				case '9':
					sb2.append('6');
					break;
				
				case 'a':
					sb2.append('5');
					break;
				case 'b':
					sb2.append('4');
					break;
				case 'c':
					sb2.append('3');
					break;
				case 'd':
					sb2.append('2');
					break;
				case 'e':
					sb2.append('1');
					break;
				case 'f':
					sb2.append('0');
					break;
			}
		}
		
		return sb2.toString();
	}
	
	/**
	 * Generates device name which corresponds to current device.
	 *
	 * @return Any String value corresponding to (hopefully)
	 * current hardware Android device.
	 * <br/><br/>
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return StringUtils.capitalize(model);
		} else {
			return StringUtils.capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Toast shortcut method.
	 *
	 * @param context Context on which the Toast should be shown
	 * @param str     New message text
	 */
	
	public static final void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Method checking internet connectivity.
	 *
	 * @param context Context for application
	 * @return True if device is connected to network, false otherwise
	 * <br/><br/>
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Method setup network connectivity changes monitoring service.
	 *
	 * @param activity Activity on which changes should be monitored
	 * <br/><br/>
	 */
	public static void setupNetworkConnectivityMonitoring(NetworkMonitorListener activity) {
		NetworkConnectivity.sharedNetworkConnectivity().configure((Activity) activity);
		NetworkConnectivity.sharedNetworkConnectivity().addNetworkMonitorListener(activity);
		NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();
	}
	
	/**
	 * Method for change System language.
	 *
	 * @param context    Context for application
	 * @param languageId Language ID which should be set
	 * <br/><br/>
	 */
	public static void setDefaultLocale(Context context, String languageId) {
		Locale locale = new Locale(languageId);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	// Sets the default HTTPS socket factory using the platform trust managers
	private static void setDefaultSslSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getResourceId(Context context, String drawableName) {
		try {
			return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}
}
