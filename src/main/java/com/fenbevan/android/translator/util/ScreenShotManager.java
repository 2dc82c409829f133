/*
 * Drives an automated capture run that walks the app through each sample language and feature and
 * saves a PNG for each. main waits ten seconds and then runs setup, which checks preconditions,
 * loads the language tables and requests storage permission, before starting at the first
 * language. Progress lives in static fields: currentLangIndex picks the language and currentIndex
 * picks the feature. Each feature method sets currentFeature, switches the screen and calls
 * storeScreenshot. Its delayed task captures the screen and then advances to the next feature or
 * language through the shared handler.
 */
package com.fenbevan.android.translator.util;

import android.os.Environment;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("unused")
public class ScreenShotManager {


    /**
     * English source text shown on the translator screen for every language; the entries in
     * languageMap are translations of this sentence.
     */
    private static final String SAMPLE_ENGLISH_SENTENCE = "This translator is easy to use and makes me happy.";

    /**
     * Maps a language long name to its translated sample. Insertion order is kept, so languageList
     * and the capture order follow the put calls in loadLanguageList.
     */
    private static final LinkedHashMap<String, String> languageMap = new LinkedHashMap<>();
    /**
     * Romanized sample text, only for some languages. A language absent here yields null for the
     * entry's romanized field.
     */
    private static final LinkedHashMap<String, String> languageRomMap = new LinkedHashMap<>();

    /**
     * Snapshot of languageMap's keys, indexed by currentLangIndex.
     */
    private static List<String> languageList = new ArrayList<>();

    // Used as file name prefix; must be set before running
    private static String deviceForm = "";

    /**
     * Long name of the language being captured. It is used in the file name and can be rewritten
     * by screenshotWotD.
     */
    private static String currentLangLongName = null;
    private static String currentFeature = null;
    private static int currentLangIndex = 0;
    private static int currentIndex = 0;
    /**
     * Number of feature steps per language: currentIndex runs 0 to 4 before the next language
     * starts.
     */
    private static int MAX_INDEXES = 5;


