/*
 * Builds the phone app's main screen and routes between its tabs. onCreate registers the activity
 * with GfContextManager, sets up the spinners, the overflow menu and the ViewPager, and picks the
 * start tab through WordOfTheDay.shouldShow. After that it sets up ads and the daily alarm. Every
 * tab switch, whether from a swipe or from activateTab, ends in onTabShown, which refreshes the
 * tab's fragment. Shared text, speech results and notification taps are routed to the translator
 * or word-of-the-day tab. Static fields let other classes read and change the current state.
 */
package com.fenbevan.android.translator;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.material.ViewPagerAdapter;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.ads.AdmobNative;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.RunOnce;
import com.fenbevan.android.translator.util.SMSHelper;
import com.fenbevan.android.translator.view.TranslatorStaticFragment;
import com.fenbevan.android.translator.view.Tutorial;
import com.fenbevan.android.wear.TranslatorWearableListenerService;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.List;

/**
 * The phone app's screen: the language bar, one pager tab per feature and the ad frames.
 */
public class MainActivity extends GfComponentCallback {
    /**
     * onActivityResult uses this code to recognise the speech recognizer's answer.
     */
    public static final int SPEECH_REQUEST_CODE = 1234;
    /**
     * Each menu item's id is its index in this array, so the switch in showContextMenu depends on
     * this order. The last item and any unknown id go to the paid-app upgrade.
     */
    private static final String[] MENU_ITEMS = {"Preferences", "Tutorial", "Contact us", "Refer friends",
            "Translate SMS", "Remove ads"};

    /** Set by App.onCreate; the fragments log the time their UI took from it. */
    public static long startupTime;
    /** Text shared from another app, translated when the translator tab resumes. */
    public static String receivedText;
    /**
     * True between onResume and onPause.
     */
    public static boolean AppInForeground = false;

    /**
     * Static so the static tab methods can reach it. It is null before the first onCreate:
     * getCurrentFragmentIndex handles that, while activateTab needs onCreate to have run first.
     */
    private static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout and the spinners are set up. onResume registers it again
        // after the activity returns.
        GfContextManager.setActivity(this);
        setContentView(R.layout.activity_main);
        LanguagePickerActivity.setupSpinners();
        findViewById(R.id.context_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(v);
            }
        });
        readReceivedText(getIntent());

        viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Every tab stays alive, so a tab's content fragment has its view whenever it is shown.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabShown(position);
            }
        });
        // Of the tabs for which shouldShow is true, the last one wins. When none is true, the app
        // starts on tab 0.
        int startTab = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (WordOfTheDay.shouldShow(i)) {
                startTab = i;
            }
        }
        activateTab(startTab);

        RunOnce.runOnce();
        AdHandler.setupAds();
        AdmobNative.showNativeAd();
        if (Preferences.isWotdNotificationEnabled()) {
            AlarmService.startAlarm(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        readReceivedText(intent);
        // A shared text is routed to the translator before any notification check.
        if (!Utilities.isEmpty(receivedText)) {
            showTranslator();
        } else if (WordOfTheDay.isFromNotification(intent)) {
            showWotd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GfContextManager.setActivity(this);
        AppInForeground = true;
        TranslatorWearableListenerService.processRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppInForeground = false;
    }

    private static void readReceivedText(Intent intent) {
        // Only plain-text shares are read. Any other intent leaves receivedText as it was.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            receivedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
    }

    /** Speech input: the best match becomes the source text, is translated and then spoken. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer's results are ordered best first, so index 0 is the top match. An
            // empty or missing list does nothing.
            if (results != null && !results.isEmpty()) {
                TranslatorStaticFragment translator = PagerRootFragment.getTranslatorFragment();
                translator.setSourceText(results.get(0));
                translator._fromVoice = true;
                translator.performTranslation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so PermissionsManager sees every permission result this activity
        // receives.
        PermissionsManager.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showContextMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            popup.getMenu().add(0, i, i, MENU_ITEMS[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        PagerRootFragment.showPreferences();
                        break;
                    case 1:
                        Tutorial.start();
                        break;
                    case 2:
                        Utilities.contactUs();
                        break;
                    case 3:
                        Utilities.referFriends();
                        break;
                    case 4:
                        SMSHelper.getSMS();
                        break;
                    default:
                        BillingHelper.getPaidApp(true, true);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    public static int getCurrentFragmentIndex() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public static void activateTab(int index) {
        // ViewPager does not fire onPageSelected when the page is already current, so in that case
        // the refresh is called directly. Otherwise the listener added in onCreate calls
        // onTabShown.
        if (viewPager.getCurrentItem() == index) {
            onTabShown(index);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Tabs without languages hide the language bar. A content fragment builds its view in
     * onHiddenChanged(false); one whose view doesn't exist yet does so from its onViewCreated,
     * through WordOfTheDay.shouldShow.
     */
    private static void onTabShown(int index) {
        // Tabs with an index above the phrasebook's hide the language spinners.
        if (index > PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK) {
            LanguagePickerActivity.hideSpinners();
        }
        Fragment content = PagerRootFragment.getFragment(index);
        // A tab is recorded with setTabShown and refreshed only when its fragment already has a
        // view.
        if (content.getView() != null) {
            WordOfTheDay.setTabShown(index);
            content.onHiddenChanged(false);
        }
    }

    public static void showTranslator() {
        activateTab(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR);
    }

    public static void showWotd() {
        activateTab(PagerRootFragment.FRAGMENT_INDEX_WOTD);
    }

    public static void showPhrasebook() {
        activateTab(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK);
    }

    public static void showFlashcards() {
        activateTab(PagerRootFragment.FRAGMENT_INDEX_FLASHCARDS);
    }

    public static void showDictionary() {
        activateTab(PagerRootFragment.FRAGMENT_INDEX_DICTIONARY);
    }
}
