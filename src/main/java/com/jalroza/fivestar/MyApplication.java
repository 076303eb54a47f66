/*
 * Holds process-wide static state: the application instance, a shared CategoryDatabase session and
 * flags read by other screens. onCreate sets instance and session, and the static helpers that
 * call getInstance or getAppContext rely on that having run first. Device identifiers are read
 * from the system the first time and cached in the "sp" preferences, after which the stored value
 * is returned. The saved language is applied to the application's resources at start, and again
 * for each activity as it is created.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application{
	public static int selectedCategoryId = 1;
	public static int defaultPlayer = 0;
	public static CategoryDatabase session;
	public static Context appContext;
	public static boolean osdMessageShowing = false;
	private static MyApplication instance;

	public static MyApplication getInstance()
	{
		return instance;
	}


	public static String getMacAddress2(String interfaceName) {
		String MAC = "";

		try {
			// A cached "MAC" is returned as is. The key is shared with getStoredMacAddress, so
			// whichever method stores a value first supplies both.
			MAC = getInstance().getSharedPreferences("sp", Context.MODE_APPEND).getString("MAC", null);
			if (MAC == null) {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					// A null interfaceName accepts the first interface listed; otherwise names are
					// compared case-insensitively.
					if (interfaceName != null) {
						if (!intf.getName().equalsIgnoreCase(interfaceName))
							continue;
					}

					// The first accepted interface decides the result. A null hardware address
					// returns the placeholder without caching it.
					byte[] mac = intf.getHardwareAddress();
					if (mac == null)
						return "NU:LL:00:00:00:00";

					// Each byte becomes two uppercase hex digits and a colon, then the trailing
					// colon is removed: bytes 0x0A, 0x1B give "0A:1B:" and then "0A:1B".
					StringBuilder buf = new StringBuilder();
					for (int idx = 0; idx < mac.length; idx++)
						buf.append(String.format("%02X:", mac[idx]));
					if (buf.length() > 0)
						buf.deleteCharAt(buf.length() - 1);

					MAC = buf.toString();
					if (MAC == null) {
						MAC = "NU:LL:00:00:00:00";
					}
					Log.i("MAC From Device", MAC);
					getInstance().getSharedPreferences("sp", Context.MODE_APPEND).edit().putString("MAC", MAC).apply();

					return MAC;
				}
				// When no interface matches, an empty string is returned and nothing is cached.
				return "";
			} else {
				Log.i("MAC From SP", MAC);
			}
		} catch (Exception ex) {
			// Any exception, including one from reading preferences, yields an empty string.
			MAC = "";
		}

		return MAC;
	}

	
	public static boolean isNetworkConnected(){
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	        // True only when an active network exists and reports itself connected; any exception
	        // counts as not connected.
	        if(info != null && info.isConnected()){
	           return true ;
	        }
	        else
	        	return false;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public static String getDefaultIp() {
		return "000.000.000.000";
	}

	public static Context getAppContext() {
		// Requires onCreate to have set instance; before that this throws NullPointerException.
		return MyApplication.instance.getApplicationContext();
	}
	
	public static String getStoredMacAddress() {
		String mac = "";
		mac = getInstance().getSharedPreferences("sp", Context.MODE_APPEND).getString("MAC", null);
		if (mac != null) {
			Log.i("MAC From SP", mac);
			
		}
		else
		{
			// The MAC is read from Wi-Fi connection info. Unlike getSerialNumber, the placeholder
			// used when none is returned is cached too.
			WifiManager wifiMan = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInf = wifiMan.getConnectionInfo();
		    mac = wifiInf.getMacAddress();
			if (mac == null) {
				mac = "NU:LL:00:00:00:00";
			}
			Log.i("MAC From Device", mac);
			getInstance().getSharedPreferences("sp", Context.MODE_APPEND).edit().putString("MAC", mac).apply();
		
		
		}
		 return mac;
	}
	
	public static String getSerialNumber() {
		String serialNumber = "";
		serialNumber = getInstance().getSharedPreferences("sp", Context.MODE_APPEND).getString("SN", null);
		if (serialNumber != null) {
			Log.i("SN From SP", serialNumber);
			
			
		} else {
			TelephonyManager manager = (TelephonyManager) getAppContext().getSystemService(TELEPHONY_SERVICE);
			serialNumber = manager.getDeviceId();
			// A null device id falls back to "000000" without caching, so the system is asked
			// again on the next call.
			if (serialNumber == null)
				serialNumber = "000000";
			else {
				getInstance().getSharedPreferences("sp", Context.MODE_APPEND).edit().putString("SN", serialNumber).apply();
				Log.i("SN From Device", serialNumber);
			}
		}

		return serialNumber;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		com.a.a.a_2 kit = new com.a.a.a_2();
		a.a.a.a.c.a(this, kit);
		

		// Assigned before session and before any callback that could reach the static helpers; the
		// session is built on the application context, not on an activity.
		instance = this;
		session = new CategoryDatabase(getApplicationContext());
		applyLanguage(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// The application and the activity each hold their own resource configuration, so
				// both are updated.
				applyLanguage(MyApplication.this);
				applyLanguage(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Applies the LANGUAGE chosen in LanguageDialogFragment (0 English, 1 Arabic, 2 Persian).
	 */
	private static void applyLanguage(Context context) {
		// The stored LANGUAGE index, 0 by default, picks from the code array below; a value
		// outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		int language = context.getSharedPreferences("MS", Context.MODE_APPEND).getInt("LANGUAGE", 0);
		Configuration config = context.getResources().getConfiguration();
		config.setLocale(new Locale(new String[]{"en", "ar", "fa"}[language]));
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	
}
