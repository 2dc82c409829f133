/*
 * Static helpers shared across the app: app and version metadata, network checks, date strings,
 * store links, a lazily chosen writable cache directory, and building support and referral emails.
 * setAppVersionInfo must run before anything that reads PACKAGE_NAME, and BuildConfig_FLAVOR must
 * be assigned before isAmazonInstall or the store-link helpers are used. getRootDir triggers
 * initializeCacheDir, which tries candidate directories through checkCacheWritable; that method
 * records the result in sIsDiskCacheAvailable and sRootDir. contactUs chains getAppInfoString,
 * takeScreenshot and sendEmail, and the last two work through the current activity from
 * GfContextManager.
 */
package com.fenbevan.android.workers.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class Utilities {
	/**
	 * Stays null until setAppVersionInfo runs, so getAppInstallUri and getAppInfoString put the
	 * text "null" into their strings if called earlier.
	 */
	public static String PACKAGE_NAME = null;
	public static String APP_VERSION_NAME = "Unknown";
	/**
	 * Keeps this value, and APP_VERSION_NAME keeps "Unknown", when the package lookup fails.
	 */
	public static int APP_VERSION_CODE = -9999;
	/**
	 * Must be assigned before isAmazonInstall is called, since that method calls startsWith on it
	 * directly.
	 */
	public static String BuildConfig_FLAVOR = null;
	public static boolean debug = false;
	public static Timer timer = new Timer();
	/**
	 * Created during class initialization with the no-argument constructor, so it uses the Looper
	 * of whichever thread first loads this class.
	 */
	public static Handler handler = new Handler();
	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final String NEWLINE = "\n";
	/**
	 * Produces a four-digit year, two-digit month and two-digit day joined by hyphens. Locale.US
	 * keeps the digits Western whatever the device locale is.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Written only by checkCacheWritable and reset by initializeCacheDir; true only when the last
	 * directory checked exists.
	 */
	private static boolean sIsDiskCacheAvailable = false;
	private static File sRootDir = null;
	private static String APP_DISPLAY_NAME = "Talking Translator/Dictionary";
	
	public static void log(String message) {
		if (debug) {
			System.err.println(message);
		}
	}
	
	/**
	 * Returns true as soon as any network in the full list reports CONNECTED. The active-network
	 * result decides only when the list is null or none of its entries is connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) GfContextManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean activeNetworkIsConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo(); 
		if (info != null) { 
			for (NetworkInfo anInfo : info) { 
				if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return activeNetworkIsConnected;
	}
	
	/**
	 * The chooser wraps the send intent, and NEW_TASK is set on the inner intent. The attachment
	 * is passed as a file URI. Any failure, including a missing activity, is logged under the
	 * "refer" event and otherwise swallowed.
	 */
	public static void sendEmail(String to, String subject, String message, File attachment) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (attachment != null) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
			}
			emailIntent = Intent.createChooser(emailIntent, "Email:");
			
			GfContextManager.getActivity().startActivity(emailIntent);
		} catch (Exception e) {
			AnalyticsManager.logException("refer", LocationProvider.getCountryCode(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds prevNDays exactly as given, so past dates need a negative argument: -7 gives the date
	 * seven days before today, and 0 gives today.
	 */
	public static String getDateNDaysAgoString(int prevNDays) {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.add(Calendar.DATE, prevNDays);
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Returns null instead of throwing if anything fails.
	 */
	public static String getTodaysDate() {
		try {
			Calendar cal = Calendar.getInstance(Locale.US);
			Date date = cal.getTime();
			String today = dateFormat.format(date);
			if (debug) Utilities.log("Word: isTodaysDate: today = " + today);
			return today;
		} catch (Exception e) {
			AnalyticsManager.logException("Exception-Word-getTodaysDate", null, e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * When isAmazonInstall is true, showProAppUrl is ignored and the fixed store constant is
	 * returned. Otherwise the market link names either the fixed pro app id or the running
	 * package.
	 */
	public static String getAppInstallUri(boolean showProAppUrl) {
		String desiredAppUri = null;

		/* Check if the installation came thru Amazon Appstore */
		if (isAmazonInstall()) {
			return Constants.AMAZON_STORE_URL;
		} else {
			desiredAppUri = "market://details?id=" + (showProAppUrl ? "com.fenbevan.android.translator.enes.b" : PACKAGE_NAME);
		}
		return desiredAppUri;
	}
	
	/**
	 * Reads the name and version of the running package. On NameNotFoundException the fields set
	 * before the failing lookup keep their new values and the rest keep their old ones.
	 */
	public static void setAppVersionInfo(Context context) {
		try {
			PACKAGE_NAME = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			APP_VERSION_NAME = packageInfo.versionName;
			APP_VERSION_CODE = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AnalyticsManager.logException("Exception-Utilities-getAppVersionName", null, e);
			e.printStackTrace();
		}
	}

	/**
	 * Whitespace-only strings count as empty, so "   " gives true.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True on API level 11 and above.
	 */
	public static boolean isOfflineDictionarySupported() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isAmazonInstall() {
		return BuildConfig_FLAVOR.startsWith("amazon");
	}
	
    /**
     * Runs again on later calls whenever no usable directory has been found yet. Candidates are
     * tried in order: the external cache when storage is mounted, then the internal cache, then a
     * hidden folder in Downloads. Each step runs only if the previous one left
     * sIsDiskCacheAvailable false.
     */
    private static void initializeCacheDir() {
        if (!sIsDiskCacheAvailable || sRootDir == null) {
        	// Initialize as false first
        	sIsDiskCacheAvailable = false;
        	
        	Context appContext = GfContextManager.getAppContext();
        	
        	File dir = null; 
        	
        	if (debug) log("##### Utilities: initializeCacheDir: Environment.getExternalStorageState() = " + Environment.getExternalStorageState());
        	
        	// Verify that the SD card is available
        	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        		dir = appContext.getExternalCacheDir();
        	}
        	
        	// Verify that the SD card cache directory is writable
            checkCacheWritable(dir);
            
            if (debug) log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable + ", getExternalCacheDir() = " + appContext.getExternalCacheDir());
            
            if (!sIsDiskCacheAvailable) {
                // Try the internal application cache directory instead
            	checkCacheWritable(appContext.getCacheDir());
            	
            	if (debug) log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable + ", appContext.getCacheDir() = " + appContext.getCacheDir());

            	if (!sIsDiskCacheAvailable) {
                    // Fall back to a hidden directory in the public Downloads folder
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".nomedia");
                    checkCacheWritable(dir);
                    
                	if (debug) log("##### Utilities: initializeCacheDir: sIsDiskCacheAvailable = " + sIsDiskCacheAvailable + ", exernal storage dir = " + dir);

                	// Reached only after all three candidates fail. The event is logged, and
                	// sRootDir keeps whatever the last check stored.
                	if (!sIsDiskCacheAvailable) {
                		/* Nothing works, couldn't set up a cache location */
        				AnalyticsManager.flurryMap.clear();    				
        				AnalyticsManager.flurryMap.put("storage-state", Environment.getExternalStorageState());
        				AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());    				
        				AnalyticsManager.flurryMap.put("sRootDir", "" + sRootDir);    	
        				AnalyticsManager.logEvent("Exception-no-cache", AnalyticsManager.flurryMap);
                	}
                }
            }
        }
    }
    
    
    /**
     * mkdirs returns true only when it creates the directory during this call. Only then is a
     * .nomedia file written inside it. An existing directory skips that step and is marked
     * available because exists() is true.
     */
    private static void checkCacheWritable(File dir) {
    	if (debug) log("##### Utilities: checkCacheWritable: dir = " + dir);
    	
        if (dir != null) {

        	if (debug) log("##### Utilities: checkCacheWritable: dir.exists() = " + dir.exists());

        	if (dir.mkdirs()) {
                // Create a file to avoid the directory being scanned
                File noMedia = new File(dir.getAbsolutePath(), ".nomedia");
                try {
                	noMedia.createNewFile();
                } catch (IOException e) {
                	e.printStackTrace();
					/* Cache directory not available */
                	Log.e("GreenLife-cache", "Failed creating .nomedia file!", e);    
                	
					AnalyticsManager.flurryMap.clear();    				
    				AnalyticsManager.flurryMap.put("storage-state", Environment.getExternalStorageState());
    				AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());    		
    				AnalyticsManager.flurryMap.put("rootDir", "" + dir);
    				AnalyticsManager.flurryMap.put("mkdirs", "" + dir.exists());    			
    				AnalyticsManager.flurryMap.put("mkdirs", "" + dir.mkdirs());
    				StringWriter sw = new StringWriter();
    				PrintWriter pw = new PrintWriter(sw);
    				e.printStackTrace(pw);
    				AnalyticsManager.flurryMap.put("exception", sw.toString());    				
    				AnalyticsManager.logEvent("Exception-no-cache", AnalyticsManager.flurryMap);
    				
                    // Returns without touching sIsDiskCacheAvailable or sRootDir, so
                    // initializeCacheDir moves on to its next candidate.
                    return;
                }
            }
            sIsDiskCacheAvailable = dir.exists();
            // Stored even when dir does not exist. getRootDir then sees a non-null value and
            // returns it without running the search again.
            sRootDir = dir;
        }
    }
    
    /**
     * Starts the directory search only while sRootDir is null. The result can be null if every
     * candidate was null.
     */
    public static File getRootDir() {
    	if (sRootDir == null) {
    		initializeCacheDir();
    	}
    	return sRootDir;
    }
    
    /**
     * Checks only the Wi-Fi network type; mobile data returns false.
     */
    public static boolean isWifiConnected(Context context) {    

        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 
        return mWifi != null && mWifi.isConnected();
    }
    
	/**
	 * The leading blank lines leave room above the device summary. Each usage counter defaults to
	 * 0, so the counters read like ", t3, w0, p0, d1, f0, c0, o0". Every call also logs a
	 * "contact-us" analytics event.
	 */
	public static String getAppInfoString() {
		String locationAddressString = LocationProvider.getAddressString();
		
		int usageCountTranslator = TranslatorPreferences.getInt("usageCount", 0);
		int usageCountWotd = TranslatorPreferences.getInt("WotdUsageCount", 0);
		int usageCountPhrase = TranslatorPreferences.getInt("PHRASEBOOK_USAGE_COUNT", 0);
		int usageCountDictionary = TranslatorPreferences.getInt("DICTIONARY_USAGE_COUNT", 0);
		int usageCountFlashcards = TranslatorPreferences.getInt("FLASHCARDS_USAGE_COUNT", 0);
		int usageCountCurrency = TranslatorPreferences.getInt("CURRENCY_USAGE_COUNT", 0);
		int usageCountOCR = TranslatorPreferences.getInt("OcrUsageCount", 0);
		
		String usageStatistics = ", t" + usageCountTranslator + ", w" + usageCountWotd + ", p" + usageCountPhrase + ", d" 
									+ usageCountDictionary + ", f" + usageCountFlashcards + ", c" + usageCountCurrency + ", o" + usageCountOCR;
		
		AnalyticsManager.logEvent("contact-us");
		
		return "\n\n\n\n\n\n\n\n\n" + android.os.Build.VERSION.RELEASE + ", " + android.os.Build.VERSION.SDK_INT + 
				", " + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT + 
				", " + PACKAGE_NAME + usageStatistics + ", " + locationAddressString + "\n\n";
	}

	/**
	 * The subject is the display name and version name joined by " - ". The current screen is
	 * attached as a screenshot.
	 */
	public static void contactUs() {
		String message = getAppInfoString();    			
		String subject = APP_DISPLAY_NAME + " - " + APP_VERSION_NAME;
		sendEmail("support@translator-app.example", subject, message, takeScreenshot());
	}

	/**
	 * Passes a null recipient, so the mail app leaves the To field for the user to fill.
	 */
	public static void referFriends() {
		AnalyticsManager.logEvent("refer");
		String message = "\n\nI enjoy '" + APP_DISPLAY_NAME + "' on Android. Check it out. \n" + getBrowserUrl()
				+ "\n\nOn iPhone: https://apps.example/ios/translator";
		String subject = "I heart Talking Translator/Dictionary";
		sendEmail(null, subject, message, null);
	}

	private static String getBrowserUrl() {
		return isAmazonInstall() ? Constants.AMAZON_STORE_URL : Constants.PLAY_STORE_URL;
	}

	/**
	 * Scales by 10^places, rounds with Math.round, then scales back. For round(1.2345, 2) the
	 * factor is 100, 123.45 rounds to 123, and the result is 1.23. Negative places throw
	 * IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
	
	/**
	 * Masks the size bits of screenLayout and compares them to LARGE, so both large and
	 * extra-large screens return true.
	 */
	public static boolean isXLargeScreen() {
		return (GfContextManager.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static File takeScreenshot() {
		return takeScreenshot("/screenshot.png");
	}
	
	/**
	 * filename is appended directly to the external storage root path, so it needs its own leading
	 * separator. The drawing cache is copied into a new bitmap before caching is turned off. The
	 * File is returned even when writing fails, and deleteOnExit schedules its removal.
	 */
	public static File takeScreenshot(String filename) {
		String mPath = Environment.getExternalStorageDirectory().toString() + filename;

		View rootView = GfContextManager.getActivity().getWindow().getDecorView().getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);

		File imageFile = new File(mPath);
		imageFile.deleteOnExit();

		OutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 90 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			fileOutputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return imageFile;
	}
}
