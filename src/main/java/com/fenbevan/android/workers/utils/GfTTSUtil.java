/*
 * Speaks text through one lazily created AnyMemoTTS wrapper held in a static field, which
 * speakText creates on first use and releaseTts destroys. When the language has voice data, text
 * is spoken whole at speeds above 0.4. At 0.4 or below it is split into words or characters, and a
 * completion listener plays them one after another using shared static state. When the language
 * lacks data, the user may be offered a download dialog and a failure event goes to
 * AnalyticsManager. A seek bar dialog changes the saved playback speed and replays.
 */
package com.fenbevan.android.workers.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.tts.AnyMemoTTS;
import com.fenbevan.android.workers.tts.AnyMemoTTSImpl;
import com.fenbevan.android.workers.tts.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GfTTSUtil {

	/**
	 * Prefix of the per-language preference key that records a Yes or No answer to the download
	 * dialog.
	 */
	private static final String TTSDownloadAlertShown = "TTSDownloadAlertShown";
	private static int coolDownCounter = 0;

	/**
	 * Tokens of the text being spoken slowly, and the index of the next one. A new slow speakText
	 * call replaces both, so a pending completion carries on with the new text.
	 */
	private static String[] tokenizedText;
	private static int currentIndex;

	
	public static boolean speakText(String text, String lang) {

		if (Utilities.debug)
			log("speakText: locale = "+lang);

		boolean status = false;

		// Returns false before touching the engine for a null or "#auto" language, for "ar" and
		// for any language in the native-not-supported list.
		if (lang == null || "#auto".equals(lang) || lang.equals("ar") ||
				TranslationLanguageManager.nativeNotSupportedList.contains(lang))
			return false;

		if (gfTTSUtil == null)
			createTtsEngine();

		int langSupported = gfTTSUtil.setLocale(lang);

		// Only these two failure codes from setLocale count as unsupported; any other result is
		// spoken.
		if (langSupported != TextToSpeech.LANG_MISSING_DATA && langSupported != TextToSpeech.LANG_NOT_SUPPORTED) {

      gfTTSUtil.tts.setSpeechRate(TranslatorPreferences.getPlaybackSpeed());
			if (TranslatorPreferences.getPlaybackSpeed() > 0.4) {

				gfTTSUtil.speakText(text, (AnyMemoTTS.OnTextToSpeechCompletedListener) null);
			} else {

				// At speed 0.3, "good morning" becomes two tokens. "good" is spoken here and
				// currentIndex moves to 1, then the listener speaks "morning" once the first word
				// completes.
				splitText(text, lang);
				gfTTSUtil.speakText(tokenizedText[currentIndex++], getCompletedListener());
			}

			status = true;
		} else {

			// Amazon installs skip the download offer but still report the failure.
			if (!Utilities.isAmazonInstall())
				askToDownloadLanguage(lang);
      logFailEvent(text, lang, langSupported);
    }

		return status;
	}

  private static void splitText(String text, String lang) {

    currentIndex = 0;

    if (isAsianLocale(lang)) {

      // Japanese and Chinese get one token per char. Other languages split on single spaces, so "a
      // b" yields "a", an empty token and "b".
      char[] tmp = text.toCharArray();
      tokenizedText = new String[tmp.length];
      for (int i=0; i<tmp.length; i++)
        tokenizedText[i] = String.valueOf(tmp[i]);
    } else {

      tokenizedText = text.split(" ");
    }
  }

  public static boolean isAsianLocale(String locale) {

		return locale.startsWith("ja") || locale.startsWith("zh");
	}

	private static AnyMemoTTS.OnTextToSpeechCompletedListener getCompletedListener() {

    float playbackSpeed = TranslatorPreferences.getPlaybackSpeed();
    // At speed exactly 1 no listener is returned, so nothing follows the spoken token.
    if (playbackSpeed == 1)
      return null;

    if (Utilities.debug)
      Utilities.log("### GFTTSUtil: getCompletedListener: playbackSpeed = "+playbackSpeed+", delay = 10");

    AnyMemoTTS.OnTextToSpeechCompletedListener completedListener = new AnyMemoTTS.OnTextToSpeechCompletedListener() {

			@Override
			public void onTextToSpeechCompleted(String text) {

        // Each completion schedules the next token 10 ms later, and the chain stops once
        // currentIndex reaches the array length.
        if (currentIndex < tokenizedText.length) {

          // speak the next token after a short pause
          Utilities.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
              // The index is checked again because a new speakText call may replace tokenizedText
              // and reset currentIndex during the delay.
              if (currentIndex < tokenizedText.length)
                gfTTSUtil.speakText(tokenizedText[currentIndex++], getCompletedListener());
            }
          }, 10);
        }
			}
		};

		return completedListener;
	}
	
	private static void logFailEvent(	String text, String lang, int langSupported) {
		
		AnalyticsManager.flurryMap.clear();
	  AnalyticsManager.flurryMap.put("text", text);
	  AnalyticsManager.flurryMap.put("lang", lang);
	  AnalyticsManager.flurryMap.put("engine", "Native");
	  AnalyticsManager.flurryMap.put("langSupportedCode", ""+langSupported);
	  AnalyticsManager.flurryMap.put("availableEngines", gfTTSUtil.getAvailableEngines().toString());
	  Set<Locale> availableLangs = gfTTSUtil.tts.getAvailableLanguages();
	  // A null set of available languages is sent as "None".
	  AnalyticsManager.flurryMap.put("availableLanguages", availableLangs == null ? "None" : availableLangs.toString());
	  AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());

		AnalyticsManager.logEvent("speakText-native-fail", AnalyticsManager.flurryMap);
	}

	private static GfTTSUtil gfTTSUtil;
	
	/**
	 * Synchronized, with the null check inside, so that concurrent first calls create only one
	 * instance.
	 */
	public static synchronized void createTtsEngine() {
			
		if (gfTTSUtil == null) {
			
			gfTTSUtil = new GfTTSUtil(GfContextManager.getActivity());
			if (Utilities.debug)
				log("createTtsEngine: not found, created: gfTTSUtil = "+gfTTSUtil);
		}
	}
	
	public static void releaseTts() {
		
		if(Utilities.debug)
			Utilities.log("### GfTTSUtil: releaseTts: release() must be called explicitly to clean up TTSUtil.");

		if (gfTTSUtil != null) {
			
			gfTTSUtil.release();
			// Nulling the field makes the next speakText create a fresh engine.
			gfTTSUtil = null;
		}
	}

	private AnyMemoTTS tts;

  public static void addVoiceSpeedSeekBar(final Button speakButton) {

		// The work is posted to the activity's UI thread, where the dialog has to be built and
		// shown.
		new Thread() {
			public void run() {

				GfContextManager.getActivity().runOnUiThread(new Runnable() {
	       	public void run() {

						addVoiceSpeedSeekBarWorker(speakButton);
					}
				});
			}
		}.start();
	}

	public static void addVoiceSpeedSeekBarWorker(final View speakButton) {

    AlertDialog.Builder popDialog = new AlertDialog.Builder(GfContextManager.getActivity());
    SeekBar seek = new SeekBar(GfContextManager.getActivity());
    seek.setMax(100);
    // The bar runs from 0 to 100 and maps to speed as progress/100, so a stored speed of 0.75
    // shows as 75.
    seek.setProgress((int) (100*TranslatorPreferences.getPlaybackSpeed()));

    popDialog.setTitle("Voice speed");
    popDialog.setView(seek);
    popDialog.setCancelable(false);
		popDialog.setNegativeButton("Close", null);
		popDialog.setPositiveButton("Play", null);

		final AlertDialog dialog = popDialog.create();
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			float progress = seek.getProgress();
			public void onProgressChanged(SeekBar seekBar, int progressV, boolean fromUser) {
				progress = progressV;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The speed is saved only when the user releases the thumb, not on every change.
			public void onStopTrackingTouch(SeekBar seekBar) {
				TranslatorPreferences.setPlaybackSpeed(progress/100);
			}
		});

		// AlertDialog creates its buttons on show, so the Play listener can only be attached after
		// this call. Replacing the button's own listener keeps the dialog open when Play is
		// pressed.
		dialog.show();
		//overrides the onclick listener.
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Play replays through the given button's own click handler, or speaks a fixed
				// English sentence when no button was given.
				if (speakButton != null)
					speakButton.callOnClick();
				else
					Media.speakText("Testing voice speed of the best translator!", "en");
			}
		});
	}

	private GfTTSUtil(Context context) {
		
		tts = new AnyMemoTTSImpl(context, new ArrayList<String>());
	}
	
	private int setLocale(String lang) {

		return tts.setLocale(lang);
	}
	
	private void speakText(String text, AnyMemoTTS.OnTextToSpeechCompletedListener onTextToSpeechCompletedListener) {

		// Speech in progress is stopped before the new text is passed on.
		stopSpeak();
		tts.sayText(text, onTextToSpeechCompletedListener);
	}

	private void stopSpeak() {
		tts.stop();
	}

	public void release() {
		
		// Nulling tts makes repeated release calls, including the one from finalize, do nothing.
		if (tts != null) {
			tts.destroy();
			tts = null;
		}
	}

	@Override
	public void finalize() throws Throwable {
			
		try {
			
			if(tts != null && Utilities.debug)
				Utilities.log("### GfTTSUtil: finalize: release() must be called explicitly to clean up TTSUtil.");
			release();
		} finally {

			super.finalize();
		}
	}

	private int isLanguageAvailable(String lang) {
	
		return tts.isLanguageSupported(lang);
	}
	
	private List getAvailableEngines() {
		
		return tts.getAvailableEngines();
	}

	private static void downloadLanguage(String lang) {
		
	  PackageManager pm = GfContextManager.getActivity().getPackageManager();
	  Intent installIntent = new Intent();
	  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	  ResolveInfo resolveInfo = pm.resolveActivity( installIntent, PackageManager.MATCH_DEFAULT_ONLY);
	  // The installer starts only if some activity resolves the install intent; otherwise nothing
	  // happens.
	  if(resolveInfo != null) {
		
	      installIntent.putExtra("availableVoices", lang);
	      ArrayList<String> languages = new ArrayList<String>();
	      languages.add(lang);
	      installIntent.putStringArrayListExtra("checkVoiceDataFor", languages);
	      GfContextManager.getActivity().startActivity(installIntent);
	  }
	}

	private static void askToDownloadLanguage(final String lang) {

		final String key = TTSDownloadAlertShown+lang;
		boolean ttsDownloadAlertShown = TranslatorPreferences.getBoolean(key, false);
		// The flag skips languages already answered with Yes or No. Otherwise the counter,
		// starting at 0, lets the first call through and is then set to 15. The next 14 calls
		// return while it counts down, and the 15th call, seeing 1, shows the dialog again.
		if (ttsDownloadAlertShown || coolDownCounter-- > 1)
			return;
		coolDownCounter = 15;

		final CharSequence[] buttons = {"Yes, download now", "No", "Ask later"};
		String message = "Do you want to download Text To Speech Language pack, for better and faster Speech?";
		final AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity())
				  .setTitle(Html.fromHtml(message))
					  .setItems(buttons, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int item) {

        				    	if (0 == item) {

	                      AnalyticsManager.flurryMap.clear();
			                  AnalyticsManager.flurryMap.put("lang", lang);
			                  AnalyticsManager.flurryMap.put("choice", "yes");
	                      AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);

			                  dialog.dismiss();
            				      // The flag is saved before the download starts, so this language
            				      // is not offered again even if starting the installer throws.
            				      TranslatorPreferences.saveBoolean(key, true);
					    	        try {
					    	        	
					    	   	      downloadLanguage(lang);
				    	  	    } catch (Exception e) {

          	            AnalyticsManager.flurryMap.clear();
				    	        	  AnalyticsManager.flurryMap.put("lang", lang);
	  		                  AnalyticsManager.logException("tts-download", lang, e);
				    	        }
					          	return;
        				    	}
        					    if (1 == item) {

                      AnalyticsManager.flurryMap.clear();
		                  AnalyticsManager.flurryMap.put("lang", lang);
		                  AnalyticsManager.flurryMap.put("choice", "no");
                      AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);

          					  TranslatorPreferences.saveBoolean(key, true);
          					  dialog.dismiss();
        					  	return;
        				    	}
        					    if (2 == item) {

                      AnalyticsManager.flurryMap.clear();
		                  AnalyticsManager.flurryMap.put("lang", lang);
		                  AnalyticsManager.flurryMap.put("choice", "ask-later");
                      AnalyticsManager.logEvent("tts-download", AnalyticsManager.flurryMap);

              		    // Ask later only dismisses. The flag stays unset, so the cooldown alone
              		    // decides when the dialog returns.
              		    dialog.dismiss();
              		    
                			}
			    			}
					    });

		// The builder is made on the calling thread, but the dialog is created and shown on the UI
		// thread; failures there are only printed.
		GfContextManager.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
		);

	}

	private static void log(String msg) {

		Utilities.log("##### GfTTSUtil: "+msg);
	}
}
