/*
 * Runs a two-stage onboarding walkthrough over the translator screen using the tourguide library.
 * start switches to the translator page if needed and shows a first guide that asks the user to
 * type text and tap. Its click listener checks that text and a translation exist, then
 * goToNextStep hides the keyboard and replaces that guide with a chained sequence of button
 * tooltips. The chain advances on taps of one shared overlay, counted in stepCounter, and ends by
 * restoring ads and closing the pre-translation actions. Everything lives in static fields, so
 * only one walkthrough can be in progress, and isInTutorial flags it for other code.
 */
package com.fenbevan.android.translator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.TtsManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class Tutorial {
    private static ChainTourGuide buttonsTourGuideHandler;
    private static Sequence.SequenceBuilder buttonsTourGuideSequenceBuilder;
    /**
     * Snapshot of guidesList taken at the end of createButtonGuides; its length is the step bound
     * checked by the overlay listener.
     */
    private static ChainTourGuide[] guidesArray;
    private static TourGuide sourceEditTourGuide;
    /**
     * Set when the first guide appears and cleared only when the last button step is dismissed.
     */
    static boolean isInTutorial = false;
    /**
     * Initial capacity 15; the list grows as needed, reaching 17 entries when both languages
     * support speech.
     */
    private static List<ChainTourGuide> guidesList = new ArrayList<>(15);
    /**
     * Reset to 1 when the button chain starts and raised on every overlay tap.
     */
    private static int stepCounter = -1;
    /**
     * One Pointer instance shared by every button guide.
     */
    private static final Pointer pointer = new Pointer();
    /**
     * Built once by setupListener while null and then reused by all button guides in later runs.
     */
    private static Overlay overlay = null;
    private static Sequence sequence = null;

    public static void start() {
        AnalyticsManager.logEvent("tutorial");
        int delayTimer = 1;
        // When another page is showing, guide creation waits 300 ms after switching to the
        // translator so the page has time to appear; otherwise a 1 ms delay is used.
        if (MainActivity.getCurrentFragmentIndex() != PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR) {
            MainActivity.showTranslator();
            delayTimer = 300;
        }
        final int finalDelayTimer = delayTimer;
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On non-pro builds, ads are turned off for the walkthrough and set up
                        // again when the button chain finishes.
                        if (!TranslatorPreferences.isProVersion) AdHandler.disableAds();
                        setup();
                        showSourceEditTextMessage();
                    }
                }, finalDelayTimer);
            }
        });
    }

    /**
     * Must run before showSourceEditTextMessage, which plays the sourceEditTourGuide built here;
     * setupListener also prepares the overlay that the button guides attach later.
     */
    private static void setup() {
        setupSourceEdit();
        setupAnimations();
        setupListener();
    }

    private static void setupButtonsGuide() {
        createButtonGuides();
        // Guides advance through the overlay's click listener rather than by clicking the target,
        // and no default pointer is set because each guide already carries the shared pointer.
        buttonsTourGuideSequenceBuilder = new Sequence.SequenceBuilder().add(guidesArray)
                .setDefaultPointer(null)
                .setContinueMethod(Sequence.ContinueMethod.OverlayListener);
    }

    private static void setupListener() {
        if (overlay == null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example with 15 guides: the counter starts at 1, taps 1 to 14 raise
                    // it to 2 through 15 and call next, and the 15th tap makes it 16, which
                    // exceeds the length and ends the tutorial.
                    stepCounter++;
                    if (stepCounter > guidesArray.length) {
                        isInTutorial = false;
                        AdHandler.setupAds();
                        buttonsTourGuideHandler.cleanUp();
                        PagerRootFragment.getTranslatorFragment().preTranslationActions.close(true);
                    } else buttonsTourGuideHandler.next();
                }
            };
            // Color.parseColor reads an ARGB string, so this backdrop is partly transparent.
            overlay = new Overlay()
                    .setBackgroundColor(Color.parseColor("#A0151515"))
                    .setOnClickListener(listener);
        }
    }

    private static void setupAnimations() {
    }

    private static void showButtonGuide() {
        // Starts at 1 because the first guide plays immediately.
        stepCounter = 1;
        buttonsTourGuideHandler = ChainTourGuide.init(GfContextManager.getActivity());
        sequence = buttonsTourGuideSequenceBuilder.build();
        buttonsTourGuideHandler.playInSequence(sequence);
    }

    /**
     * Has three outcomes. Empty source text shows a toast and stays on this step. Text without a
     * translation starts a translation and asks for another tap. When both are present, it opens
     * the pre-translation actions and returns true so the button chain can start.
     */
    private static boolean validateUI() {
        boolean isValid = false;
        if (Utilities.isEmpty(PagerRootFragment.getTranslatorFragment()._sourceEditText.getText().toString())) {
            ToastManager.showToast("Please enter text to continue tutorial");
        } else {
            // Colour 0 is fully transparent, so the red pointer disappears once text has been
            // entered.
            sourceEditTourGuide.mPointer.setColor(0);
            if (Utilities.isEmpty(PagerRootFragment.getTranslatorFragment()._translatedEditText.getText()
                    .toString())) {
                ToastManager.showToast("Please tap again to continue...");
                PagerRootFragment.getTranslatorFragment().performTranslation();
            } else {
                PagerRootFragment.getTranslatorFragment().preTranslationActions.open(true);
                isValid = true;
            }
        }
        return isValid;
    }

    private static void createButtonGuides() {
        // Cleared first so a repeated run does not accumulate guides from an earlier walkthrough.
        guidesList.clear();

        String title = "Translate";
        String description = "Let's go over the translator screen. After entering text to translate, tap this " +
                "button to perform the translation.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonTranslate);

        // Speech-button guides are added only when TtsManager reports support for that language,
        // so the chain holds between 15 and 17 guides.
        if (TtsManager.isTTS(PagerRootFragment.getTranslatorFragment().entry.getLangFrom())) {
            title = "Listen Source Text";
            description = "Listen to the input text.\nLong press to slow down the speech.\nTap here to continue.";
            createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonListenSource);
        }

        title = "Copy source";
        description = "Copy source text to clipboard.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonCopyFrom);

        title = "Clear Text";
        description = "Clear text to start new translation.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonClearText);

        if (TtsManager.isTTS(PagerRootFragment.getTranslatorFragment().entry.getLangTo())) {
            title = "Listen Translation";
            description = "Listen to the translated text. Note that not all languages support text to voice.\nTap " +
                    "here to continue.";
            createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonListenTranslation);
        }

        title = "Share Translation";
        description = "Send/share translation with other apps, or to copy. \nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().shareButton);

        title = "Copy translation";
        description = "Copy translated text to clipboard.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().buttonCopyTo);

        title = "Add to Favorites";
        description = "Save a translation for future. You can access all your favorites using the Favorites " +
                "button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().addToFavoritesButton);

        title = "Visual Translator";
        description = "Perform translation via camera!\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().ocrButton);

        title = "Paste text";
        description = "Perform translation by pasting text from clipboard!\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().pasteButton);

        title = "Mic";
        description = "Speak text to translate.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().speakButton);


        title = "Favorites";
        description = "Access your favorites any time using this button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().favoritesButton);

        title = "History";
        description = "Access your translation history using this button.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment().historyButton);

        title = "Tap";
        description = "You can also tap on any word to listen to just that word.\nTap here to continue.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment()._translatedEditText);

        title = "Set Language";
        description = "You can change the language for translation. You can switch between source and destination" +
                " languages using the two-arrows button.\nTap here to continue. ";
        // The language spinner is a static view on LanguagePickerActivity, and its tooltip is
        // placed below it instead of the default top.
        ChainTourGuide languageGuide = createButtonGuide(title, description, LanguagePickerActivity.leftLanguageSpinner);
        languageGuide.mToolTip.setGravity(Gravity.BOTTOM);

        title = "Menu";
        description = "Use the menu to open 'Preferences' to customize the translator. Also, to contact us!\nTap here to " +
                "continue. ";
        View menu = GfContextManager.getActivity().findViewById(R.id.context_menu);
        createButtonGuide(title, description, menu).mToolTip.setGravity(Gravity.BOTTOM);

        title = "Thank you!";
        description = "We hope you enjoy using the app.\nYou can always reach out to us via 'Contact us' in top " +
                "right menu.";
        createButtonGuide(title, description, PagerRootFragment.getTranslatorFragment()._translatedEditText);

        // The order in guidesArray is the order in which the steps are shown.
        guidesArray = guidesList.toArray(new ChainTourGuide[guidesList.size()]);
    }

    /**
     * Returns null and adds nothing when the view is null, so a missing button is skipped. Every
     * created guide shares the pointer and overlay, and playLater defers display until the
     * sequence reaches it.
     */
    private static ChainTourGuide createButtonGuide(String title, String description, View view) {
        ChainTourGuide guide;
        if (view == null) {
            guide = null;
        } else {
            guide = ChainTourGuide.init(GfContextManager.getActivity())
                    .with(TourGuide.Technique.Click);
            guide.setPointer(pointer);
            guide.setToolTip(new ToolTip().setTitle(title).setDescription(description).setGravity(Gravity.TOP));
            guide.setOverlay(overlay);
            guide.playLater(view);
            guidesList.add(guide);
        }
        return guide;
    }

    private static void showSourceEditTextMessage() {
        isInTutorial = true;
        // Requires setup to have built sourceEditTourGuide first.
        sourceEditTourGuide.playOn(PagerRootFragment.getTranslatorFragment()._sourceEditText);
    }

    private static void setupSourceEdit() {
        String description = "To begin, tap the red dot to bring up the keyboard, and type few words.\nThen, press " +
                "the Go/Enter key on the keyboard.\nTap here to continue.";
        sourceEditTourGuide = TourGuide.init(GfContextManager.getActivity()).with(TourGuide.Technique.Click)
                .setPointer(new Pointer().setColor(Color.RED).setGravity(Gravity.LEFT));

        // The tooltip and the overlay both use this listener, so a tap on either validates and
        // advances, or shows a prompt.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateUI()) {
                    goToNextStep();
                }
            }
        };
        sourceEditTourGuide.setToolTip(new ToolTip().setTitle("Welcome!")
                .setDescription(description).setOnClickListener(listener));
        sourceEditTourGuide.setOverlay(new Overlay()
                .setOnClickListener(listener).setBackgroundColor(Color.parseColor("#A0101010")));
    }

    private static void goToNextStep() {
        int delayTimer = 1;
        // If the keyboard is open, it is hidden and the chain waits 100 ms; otherwise it waits 1
        // ms.
        if (KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
            delayTimer = 100;
            hideKeyboard();
        }
        final int finalDelayTimer = delayTimer;
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first guide, with its own overlay, is removed before the button
                        // guides are created and played.
                        sourceEditTourGuide.cleanUp();
                        setupButtonsGuide();
                        showButtonGuide();
                    }
                }, finalDelayTimer);
            }
        });
    }

    private static void hideKeyboard() {
        // Check if no view has focus:
        View view = GfContextManager.getActivity().getCurrentFocus();
        // Hiding needs the focused view's window token; with nothing focused, nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) GfContextManager.getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
