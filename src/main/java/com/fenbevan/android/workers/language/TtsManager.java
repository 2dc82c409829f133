/*
 * Checks whether a language code has text-to-speech and whether it is written right to left, by
 * searching fixed space-separated code lists.
 */
package com.fenbevan.android.workers.language;

import com.fenbevan.android.workers.utils.Utilities;

public class TtsManager {
	
	private static final String rToLLanguages = "yi ar iw ur fa";
	private static final String ttsLanguages = "af ar bs ca cs cy da de el en en eo es fi fr hi hr ht hu hy id is it ja ja-hiragana ja-katakana ja-romaji ko la lv mk nl no pl pt ro ru sk sq sr sv sw ta th tr vi zh zh-CN zh-pinyin zh-TW ";

	public static boolean isTTS(String lang) {
   		// Appending a space makes only whole codes match: "ja" finds "ja " in the list, but a
   		// prefix such as "j" followed by a space does not.
   		boolean isTts = ttsLanguages.contains(lang + " ");
		if (Utilities.debug) {
    		Utilities.log("##### TtsManager: isTTS: lang = " + lang + ", isTts = " + isTts);
    	}
		return isTts;
	}

	public static boolean isRToLLanguage(String lang) {
   		boolean isRToL = rToLLanguages.contains(lang);
		if (Utilities.debug) {
    		Utilities.log("##### TtsManager: isRToLLanguage: lang = " + lang + ", isRToL = " + isRToL);
    	}
		return isRToL;
	}
}