    /**
     * Entry point for a capture run. The ten-second delay comes before setup. performSetup throws
     * an Error if deviceForm is empty or the build is not pro, which stops the run before any
     * language starts.
     */
    public static void main() {

        Utilities.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performSetup();
                currentLangIndex = 0;
                takeScreenshotsForAllLangs();
            }
        }, 10000L);
    }

    /**
     * Starts the feature sequence for the language at currentLangIndex, resetting currentIndex to
     * 0, the translator step.
     */
    private static void takeScreenshotsForAllLangs() {
        currentLangLongName = languageList.get(currentLangIndex);
        currentIndex = 0;
        takeScreenshots();
    }

    /**
     * Shortens the text box to two lines through a shared constant and fills the language tables,
     * then asks for storage permission. Both granted paths create the screenshots directory on
     * external storage. mkdirs returns false when the directory already exists, so only exists()
     * decides whether to throw an Error.
     */
    private static void performSetup() {

        if (Utilities.isEmpty(deviceForm))
            throw new Error("set up deviceForm type");

        if (!TranslatorPreferences.isProVersion)
            throw new Error("Runs only on pro version");
        Constants.TEXT_EDIT_MAX_LINES = 2;
        // Load languages list
        loadLanguageList();

        PermissionsManager.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                "Needs storage permission to work.", new PermissionsManager.PermissionsCallback() {
                    @Override
                    public void onPermissionDenied(boolean permanentlyDenied) {
                        if (Utilities.debug)
                            Utilities.log("##### TranslatorFragment: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
                    }

                    @Override
                    public void onPermissionGranted() {
                        if (Utilities.debug)
                            Utilities.log("##### TranslatorFragment: onPermissionGranted");
                        File file = new File(Environment.getExternalStorageDirectory(), "screenshots");
                        boolean success = file.mkdirs();
                        System.err.println("### ScreenshotManager: performSetup: file = " + file + ", exists = " + file.exists() + ", createdSuccessfully = " + success);
                        if (!file.exists())
                            throw new Error("Could not create directory for storing screenshots");

                    }

                    @Override
                    public void hasPermissions() {
                        if (Utilities.debug)
                            Utilities.log("##### TranslatorFragment: hasPermissions");
                        File file = new File(Environment.getExternalStorageDirectory(), "screenshots");
                        boolean success = file.mkdirs();
                        System.err.println("### ScreenshotManager: performSetup: file = " + file + ", exists = " + file.exists() + ", createdSuccessfully = " + success);
                        if (!file.exists())
                            throw new Error("Could not create directory for storing screenshots");
                    }
                });
    }

    private static void loadLanguageList() {


        languageMap.clear();
        languageMap.put("Arabic", "هذه الترجمة هي سهلة الاستخدام ويجعلني سعيدا.");
        languageMap.put("Chinese Simple", "这译者是易于使用，让我很开心。");
        languageMap.put("Dutch", "Deze vertaler is eenvoudig te gebruiken en maakt me gelukkig.");
        languageMap.put("Filipino", "Ang tagasalin na ito ay madaling gamitin at gumagawa ako masaya.");
        languageMap.put("French", "Ce traducteur est facile à utiliser et qui me rend heureux.");
        languageMap.put("German", "Dieser Übersetzer ist einfach zu bedienen und macht mich glücklich.");
        languageMap.put("Hebrew", "מתרגם קל לשימוש משמח אותי.");
        languageMap.put("Hindi", "अनुवादक उपयोग करने के लिए आसान है और मुझे खुश करता है।");
        languageMap.put("Indonesian", "Penerjemah ini mudah digunakan dan membuat saya senang.");
        languageMap.put("Italian", "Questo traduttore è facile da usare e mi rende felice.");
        languageMap.put("Japanese", "このトランスレータは使いやすいですし、私を幸せにします。");
        languageMap.put("Korean", "이 변환기는 사용이 편리하고 나를 행복하게합니다.");
        languageMap.put("Portuguese", "Este conversor é fácil de usar e me faz feliz.");
        languageMap.put("Russian", "Этот переводчик является простым в использовании и делает меня счастливым.");
        languageMap.put("Spanish", "Este traductor es fácil de usar y me hace feliz.");
        languageMap.put("Thai", "แปลนี่คือใช้งานง่ายและทำให้ฉันมีความสุข");
        languageMap.put("Turkish", "Bu çevirmen kullanımı kolaydır ve beni mutlu ediyor.");
        languageMap.put("Ukrainian", "Цей перекладач є простим у використанні і робить мене щасливим.");
        languageMap.put("Vietnamese", "Trình dịch này là dễ sử dụng và làm cho tôi hạnh phúc.");

        // Taken after languageMap is filled, so the list holds its 19 names in insertion order.
        languageList = new ArrayList<>(languageMap.keySet());

        languageRomMap.clear();
        languageRomMap.put("Arabic", "hdhih alttarjamat hi sahlat alaistikhdam yajealni saeida.");
        languageRomMap.put("Chinese Simple", "Zhè yì zhě shì yìyú shǐyòng, ràng wǒ hěn kāixīn.");
        languageRomMap.put("Hindi", "anuvaadak upayog karane ke lie aasaan hai aur mujhe khush karata hai.");
        languageRomMap.put("Japanese", "Kono toransurēta wa tsukai yasuidesushi, watashi o shiawaseni shimasu.");
        languageRomMap.put("Korean", "i byeonhwangineun sayong-i pyeonlihago naleul haengboghagehabnida.");
        languageRomMap.put("Russian", "Etot perevodchik yavlyayetsya prostym v ispol'zovanii i delayet menya schastlivym.");
        languageRomMap.put("Thai", "P\u00e6l n\u012b\u0300 kh\u1ee5\u0304x ch\u0131\u0302 ng\u0101n ng\u0300\u0101y l\u00e6a th\u1ea3h\u0304\u0131\u0302 c\u0304h\u1ea1n m\u012b khw\u0101m s\u0304uk\u0304h");
        languageRomMap.put("Ukrainian", "Tsey perekladach ye prostym u vykorystanni i robyt\u02b9 mene shchaslyvym.");


    }

    /**
     * Dispatches on currentIndex to a feature step. Each step ends in storeScreenshot, which
     * increments currentIndex and calls back here.
     */
    private static void takeScreenshots() {
        switch (currentIndex) {
            case 0:
                screenshotTranslator();
                break;
            case 1:
                screenshotWotD();
                break;
            case 2:
                screenshotPhrasebook();
                break;
            case 3:
                screenshotFlashcards();
                break;
            case 4:
                screenshotOfflineDictionary();
                break;
            case 5:
                screenshotWidget();
                break;
        }
    }

    // translator
    private static void screenshotTranslator() {
        currentFeature = "translator";
        MainActivity.showTranslator();
        // A history entry lets the translator screen show the English sentence with the prepared
        // translation, as if it were picked from history.
        Entry entry = new Entry();
        entry.setFromText(SAMPLE_ENGLISH_SENTENCE);
        entry.setLangFrom("en");
        entry.setLangFromLong("English");
        entry.TranslatedText = languageMap.get(currentLangLongName);
        entry.RomanizedToText = languageRomMap.get(currentLangLongName);
        // The language code is looked up from the long name through TranslationLanguageManager.
        entry.setLangTo(TranslationLanguageManager.getLangName(currentLangLongName));
        entry.setLangToLong(currentLangLongName);
        PagerRootFragment.getTranslatorFragment().handleHistorySelection(entry);
        // Posting the fragment's update runnable refreshes the displayed translation after the
        // history selection.
        Utilities.handler.post(PagerRootFragment.getTranslatorFragment().updateTranslationRunnable);
        storeScreenshot(false);
    }

    // wotd
    private static void screenshotWotD() {
        currentFeature = "wotd";
        // "Chinese Simple" becomes "Chinese" for the word-of-the-day lookup. The change stays in
        // currentLangLongName, so the later steps and file names for that language also use
        // "Chinese" until takeScreenshotsForAllLangs reads the next name.
        if (currentLangLongName.startsWith("Chinese"))
            currentLangLongName = "Chinese";
        // If the language has no word-of-the-day entry, the screen is not switched and isEmpty
        // stays true, so storeScreenshot advances without capturing.
        boolean isEmpty = true;

        if (!Utilities.isEmpty(WordManager.wotdLanguages.get(currentLangLongName))) {
            PagerRootFragment.getWotdFragment().handleLanguageChange(0, currentLangLongName);
            MainActivity.showWotd();
            isEmpty = false;

        }
        storeScreenshot(isEmpty);
    }

    // phrasebook
    private static void screenshotPhrasebook() {
        currentFeature = "phrasebook";
        MainActivity.showPhrasebook();
        // The phrasebook screen is shown first, and then its language is set with index 0.
        PagerRootFragment.getPhrasebookFragment().handleLanguageChange(0, currentLangLongName);

        storeScreenshot(false);

    }

    // flashcards
    private static void screenshotFlashcards() {
        currentFeature = "flashcards";
        MainActivity.showFlashcards();
        storeScreenshot(false);

    }

    // offline dict
    private static void screenshotOfflineDictionary() {
        currentFeature = "dict";
        MainActivity.showDictionary();
        storeScreenshot(false);

    }

    // widget demo video
    private static void screenshotWidget() {

    }


    /**
     * Builds the path from deviceForm, language and feature: for example, tablet, French and
     * translator give /screenshots/tablet_French_translator.png. The 500 ms delay comes before the
     * capture, which is skipped when requested.
     */
    private static void storeScreenshot(final boolean skipScreenshot) {
        final String fileName = "/screenshots/" + deviceForm + "_" + currentLangLongName + "_" + currentFeature + ".png";
        // After a short delay, capture the screen and move on to the next feature or language
        Utilities.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!skipScreenshot) {
                    File file = Utilities.takeScreenshot(fileName);
                    System.err.println("### ScreenshotManager: storeScreenshot: file = " + file);
                }
                currentIndex++;
                // After the fifth step, the run moves to the next language. After the last of the
                // 19 languages nothing more is posted, so the run ends after 95 steps.
                if (currentIndex < MAX_INDEXES) {
                    takeScreenshots();
                } else {
                    currentLangIndex++;
                    if (currentLangIndex < languageMap.size())
                        takeScreenshotsForAllLangs();
                }

            }
        }, 500L);
    }


}
