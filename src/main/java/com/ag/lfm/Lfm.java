package com.ag.lfm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Holds the API key and secret that the app declares in its manifest as the application
 * meta-data lfm_api_key and lfm_secret.
 */
public class Lfm {
	static String apiKey;
	static String secret;

	public static void initializeWithSecret(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			apiKey = info.metaData.getString("lfm_api_key");
			secret = info.metaData.getString("lfm_secret");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
