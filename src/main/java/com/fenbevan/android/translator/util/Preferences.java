/*
 * Settings screen for the translator. It builds the preference list from XML, fills the font list
 * by scanning system font folders, and wires click and colour listeners. While resumed, it listens
 * for SharedPreferences changes and copies each changed value into TranslatorPreferences. It then
 * refreshes the matching summary and rebuilds the parts that depend on the value. TTFAnalyzer
 * reads a font's name from its file, and FontManager applies it to each file; the resulting paths
 * and names are cached in static parallel arrays shared by every instance.
 */
package com.fenbevan.android.translator.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.material.ViewPagerAdapter;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.Luminance;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.ocr.PreferencesActivity;
import com.pavelsikun.vintagechroma.ChromaPreferenceCompat;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class Preferences extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Reads a TrueType file's name table to find a display name. The open file is held in m_file
	 * between helper reads, so one instance handles one file at a time.
	 */
	static class TTFAnalyzer {

		private RandomAccessFile m_file = null;

		/**
		 * Returns the name-ID-4 string of the first Macintosh-platform record that fits in the
		 * table. Returns null when the version check fails, no such record fits, or any I/O error
		 * occurs; the file is closed in every case.
		 */
		public String getTtfFontName(String fontFilename) {
			try {
				m_file = new RandomAccessFile(fontFilename, "r");
				int ver = readDword();
				// Only the two listed version values are accepted; anything else gives null
				// without reading further.
				if (ver == 0x74727565 || ver == 0x00010000) {
					int num_tables = readWord();
					readWord(); // searchRange
					readWord(); // entrySelector
					readWord(); // rangeShift
					// Each table directory entry is 16 bytes: tag, checksum, offset and length,
					// all big-endian dwords.
					for (int i = 0; i < num_tables; i++) {
						int tag = readDword();
						readDword(); // checksum
						int offset = readDword();
						int length = readDword();
						// 'name' table
						if (tag == 0x6E616D65) {
							byte[] table = new byte[length];
							m_file.seek(offset);
							read(table);
							// The name table starts with format, record count and string-storage
							// offset as words; records follow from byte 6, 12 bytes each.
							int count = getWord(table, 2);
							int string_offset = getWord(table, 4);
							for (int record = 0; record < count; record++) {
								/**
								 * Example: record 2 starts at 6 + 24 = 30, so its platform ID is
								 * at 30, name ID at 36, length at 38 and string offset at 40.
								 */
								int nameid_offset = 6 + (12 * record);
								int platformID = getWord(table, nameid_offset);
								int nameid_value = getWord(table, nameid_offset + 3 * 2);
								if (nameid_value == 4) {
									if (platformID == 1) { // Macintosh
										int name_length = getWord(table, nameid_offset + 4 * 2);
										int name_offset = getWord(table, nameid_offset + 5 * 2);
										// A record's string offset is relative to the string
										// storage, so the storage offset is added; the bounds
										// check skips records that would run past the table.
										name_offset += string_offset;
										if (name_offset >= 0 && name_offset + name_length <= table.length) {
											return new String(table, name_offset, name_length);
										}
									}
								}
							}
						}
					}
					return null;
				} else {
					return null;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (m_file != null) m_file.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

		/**
		 * Masked to 0..255 so multi-byte values are built unsigned.
		 */
		private int readByte() throws IOException {
			return m_file.read() & 0xFF;
		}

		/**
		 * Big-endian: bytes 0x12 then 0x34 give 0x1234.
		 */
		private int readWord() throws IOException {
			int b1 = readByte();
			int b2 = readByte();
			return b1 << 8 | b2;
		}

		private int readDword() throws IOException {
			int b1 = readByte();
			int b2 = readByte();
			int b3 = readByte();
			int b4 = readByte();
			return b1 << 24 | b2 << 16 | b3 << 8 | b4;
		}

		/**
		 * Throws if fewer bytes than the array length arrive, which getTtfFontName turns into a
		 * null result.
		 */
		private void read(byte[] array) throws IOException {
			if (m_file.read(array) != array.length)
				throw new IOException();
		}

		/**
		 * Same big-endian join as readWord, but read from an in-memory buffer.
		 */
		private int getWord(byte[] array, int offset) {
			int b1 = array[offset] & 0xFF;
			int b2 = array[offset + 1] & 0xFF;
			return b1 << 8 | b2;
		}
	}

	public static class FontManager {
		/**
		 * Maps each font file path under the three folders to its TrueType name. Files that yield
		 * no name are left out, and an empty result is returned as null rather than an empty map.
		 */
		public static HashMap<String, String> enumerateFonts() {
			final String fontdirs[] = { "/system/fonts", "/system/font", "/data/fonts" };
			HashMap<String, String> fonts = new HashMap<String, String>();
			TTFAnalyzer analyzer = new TTFAnalyzer();
			for (String fontdir : fontdirs) {
				File dir = new File(fontdir);
				if (dir.exists()) {
					File[] files = dir.listFiles();
					if (files != null) {
						for (File file : files) {
							String fontname = analyzer.getTtfFontName(file.getAbsolutePath());
							if (fontname != null) {
								fonts.put(file.getAbsolutePath(), fontname);
							}

						}
					}
				}
			}
			if (fonts.isEmpty()) {
				fonts = null;
			}
			return fonts;
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The XML must load first because every later step looks up preferences by key.
		addPreferencesFromResource(R.xml.preferences);
		handleAndroidVersion();
		handleFontList();
		addSpeechRateHandler();
		defaultIndex();
		addVisualTranslatorPreferences();
		addTranslatorColors();
		// Runs last so the text colour preference already has its listener and current colour
		// before a click opens it.
		checkShouldShowTextColor();

	}

	
	private void checkShouldShowTextColor(){
		Bundle arguments = getArguments();
		if(arguments != null){
			// The colour picker opens at once only when the caller passed showTextColorPreference
			// as true; a missing key reads as false.
			boolean showTextColorPreference = arguments.getBoolean("showTextColorPreference");
			if(showTextColorPreference){
				ChromaPreferenceCompat pref = (ChromaPreferenceCompat) findPreference("textColor");
				pref.performClick();
				
			}
		}
	}

	private void addTranslatorColors() {
		// The listeners only warn about poor contrast; they do not change or undo the chosen
		// colour themselves.
		OnColorSelectedListener listenerColor = new OnColorSelectedListener() {

			@Override
			public void onColorSelected(@ColorInt int newColor) {
				boolean selectForegroundNotBackground = true;
				if (!validateColorContrast(newColor, selectForegroundNotBackground)) {
					AlertManager.showAlert("Text color needs to have more contrast to background color.");
				}
			}
		};

		OnColorSelectedListener listenerBackgroundColor = new OnColorSelectedListener() {

			@Override
			public void onColorSelected(@ColorInt int newColor) {
				boolean selectForegroundNotBackground = false;
				if (!validateColorContrast(newColor, selectForegroundNotBackground)) {
					AlertManager.showAlert("Text color needs to have more contrast to background color.");
				}
			}
		};

		ChromaPreferenceCompat pref = (ChromaPreferenceCompat) findPreference("textColor");
		pref.setOnColorSelectedListener(listenerColor );
		// Default and shown colour come from TranslatorPreferences so the picker opens on the
		// colour in use.
		pref.setDefaultValue(TranslatorPreferences.getTextColor());
		pref.setColor(TranslatorPreferences.getTextColor());
		
		ChromaPreferenceCompat textBackgroundPref = (ChromaPreferenceCompat) findPreference("textBackgroundColor");
		textBackgroundPref.setDefaultValue(TranslatorPreferences.getTextBackgroundColor());
		textBackgroundPref.setColor(TranslatorPreferences.getTextBackgroundColor());
		textBackgroundPref.setOnColorSelectedListener(listenerBackgroundColor);
	}

	private void addVisualTranslatorPreferences() {
		Preference pref = findPreference("visualTranslator");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Starts the visual translator settings activity from the shared activity with
				// request code 0; returning true marks the click as handled.
				Intent i = new Intent();
				i.setClass(GfContextManager.getActivity(), PreferencesActivity.class);
				GfContextManager.getActivity().startActivityForResult(i, 0);
				return true;
			}
		});
	}

	private void defaultIndex() {
		Preference preference = findPreference("defaultTabIndex");
		int defaultIndex = TranslatorPreferences.getDefaultTabIndex();
		// An index beyond the title list falls back to the first title; for example, index 5 with
		// four titles shows titles[0].
		preference.setSummary(defaultIndex < ViewPagerAdapter.titles.length ? ViewPagerAdapter.titles[defaultIndex]
				: ViewPagerAdapter.titles[0]);
	}

	private void addSpeechRateHandler() {
		Preference lp = findPreference("speechRate");
		lp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens a speed seek bar; returning true stops the preference's own click
				// handling, so its list dialog does not open.
				GfTTSUtil.addVoiceSpeedSeekBarWorker(null);
				return true;
			}
		});
	}

	/**
	 * Process-wide cache filled once by loadFonts; index i of fontNames names the file at index i
	 * of fontPaths.
	 */
	private static String[] fontNames;
	private static String[] fontPaths;

	private void loadFonts() {
		// Scans only on the first call. If no fonts are found the arrays become empty, not null,
		// so later calls skip the scan too.
		if (fontNames == null) {
			ArrayList<String> fontPaths2 = new ArrayList<String>();
			ArrayList<String> fontNames2 = new ArrayList<String>();
			HashMap<String, String> fonts = FontManager.enumerateFonts();
	
			if (fonts != null) {
				// Both lists are filled in the same key-set pass, which keeps names and paths
				// aligned.
				for (String path : fonts.keySet()) {
					fontPaths2.add(path);
					fontNames2.add(fonts.get(path));
				}
			}
	
			fontNames = new String[fontNames2.size()];
			fontNames = fontNames2.toArray(fontNames);
	
			fontPaths = new String[fontPaths2.size()];
			fontPaths = fontPaths2.toArray(fontPaths);
		}
	}

	private void handleFontList() {
		loadFonts();

		// The empty default matches no path, so with no saved font the summary is null.
		String selectedFontPath = TranslatorPreferences.getString("fontName", "");
		String selectedFontName = getFontNameForPath(selectedFontPath);

		ListPreference lp = (ListPreference) findPreference("fontName");
		// The entries shown to the user are names; the stored value is the path.
		lp.setEntries(fontNames);
		lp.setEntryValues(fontPaths);
		lp.setValue(selectedFontPath);
		lp.setSummary(selectedFontName);
	}

	private String getFontNameForPath(String fontPath) {
		// Linear search; returns null when the path is not in the cached list.
		for (int i = 0; i < fontPaths.length; i++) {
			if (fontPaths[i].equals(fontPath)) {
				return fontNames[i];
			}
		}
		return null;
	}

	private void handleAndroidVersion() {
		// Removes the whole offline dictionary category when that feature is unsupported.
		if (!Utilities.isOfflineDictionarySupported()) {
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			PreferenceCategory category = (PreferenceCategory) findPreference("offline_dict_manager_category");
			preferenceScreen.removePreference(category);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listen for preference key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Summaries are refreshed on every resume, not only on creation.
		loadPreferences();
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so changes made while the
		// screen is paused are not handled by this fragment.
		super.onPause();
		// Stop listening for preference key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each branch copies the new value into TranslatorPreferences and then updates what
		// depends on it; keys not listed are ignored.
		if ("wotdNotificationEnabled".equals(key)) {
			boolean wotdEnabled = sharedPreferences.getBoolean("wotdNotificationEnabled", true);
			TranslatorPreferences.saveBoolean("wotdNotificationEnabled", wotdEnabled);

			if (Utilities.debug) {
				Utilities.log("##### Preferences: wotdEnabled = " + wotdEnabled + ", isWotdNotificationEnabled() = "
						+ isWotdNotificationEnabled());
			}

			// The word-of-the-day alarm follows the switch at once: started when enabled, stopped
			// when disabled.
			if (wotdEnabled) {
				AlarmService.startAlarm(GfContextManager.getActivity());
			} else {
				AlarmService.stopAlarm(GfContextManager.getActivity());
			}
		} else if ("wotdNotificationKeep".equals(key)) {
			boolean wotdKeep = sharedPreferences.getBoolean("wotdNotificationKeep", false);
			TranslatorPreferences.saveBoolean("wotdNotificationKeep", wotdKeep);
		} else if ("enterIsNewLine".equals(key)) {
			boolean enterIsNewLine = sharedPreferences.getBoolean("enterIsNewLine", false);
			TranslatorPreferences.saveBoolean("enterIsNewLine", enterIsNewLine);
		} else if ("fontName".equals(key)) {
			String fontPath = sharedPreferences.getString("fontName", "");
			TranslatorPreferences.saveString("fontName", fontPath);

			ListPreference lp = (ListPreference) findPreference("fontName");
			lp.setSummary(getFontNameForPath(fontPath));

			// The translator UI is rebuilt so the new font path takes effect.
			PagerRootFragment.getTranslatorFragment().buildUI();

		} else if ("fontSize".equals(key)) {

			String val = sharedPreferences.getString("fontSize", "14");
			// The list stores sizes as strings; for example, "16" is parsed to 16 and saved as an
			// int.
			int fontSize = Integer.valueOf(val);
			TranslatorPreferences.saveInt("fontSize", fontSize);

			updateFontSize();

			// Fonts are updated in place only while the translator tab shows; buildUI below runs
			// in every case.
			if (MainActivity.getCurrentFragmentIndex() == PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR) {
				PagerRootFragment.getTranslatorFragment().updateFonts();
			}
			
			ListPreference lp = (ListPreference) findPreference("fontSize");
			// Overwrites the entry label set by updateFontSize with the bare number.
			lp.setSummary("" + fontSize);
			
			PagerRootFragment.getTranslatorFragment().buildUI();


		} else if ("useDynamicLayout".equals(key)) {
			boolean useDynamicLayout = sharedPreferences.getBoolean("useDynamicLayout", true);
			TranslatorPreferences.useDynamicLayout(useDynamicLayout);
			// The fragment view is set up for the new layout before its content is built.
			PagerRootFragment.getTranslatorFragment().setupTranslatorFragmentView();
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("textColor".equals(key)) {
			int textColor = sharedPreferences.getInt("textColor", Color.BLACK);
			TranslatorPreferences.setTextColor(textColor);
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("textBackgroundColor".equals(key)) {
			int textBackgroundColor = sharedPreferences.getInt("textBackgroundColor", Color.WHITE);
			TranslatorPreferences.setTextBackgroundColor(textBackgroundColor);
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if("defaultTabIndex".equals(key)){
			String activeTabIndexString = sharedPreferences.getString("defaultTabIndex", "0");
			// The list value is a string; it is parsed and saved, then defaultIndex refreshes the
			// summary.
			int activeTabIndex = Integer.parseInt(activeTabIndexString);
			TranslatorPreferences.setDefaultTabIndex(activeTabIndex);
			
			defaultIndex();
		} else if ("appLanguage".equals(key)) {
			String appLanguage = sharedPreferences.getString("appLanguage", "English");
			TranslatorPreferences.saveString("appLanguage", appLanguage);

			updateAppLanguage();
			PagerRootFragment.getTranslatorFragment().buildUI();
		} else if ("speechRate".equals(key)) {
			 float val = sharedPreferences.getFloat("speechRate", 0.9F);
			 // Stored as a fraction of normal speed, so 90 becomes 0.9, while the summary shows
			 // the raw value.
			 TranslatorPreferences.setPlaybackSpeed(val/100);
			 
			 ListPreference lp = (ListPreference) findPreference("speechRate");
			 lp.setSummary("Voice speed (100 is normal), current - " + val);
		}

	}

	private boolean validateColorContrast(@ColorInt int newColor, boolean selectForegroundNotBackground) {
		@ColorInt int otherColor;
		// true means newColor is the text colour, so it is compared with the saved background
		// colour; false compares a new background colour with the saved text colour.
		if(!selectForegroundNotBackground){
			otherColor = TranslatorPreferences.getTextColor();
		} else{
			otherColor = TranslatorPreferences.getTextBackgroundColor(); 
		}
		boolean compatible = Luminance.compatible(newColor, otherColor);
		if(Utilities.debug){
			System.err.println("### Preferences: validateColorContrast: newColor = " + newColor + ", otherColor = " + otherColor + ", isCompatible = " + compatible);
		}
		return compatible;
	}

	static public boolean isWotdNotificationEnabled() {
		return TranslatorPreferences.getBoolean("wotdNotificationEnabled", true);
	}

	static public boolean isWotdNotificationKeep() {
		return TranslatorPreferences.getBoolean("wotdNotificationKeep", false);
	}

	static public boolean isEnterNewLine() {
		return TranslatorPreferences.getBoolean("enterIsNewLine", false);
	}

	/**
	 * Always true; no setting backs it.
	 */
	static public boolean isListenTextEnabled() {
		return true;
	}

	public void updateAppLanguage() {
		ListPreference listPreference = (ListPreference) findPreference("appLanguage");
		// With no saved language, the summary falls back to the display name of the device
		// locale's language.
		String language = TranslatorPreferences.getString("appLanguage", null);
		if (language == null) {
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			language = conf.locale.getDisplayLanguage();
		}

		listPreference.setSummary(language);
	}

	private void loadPreferences() {
		updateAppLanguage();
		updateFontSize();
	}

	private void updateFontSize() {
		ListPreference listPreference = (ListPreference) findPreference("fontSize");
		// getEntry gives the label for the current value, or null when the value matches no entry.
		CharSequence entry = listPreference.getEntry();
		listPreference.setSummary(entry);
	}

}
