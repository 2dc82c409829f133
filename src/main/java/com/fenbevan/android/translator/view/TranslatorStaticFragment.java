/*
 * Runs the translator page, where the user enters source text by typing, pasting, voice or OCR and
 * sees the translation, with optional romanization, beside listen, copy, share and favorite
 * actions. The view is inflated once and cached, and buildUI wires the widgets lazily on the first
 * onHiddenChanged that finds a view, guarded by isInitDone. Each edit arms SourceTextWatcher,
 * whose timer calls performTranslation after a pause; that method skips repeats and history loads,
 * then hands a new Entry to TranslatorManager with the static translationCallback. Results go to
 * the fragment that PagerRootFragment returns, through updateTranslation and
 * updateTranslationRunnable. Those render the result and, once the keyboard is hidden, run the
 * language-mismatch and typo checks and record history.
 */
package com.fenbevan.android.translator.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.ClickableWords;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.translator.util.AlertManager;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.SharingUtilities;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.SpeechRecognitionManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.language.TtsManager;
import com.fenbevan.android.workers.translator.TranslationCallback;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.tts.Media;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.Locale;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Views are looked up in the setup methods called by buildUI, so most view fields stay null until
 * the first onHiddenChanged that finds a view. Methods that touch them, such as
 * resetTranslationUIElements, assume buildUI has run.
 */
public class TranslatorStaticFragment extends Fragment {

    /**
     * Static, so it outlives a single fragment instance. handleHistorySelection sets it, and it is
     * cleared by whichever comes first: the watcher tick or a performTranslation call that gets
     * past the repeat check. While it is set, one translation request is dropped.
     */
    static boolean isHistorySelection = false;

    /**
     * Markup around a typo suggestion, which is shown as HTML in the dialog;
     * replaceTypoTranslation removes both markers before the suggestion becomes source text.
     */
    private static final String B_I = "<b><i>";
    private static final String B_I_END = "</i></b>";
    /**
     * Put into an empty source box only while it is measured, so getLineCount reflects real text
     * layout. setSourceTextViewSize removes it again before returning.
     */
    private static final String DUMMY_TEXT = "__";
    /**
     * Upper limit on the lines the source box is sized to; for example, text wrapping to 12 lines
     * gets a box of 7 line heights and scrolls inside it.
     */
    private static final int maxSourceLineCount = 7;
    private static int firstTime = 0;
    /**
     * Captured once from the layout hint and kept static, so each language update rebuilds the
     * hint from it. A hint of "Enter text" becomes "Enter text (French)" and not "Enter text
     * (English) (French)".
     */
    private static CharSequence originalHint = null;
    /**
     * Static and created lazily; translatorStartup uses its null check as a once-per-process guard
     * that also starts the translation engine and loads history and favorites.
     */
    private static SpeechRecognitionManager speechRecognitionManager = null;

    /**
     * When true, the next translation shown is read aloud by updateTranslationRunnable, which then
     * resets the flag so only that one result is spoken.
     */
    public boolean _fromVoice;
    /**
     * Current translation state shared by every handler in this class. Language and text changes
     * replace it with a clone or a new Entry built from it, while updateTranslation writes the
     * results of a request into it.
     */
    Entry entry = new Entry();

    ImageButton buttonClearText = null;
    ImageButton buttonTranslate = null;
    ProgressBar progressBar = null;

    /**
     * Menu of input choices; its bottom edge also bounds the height that
     * setTranslationTextViewSize allows for the translation box.
     */
    FloatingActionMenu preTranslationActions = null;
    private FloatingActionButton keyboardButton = null;
    FloatingActionButton ocrButton = null;
    FloatingActionButton pasteButton = null;
    FloatingActionButton speakButton = null;
    FloatingActionButton historyButton = null;
    FloatingActionButton favoritesButton = null;

    private View translateOutputView = null;
    ImageButton addToFavoritesButton = null;
    ImageButton shareButton = null;
    ImageButton buttonCopyFrom = null;
    ImageButton buttonCopyTo = null;
    ImageButton buttonListenTranslation = null;
    ImageButton buttonListenSource = null;
    EditText _sourceEditText = null;
    TextView _translatedEditText = null;
    private TextView _romanizationFromTextView = null;
    private TextView _romanizationToTextView = null;
    /**
     * Font size in sp from preferences (18 when unset), applied to the source box and, while the
     * keyboard is showing, to the translation box as well.
     */
    private int defaultFontSize;
    /**
     * True once buildUI has wired this fragment's widgets. onResume and onDestroy check it because
     * their work reads views that exist only after that; onDestroy sets it back to false.
     */
    private boolean isInitDone = false;
    /**
     * Set by onHiddenChanged when it runs before a view exists, so onViewCreated later shows the
     * translator and runs the deferred build.
     */
    public boolean shouldShowTranslator = false;
    /**
     * Translation text size in pixels as set by the layout, read before any resizing.
     * setTranslationTextViewSize restores it with COMPLEX_UNIT_PX, undoing the sp size set while
     * the keyboard was up.
     */
    private float defaultTranslatedTextSize = 0.0F;

    /**
     * Inflater and container kept from onCreateView so setupTranslatorFragmentView can inflate
     * with them outside that callback.
     */
    private ViewGroup translatorContainer;
    private LayoutInflater translatorInflater;
    /**
     * Cached root view; onCreateView hands it back instead of inflating again, and onViewCreated
     * replaces it with the view actually created.
     */
    private View translatorFragmentView;
    private KeyboardVisibilityEventListener keyboardVisibilityEventListener;
    private Unregistrar keyboardUnregistrar;
    private SourceTextWatcher sourceTextWatcher;

    /**
     * Registers the instance with PagerRootFragment; the static translationCallback reaches a
     * fragment only through PagerRootFragment.getTranslatorFragment.
     */
    public TranslatorStaticFragment() {
        PagerRootFragment.setTranslatorFragment(this);
    }

    /**
     * Returns the cached view when one exists, so the typed text and translation held in its
     * widgets survive a view rebuild. Otherwise it stores the inflater and container and inflates
     * through setupTranslatorFragmentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View returnView = null;
        if (translatorFragmentView != null) {
            returnView = translatorFragmentView;
        } else {
            translatorInflater = inflater;
            translatorContainer = container;

            setupTranslatorFragmentView();

            if (Utilities.debug) {
                Utilities.log("### TranslatorStaticFragment: onCreateView: timing: time to create UI = " + (System.currentTimeMillis() - MainActivity.startupTime) + ", isDynamic = " + TranslatorPreferences.useDynamicLayout);
            }
            returnView = translatorFragmentView;
        }
        return returnView;
    }

    public void setupTranslatorFragmentView() {
        // A view on screen is kept: a new one would never be attached while it lives.
        if (getView() != null) {
            return;
        }
        int layout = R.layout.translator_static;
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        translatorFragmentView = translatorInflater.inflate(layout, translatorContainer, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        translatorFragmentView = view;

        // The page is built when an earlier onHiddenChanged asked for it or when WordOfTheDay
        // reports the translator index should be shown. onHiddenChanged(false) is called directly
        // because that is where the lazy buildUI runs.
        boolean shouldShow = shouldShowTranslator || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR);
        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: onViewCreated: shouldShow = " + shouldShow + ", view = " + view);
        }
        if (shouldShow) {
            MainActivity.showTranslator();
            onHiddenChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: onDestroy: clearing text");
        }

        // clearText writes to views that exist only after buildUI, so it is skipped when the UI
        // was never built.
        if (isInitDone) {
            clearText();
        }

        isInitDone = false;
        // The watcher's task runs on the shared Utilities.timer; without cancelling, it would keep
        // ticking and could call performTranslation after this fragment is gone.
        if (sourceTextWatcher != null) sourceTextWatcher.timerTask.cancel();
        // Unregistered and dropped so a later onResume registers a new listener.
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
        keyboardVisibilityEventListener = null;
    }

    /**
     * Before the first build there is nothing to refresh. Afterwards it registers the keyboard
     * listener again if onDestroy dropped it, lays out for a hidden keyboard and translates any
     * text another app sent in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: onResume: isInitDone = " + isInitDone);
        }

        if (isInitDone) {
            addKeyboardVisibleListener();
            resetTranslationUIElements(false);
            handleReceivedText();
        }
    }

    /**
     * Order matters: translatorStartup and the language read come first, so the entry holds the
     * saved languages. handleLanguageUpdate and resetTranslationUIElements use the text views and
     * buttons, so they follow setupTextEdits and setupButtons.
     */
    public void buildUI() {
        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: buildUI");
        }

        translatorStartup();

        entry.readSelectedLanguagesFromPrefs();

        setupTextEdits();

        setupButtons();

        updateFonts();

        handleLanguageUpdate();

        resetTranslationUIElements(false);

        setupTranslationButton();
    }

    private void showFirstTime() {
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preTranslationActions.open(true);
                    }
                });
            }
        }, 500);
    }

    /**
     * The null check keeps one registration, however many times onResume runs. Hiding the keyboard
     * runs the steps that updateTranslationRunnable put off while it was showing: language check,
     * typo dialog and history entry.
     */
    private void addKeyboardVisibleListener() {
        if (keyboardVisibilityEventListener == null) {
            keyboardVisibilityEventListener = new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    resetTranslationUIElements(isOpen);
                    if (!isOpen) {
                        handleLangIdentification();
                        handleTypos();
                        HistoryManager.historyManager.addNewEntry(entry);
                    }
                }
            };
            keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(GfContextManager.getActivity(), keyboardVisibilityEventListener);
        }
    }

    /**
     * Reads the actual keyboard state, for callers such as updateTranslationRunnable that do not
     * already know it.
     */
    private void resetTranslationUIElements() {
        boolean isSoftKeyboardShowing = KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity());
        resetTranslationUIElements(isSoftKeyboardShowing);
    }

    /**
     * Lays the screen out for the keyboard state and the current texts. The output panel is hidden
     * while the translation is empty, and with the keyboard up the source box shrinks to 2 lines
     * and the action buttons, menu and banner ads are hidden. With it down, the clear, listen and
     * copy buttons appear only when there is source text, and only then is the translation box
     * resized too.
     */
    private void resetTranslationUIElements(boolean isSoftKeyboardShowing) {
        boolean isTranslationTextEmpty = Utilities.isEmpty(_translatedEditText.getText().toString());
        translateOutputView.setVisibility(isTranslationTextEmpty ? View.GONE : View.VISIBLE);

        // setLines fixes the box at that many lines; setSourceTextViewSize below then sets the
        // layout height from the measured line count.
        _sourceEditText.setLines(isSoftKeyboardShowing ? 2 : Constants.TEXT_EDIT_MAX_LINES);
        if (isSoftKeyboardShowing) {
            buttonClearText.setVisibility(View.GONE);
            buttonListenSource.setVisibility(View.GONE);
            buttonCopyFrom.setVisibility(View.GONE);
            preTranslationActions.close(false);
            preTranslationActions.setVisibility(View.GONE);
            _translatedEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
            setSourceTextViewSize();
            AdHandler.hideBannerAds();
        } else {
            // Without the keyboard, the ads hidden in the branch above are shown again.
            AdHandler.showBannerAds();
            boolean isSourceTextEmpty = Utilities.isEmpty(_sourceEditText.getText().toString());
            if (isSourceTextEmpty) {
                buttonClearText.setVisibility(View.GONE);
                preTranslationActions.setVisibility(View.VISIBLE);
                buttonListenSource.setVisibility(View.GONE);
                buttonCopyFrom.setVisibility(View.GONE);
                setSourceTextViewSize();
            } else {
                buttonClearText.setVisibility(View.VISIBLE);
                buttonListenSource.setVisibility(View.VISIBLE);
                buttonCopyFrom.setVisibility(View.VISIBLE);
                preTranslationActions.setVisibility(View.VISIBLE);
                setSourceTextViewSize();
                setTranslationTextViewSize();
            }
        }
    }

    /**
     * Text sent from another app is held in MainActivity.receivedText and translated at once
     * instead of waiting for the watcher timer.
     */
    private void handleReceivedText() {
        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: handleReceivedText: receivedText = " + MainActivity.receivedText);
        }

        if (!Utilities.isEmpty(MainActivity.receivedText)) {
            setSourceText(MainActivity.receivedText);
            // Cleared after use, so a later onResume does not translate the same text again.
            MainActivity.receivedText = null;
            AnalyticsManager.logEvent("translate-from-other-app");
            performTranslation();
        }
    }

    /**
     * Binds the text views, applies the preferred text and background colors and attaches a fresh
     * SourceTextWatcher, whose constructor starts its timer.
     */
    private void setupTextEdits() {
        // A UI built again replaces the watcher of the one before, whose timer stops.
        if (sourceTextWatcher != null) {
            _sourceEditText.removeTextChangedListener(sourceTextWatcher);
            sourceTextWatcher.timerTask.cancel();
        }
        _sourceEditText = (EditText) translatorFragmentView.findViewById(R.id.text);
        _translatedEditText = (TextView) translatorFragmentView.findViewById(R.id.translation);
        _romanizationFromTextView = (TextView) translatorFragmentView.findViewById(R.id.romanizationFrom);
        _romanizationToTextView = (TextView) translatorFragmentView.findViewById(R.id.romanizationTo);

        _translatedEditText.setMovementMethod(new ScrollingMovementMethod());
        _romanizationFromTextView.setMovementMethod(new ScrollingMovementMethod());
        _romanizationToTextView.setMovementMethod(new ScrollingMovementMethod());

        int color = TranslatorPreferences.getTextBackgroundColor();
        translatorFragmentView.setBackgroundColor(color);

        color = TranslatorPreferences.getTextColor();
        _sourceEditText.setTextColor(color);
        _sourceEditText.setHintTextColor(color);
        _translatedEditText.setTextColor(color);
        _romanizationFromTextView.setTextColor(color);
        _romanizationToTextView.setTextColor(color);

        sourceTextWatcher = new SourceTextWatcher();
        _sourceEditText.addTextChangedListener(sourceTextWatcher);

        // Read here, before any resize, so the value is the layout's own text size.
        defaultTranslatedTextSize = _translatedEditText.getTextSize();
    }

    private void setupButtons() {
        setupMicButton();
        setupKeyboardButton();
        setupOCRButton();
        setupPasteButton();
        setupHistoryButton();
        setupFavoritesButton();

        translateOutputView = translatorFragmentView.findViewById(R.id.translateOutputView);
        progressBar = (ProgressBar) translatorFragmentView.findViewById(R.id.progress_bar);
        setupAddToFavoritesButton();
        setupShareButton();
        setupClearButton();
        setupTranslationActionsView();
        setupListenSourceButton();
        setupListenTranslationButton();
        setupCopyButton();
        setupSourceEditText();
    }

    /**
     * Only when Enter does not insert a new line: the box becomes a single-class text field whose
     * IME action is Done, labelled "Translate", and which starts a translation. setLines(10) holds
     * only until resetTranslationUIElements, run later in buildUI, sets the line count again.
     */
    private void setupSourceEditText() {
        if (!Preferences.isEnterNewLine()) {
            _sourceEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            _sourceEditText.setHorizontallyScrolling(false);
            _sourceEditText.setLines(10);
            _sourceEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            _sourceEditText.setImeActionLabel("Translate", EditorInfo.IME_ACTION_DONE);
            _sourceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // A non-null event means a key press such as Enter. Its action replaces
                    // actionId, so key-down and key-up are accepted alongside IME_ACTION_DONE; the
                    // key-down translates and the key-up of the same press is only consumed.
                    if (event != null) {
                        actionId = event.getAction();
                    }

                    if (Utilities.debug) {
                        Utilities.log("#### TranslatorStaticFragment: setupSourceEditText: actionId = " + actionId);
                    }

                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.ACTION_DOWN || actionId == KeyEvent.ACTION_UP) {
                        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is closed before translating, which also lets the
                            // keyboard listener run its post-translation steps once the result
                            // arrives.
                            inputManager.hideSoftInputFromWindow(GfContextManager.getActivity().getCurrentFocus().getWindowToken(), 0);
                            AnalyticsManager.logEvent("translate-keyboard-go");
                            performTranslation();
                        }
                        // Returning true for all three action values consumes them, so the editor
                        // does no further processing of the key or the Done action.
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * A tap speaks the source text; a long press adds the voice-speed seek bar next to the button
     * and reports the event as not handled.
     */
    private void setupListenSourceButton() {
        buttonListenSource = (ImageButton) translatorFragmentView.findViewById(R.id.btnListenInput);
        buttonListenSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("listenSource");
                listenTranslationSource();
            }
        });
        buttonListenSource.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GfTTSUtil.addVoiceSpeedSeekBarWorker(buttonListenSource);
                AnalyticsManager.logEvent("listenSource-long");
                return false;
            }
        });
    }

    private void setupListenTranslationButton() {
        buttonListenTranslation = (ImageButton) translatorFragmentView.findViewById(R.id.btnListenTranslation);
        buttonListenTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("listen");
                listenTranslation();
            }
        });
        buttonListenTranslation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GfTTSUtil.addVoiceSpeedSeekBarWorker(buttonListenTranslation);
                AnalyticsManager.logEvent("listen-long");
                return false;
            }
        });
    }

    private void setupClearButton() {
        buttonClearText = (ImageButton) translatorFragmentView.findViewById(R.id.btnClearText);
        View.OnClickListener clearButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
                resetTranslationUIElements(false);
            }
        };

        buttonClearText.setOnClickListener(clearButtonOnClickListener);
    }

    /**
     * With an empty source box the button opens the keyboard instead of sending a request.
     */
    private void setupTranslationButton() {
        buttonTranslate = (ImageButton) translatorFragmentView.findViewById(R.id.btnTranslate);
        buttonTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("translate-button", null);
                String textToTranslate = _sourceEditText.getText().toString();
                if (Utilities.debug) {
                    Utilities.log("##### TranslatorStaticFragment: performTranslation: textToTranslate = " + textToTranslate);
                }
                if (Utilities.isEmpty(textToTranslate)) {
                    handleKeyboardButtonOnClick();
                } else {
                    performTranslation();
                }
            }
        });
    }

    /**
     * Touching outside the open menu closes it.
     */
    private void setupTranslationActionsView() {
        preTranslationActions = (FloatingActionMenu) translatorFragmentView.findViewById(R.id.preTranslationActions);
        preTranslationActions.setClosedOnTouchOutside(true);
    }

    /**
     * Shares entry.TranslatedText, the text of the last translation held in the entry.
     */
    private void setupShareButton() {
        shareButton = (ImageButton) translatorFragmentView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics map is one shared static object, so it is cleared first to keep
                // keys from an earlier event out of this one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
                AnalyticsManager.logEvent("share-translation", AnalyticsManager.flurryMap);
                SharingUtilities.showShareOptionsDialog(
                        getActivity(),
                        "",
                        entry.TranslatedText);
            }
        });
    }

    /**
     * The copy-from button copies the entry's source text and the copy-to button copies its
     * translated text; both confirm with a toast.
     */
    private void setupCopyButton() {
        buttonCopyFrom = (ImageButton) translatorFragmentView.findViewById(R.id.btnCopyFrom);
        buttonCopyFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
                AnalyticsManager.logEvent("copy-input", AnalyticsManager.flurryMap);
                SharingUtilities.copyToClipboard(entry.getFromText());
                ToastManager.showToast("Copied to clipboard");
            }
        });

        buttonCopyTo = (ImageButton) translatorFragmentView.findViewById(R.id.btnCopyTo);
        buttonCopyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
                AnalyticsManager.logEvent("copy-translation", AnalyticsManager.flurryMap);
                SharingUtilities.copyToClipboard(entry.TranslatedText);
                ToastManager.showToast("Copied to clipboard");
            }
        });
    }

    /**
     * Only a primary clip described as plain text is used, and only its first item is read.
     * setSourceText trims it, for example "  hola " becomes "hola", and the watcher then
     * translates it after the usual pause.
     */
    private void pasteText() {
        ClipboardManager clipboard = (ClipboardManager) GfContextManager.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            boolean hasMimeType = clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            if (hasMimeType) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                String pasteData = item.getText().toString();
                setSourceText(pasteData);
                // Read from preferences plus one, only for the logged value; nothing here writes
                // it back.
                int usageCount = TranslatorPreferences.getInt("usageCount", 0) + 1;
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                AnalyticsManager.flurryMap.put("text", entry.getFromText());
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
                AnalyticsManager.logEvent("paste-text", AnalyticsManager.flurryMap);
            }
        }
    }

    /**
     * Logs the current languages and text, then adds the current entry object to the favorites
     * list.
     */
    private void setupAddToFavoritesButton() {
        addToFavoritesButton = (ImageButton) translatorFragmentView.findViewById(R.id.btnAddToFavorites);
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int usageCount = TranslatorPreferences.getInt("usageCount", 0) + 1;
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                AnalyticsManager.flurryMap.put("text", entry.getFromText());
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
                AnalyticsManager.logEvent("add-favorite", AnalyticsManager.flurryMap);
                HistoryManager.favoritesManager.addNewEntry(entry);
                ToastManager.showToast("Added to favorites");
            }
        });
    }

    /**
     * Both the history and favorites items move the pager to their page and close the menu without
     * animation.
     */
    private void setupHistoryButton() {
        historyButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnHistory);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerRootFragment.showHistory("history");
                preTranslationActions.close(false);
            }
        };

        historyButton.setOnClickListener(listener);
    }

    private void setupFavoritesButton() {
        favoritesButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnFavorites);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerRootFragment.showFavorites("favorites");
                preTranslationActions.close(false);
            }
        };

        favoritesButton.setOnClickListener(listener);
    }

    private void setupOCRButton() {
        ocrButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnOCR);
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OCR screen gets the source language in its OCR form and the target language
                // unchanged.
                OcrManager.handleOCRButtonOnClick(entry.getLangFromForOCR(), entry.getLangTo(), false);
            }
        });
    }

    private void setupPasteButton() {
        pasteButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnPaste);
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteText();
                preTranslationActions.close(false);
            }
        });
    }

    private void setupKeyboardButton() {
        keyboardButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnKeyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleKeyboardButtonOnClick();
                preTranslationActions.close(false);
            }
        });
    }

    /**
     * The menu closes first, so it is not left open behind the speech recognizer.
     */
    private void setupMicButton() {
        speakButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnMic);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preTranslationActions.close(false);
                handleMicButtonOnClick();
            }
        });
    }

    /**
     * Asks the system recognizer for free-form speech in the source language's translation code,
     * with a prompt naming the language's long name.
     */
    private void handleMicButtonOnClick() {
        AnalyticsManager.logEvent("speak");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, entry.getLangFromForTranslation());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.mic_speak, entry.getLangFromLongForTranslation()));
        // Started from the activity, so the result arrives in the activity's onActivityResult,
        // not in this fragment.
        getActivity().startActivityForResult(intent, MainActivity.SPEECH_REQUEST_CODE);
    }

    /**
     * SHOW_FORCED makes the toggle show the keyboard, and requestFocus sends the typing to the
     * source box.
     */
    private void handleKeyboardButtonOnClick() {
        AnalyticsManager.logEvent("keyboard");
        InputMethodManager inputMgr = (InputMethodManager) GfContextManager.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        _sourceEditText.requestFocus();
    }

    /**
     * The mic item is shown only when the speech recognition manager reports a language to use for
     * the source locale, and hidden when it reports null.
     */
    private void enableVoice() {
        speechRecognitionManager.checkForLanguage(new Locale(entry.getLangFromForTranslation()),
                new SpeechRecognitionManager.RecognitionCallback() {
                    @Override
                    public void onLanguageDetails(String languageToUse) {
                        if (languageToUse != null) {
                            speakButton.setVisibility(View.VISIBLE);
                        } else {
                            speakButton.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * OCR is offered for every source language except the code "ar".
     */
    private void enableOCR() {
        if ("ar".equals(entry.getLangFrom())) {
            ocrButton.setVisibility(View.GONE);
        } else {
            ocrButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps source and target but keeps the source text. The new Entry carries only the text and
     * the four language values, so earlier translation results are not kept. For example, en to fr
     * with "hello" becomes fr to en with "hello".
     */
    public void handleSwitchLanguage() {
        Entry newEntry = new Entry();
        newEntry.setFromText(entry.getFromText());
        newEntry.setLangFrom(entry.getLangTo());
        newEntry.setLangFromLong(entry.getLangToLong());
        newEntry.setLangTo(entry.getLangFrom());
        newEntry.setLangToLong(entry.getLangFromLong());
        entry = newEntry;
        handleLanguageUpdate();
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("from", entry.getLangFromLong());
        AnalyticsManager.flurryMap.put("to", entry.getLangToLong());
        AnalyticsManager.logEvent("translate-switch-lang", AnalyticsManager.flurryMap);
        // handleLanguageUpdate has set previousTextToTranslate to null, so this call sends the
        // text again in the new direction.
        performTranslation();
    }

    /**
     * fromORTo is 0 for the source side and any other value for the target side. langLongName is
     * the spinner's display name, turned into a language code with getLangName before it is
     * stored.
     */
    public void handleLanguageChange(int fromORTo, String langLongName) {
        TranslationLanguageManager.updateLanguageUsageCount(langLongName);
        String lang = TranslationLanguageManager.getLangName(langLongName);

        // Cloned before the change, so an entry already handed to history or favorites keeps its
        // languages.
        entry = entry.clone();
        if (fromORTo == 0) {
            entry.setLangFrom(lang);
            entry.setLangFromLong(langLongName);
        } else {
            entry.setLangTo(lang);
            entry.setLangToLong(langLongName);
        }

        handleLanguageUpdate();
        AnalyticsManager.logEvent("translate-lang-change");
        performTranslation();
    }

    /**
     * Applies the entry's languages across the screen: saves them, sets both spinners, shows the
     * listen, mic and OCR buttons that apply, sets text alignment and adds the source language to
     * the hint.
     */
    protected void handleLanguageUpdate() {
        if (originalHint == null) {
            originalHint = _sourceEditText.getHint();
        }

        // The alert only warns; the same-language pair is still saved and used.
        if (entry.getLangFrom().equals(entry.getLangTo())) {
            AlertManager.showAlert(
                    "From and To languages are same. Please check the language selection on top of the screen.");
        }

        entry.writeSelectedLanguagesToPrefs();
        // A text already translated is translated again in the new languages.
        previousTextToTranslate = null;
        LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 0, entry.getLangFromLong());
        LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 1, entry.getLangToLong());
        enableTTS();
        enableVoice();
        enableOCR();
        handleTextAlignment();
        _sourceEditText.setHint(originalHint + " (" + entry.getLangFromLongForTranslation() + ")");
    }

    /**
     * Each listen button is shown only when TtsManager supports speech for its side's language.
     */
    private void enableTTS() {
        if (TtsManager.isTTS(entry.getLangFrom())) {
            buttonListenSource.setVisibility(View.VISIBLE);
        } else {
            buttonListenSource.setVisibility(View.GONE);
        }

        if (TtsManager.isTTS(entry.getLangTo())) {
            buttonListenTranslation.setVisibility(View.VISIBLE);
        } else {
            buttonListenTranslation.setVisibility(View.GONE);
        }
    }

    /**
     * Right-to-left languages are aligned right on their side and others to START, separately for
     * the source and target text with their romanization.
     */
    private void handleTextAlignment() {
        if (TtsManager.isRToLLanguage(entry.getLangFrom())) {
            _sourceEditText.setGravity(Gravity.RIGHT);
            _romanizationFromTextView.setGravity(Gravity.RIGHT);
        } else {
            _sourceEditText.setGravity(Gravity.START);
            _romanizationFromTextView.setGravity(Gravity.START);
        }

        if (TtsManager.isRToLLanguage(entry.getLangTo())) {
            _translatedEditText.setGravity(Gravity.RIGHT);
            _romanizationToTextView.setGravity(Gravity.RIGHT);
        } else {
            _translatedEditText.setGravity(Gravity.START);
            _romanizationToTextView.setGravity(Gravity.START);
        }
    }

    /**
     * Reapplies the preferred font size to the source box and, when a font file path is set, that
     * typeface to both text boxes.
     */
    public void updateFonts() {
        defaultFontSize = TranslatorPreferences.getInt("fontSize", 18);
        _sourceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);

        String fontPath = TranslatorPreferences.getString("fontName", "");
        if (!Utilities.isEmpty(fontPath)) {
            try {
                Typeface tf = Typeface.createFromFile(fontPath);
                _sourceEditText.setTypeface(tf);
                _translatedEditText.setTypeface(tf);
            } catch (Exception e) {
                AnalyticsManager.logException("font-name", fontPath, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounces auto-translation by polling instead of reacting per keystroke. An edit stores its
     * time, and a timer tick every 700 ms translates once 500 ms have passed since the last edit.
     * For example, with an edit at t=1000 and ticks at 1400 and 2100, the first tick sees 400 ms
     * and waits, the second sees 1100 ms and translates. A translation therefore starts 500 to
     * 1200 ms after typing stops.
     */
    private class SourceTextWatcher implements TextWatcher {
        /**
         * The text seen at the last change, so a callback that leaves the text as it was is not
         * taken as an edit.
         */
        private String previousString = "";
        /**
         * Time of the last edit not yet translated, or -1 when nothing is pending.
         */
        private long lastTimeTextChanged = -1;
        private TimerTask timerTask;

        /**
         * Starts the timer as soon as the watcher exists; setupTextEdits and onDestroy cancel it
         * through timerTask.
         */
        SourceTextWatcher() {
            translatorWatcher();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int sLen = s.length();

            // An emptied box also clears the translation and both romanizations, and the branch
            // below disarms the timer, so empty text is never sent.
            if (sLen == 0) {
                _translatedEditText.setText("");
                _romanizationFromTextView.setText("");
                _romanizationToTextView.setText("");
            }

            // Only a change of the text arms the timer, a word swapped for one as long included.
            // Setting the text the box already holds disarms it and does not auto-translate.
            if (sLen > 0 && !s.toString().equals(previousString)) {
                lastTimeTextChanged = System.currentTimeMillis();
            } else {
                lastTimeTextChanged = -1;
            }

            previousString = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // ignore
        }

        private void translatorWatcher() {
            // The shared Utilities.timer thread only ticks until timerTask is cancelled; each tick
            // runs on the UI thread, which owns the views, entry and flags that it reads.
            final Runnable tick = new Runnable() {
                @Override
                public void run() {
                    if (lastTimeTextChanged >= 0 && System.currentTimeMillis() - lastTimeTextChanged >= 500) {
                        if (Utilities.debug) {
                            Utilities.log("##### TranslatorStaticFragment: handleTextChange: " +
                                    (!isHistorySelection ? "performing translation" : " from history."));
                        }
                        // A history selection consumes its flag here, so the loaded text and its
                        // stored result are not translated again.
                        if (isHistorySelection) {
                            isHistorySelection = false;
                        } else {
                            AnalyticsManager.logEvent("translate-auto");
                            performTranslation();
                        }
                        // Disarmed after acting, so one pause in typing gives at most one request.
                        lastTimeTextChanged = -1;
                    }
                }
            };
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Utilities.handler.post(tick);
                }
            };
            // The first tick comes 700 ms after creation, then one every 700 ms until cancelled.
            Utilities.timer.schedule(timerTask, 700, 700);
        }
    }

    /**
     * Runs the checks in order: repeat first, then the history flag, then network. A repeat
     * returns before the flag is read, so the flag can stay set until a later call. Only a request
     * that reaches TranslatorManager leaves the progress bar to updateTranslationRunnable.
     */
    public void performTranslation() {
        if (Utilities.debug) {
            Utilities.log("##### TranslatorStaticFragment: performTranslation: isHistorySelection = " + isHistorySelection);
        }

        if (isRepeatedTranslationRequest()) {
            return;
        }

        if (isHistorySelection) {
            isHistorySelection = false;
            return;
        }


        // show progress
        GfContextManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Progress is shown before the text is read; the offline branch hides it again.
        String textToTranslate = _sourceEditText.getText().toString();
        if (Utilities.debug) {
            Utilities.log("##### TranslatorStaticFragment: performTranslation: textToTranslate = " + textToTranslate);
        }

        if (!Utilities.isEmpty(textToTranslate)) {
            // Offline, the clear button is shown with the translate icon as its background and the
            // internet dialog opens; no request is sent.
            if (!Utilities.isNetworkAvailable()) {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (buttonClearText != null) {
                            buttonClearText.setVisibility(View.VISIBLE);
                            buttonClearText.setBackgroundResource(R.drawable.ic_translate_black_24dp);
                        }
                    }
                });
                AlertManager.showInternetDialog();
            } else {
                // A new Entry built from the current one with the text to translate, so the
                // results written by updateTranslation belong to this request.
                entry = new Entry(entry, textToTranslate);
                // Recorded before the request, so a later call with the same text returns early
                // once a translation is on screen.
                previousTextToTranslate = textToTranslate;
                entry.logTranslationEventStart();
                TranslatorManager.performTranslation(entry, translationCallback);
            }
        }

    }

    /**
     * Returns true when nothing should be sent. Empty source text counts as repeated, and an empty
     * translation box means the text is always sent. Otherwise the text is compared with
     * previousTextToTranslate: after "hello" is translated, typing "hello " and deleting the space
     * arms the watcher, but no request goes out.
     */
    private boolean isRepeatedTranslationRequest() {
        String textToTranslate = _sourceEditText.getText().toString();
        boolean isTextFromEmpty = Utilities.isEmpty(textToTranslate);

        if (isTextFromEmpty) {
            return true;
        } else {
            boolean isTextToEmpty = Utilities.isEmpty(_translatedEditText.getText().toString());
            if (isTextToEmpty) {
                return false;
            }

            boolean isRepeated = textToTranslate.equals(previousTextToTranslate);
            if (Utilities.debug) {
                Utilities.log("##### TranslatorStaticFragment: isRepeatedTranslationRequest: " +
                        "not translating again");
            }
            return isRepeated;
        }
    }

    /**
     * Static and shared by every instance; results come from static fields of Entry and are passed
     * on the UI thread to the fragment PagerRootFragment returns.
     */
    static TranslationCallback translationCallback = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PagerRootFragment.getTranslatorFragment().updateTranslation(
                            Entry.translatedTextString, Entry.romanizationFromText, Entry.romanizationToText,
                            Entry.typoSuggestionString
                    );
                }
            });
        }

        @Override
        public void translationFailed(final String message) {
            // Nothing is shown when the activity is finishing; otherwise the error message is
            // displayed in place of the translation.
            if (!GfContextManager.getActivity().isFinishing()) {
                GfContextManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failed text may be sent again.
                        PagerRootFragment.getTranslatorFragment().previousTextToTranslate = null;
                        PagerRootFragment.getTranslatorFragment().updateTranslation(
                                message, null, null, null);
                    }
                });
            }
        }
    };


    /**
     * Stores a result in the current entry, stamps its fetch time and logs the end of the request
     * before posting the screen update. A failure arrives here with the message as text and null
     * romanization and typo values.
     */
    public void updateTranslation(String pTranslatedTextString, String pRomanizationFromText, String pRomanizationToText, String pTypoSuggestion) {
        entry.TranslatedText = pTranslatedTextString;
        entry.RomanizedFromText = pRomanizationFromText;
        entry.RomanizedToText = pRomanizationToText;
        entry.TypoSuggestion = pTypoSuggestion;
        entry.updateFetchTime();
        entry.logTranslationEventEnd();
        Utilities.handler.post(updateTranslationRunnable);
    }

    /**
     * Renders the entry's result. When listening to text is enabled and the target language has
     * speech, ClickableWords fills the box; otherwise it gets plain text. With the keyboard hidden
     * it also runs the language check, the typo dialog and the history entry; with it showing,
     * those wait for the keyboard listener.
     */
    public final Runnable updateTranslationRunnable = new Runnable() {

        @Override
        public void run() {
            if (Utilities.debug) {
                Utilities.log("##### TranslatorStaticFragment: updateTranslationRunnable: " +
                        entry + ", isListen = " + Preferences.isListenTextEnabled());
            }

            if (Preferences.isListenTextEnabled() && TtsManager.isTTS(entry.getLangTo())) {
                ClickableWords.init(_translatedEditText, entry.TranslatedText, entry.getLangToForTranslation(),
                        _translatedEditText.getCurrentTextColor());
            } else {
                _translatedEditText.setText(entry.TranslatedText);
            }

            setRomanizationFromText();
            setRomanizationToText();

            if (_fromVoice) {
                _fromVoice = false;
                listenTranslation();
            }

            // Sizes the boxes for the new text with the actual keyboard state.
            resetTranslationUIElements();

            if (!KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
                handleLangIdentification();
                handleTypos();
                HistoryManager.historyManager.addNewEntry(entry);
            }

            // Hidden last, after the layout and any dialogs are set up.
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Warns once per source text when the detected language is not the chosen source. If the
     * target language appears anywhere in the detected list it is preferred: with source en,
     * target es and detected [pt, es], es is used. Short text is skipped: an Asian locale needs at
     * least 4 characters, other languages a space and at least 8, so "bonjour" gives no alert and
     * "je suis ici" does.
     */
    private void handleLangIdentification() {
        if (!Entry.langIdentified.isEmpty() && !KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
            String identifiedLang = Entry.langIdentified.get(0);
            // When the first detected language is the source language, no warning is raised,
            // whatever else the list holds.
            if (!identifiedLang.equals(entry.getLangFrom())) {
                if (Entry.langIdentified.contains(entry.getLangTo())) {
                    identifiedLang = entry.getLangTo();
                }

                String text = entry.getFromText();
                if (Utilities.debug) {
                    Utilities.log("### TranslatorStaticFragment: handleLangIdentification: Entry.identified = " + Entry.langIdentified
                            + ", identifiedLang = " + identifiedLang + ", shown = " + Entry.alreadyShownLanguageMismatchAlert
                            + ", text.length = " + text.length());
                }

                // The flag is reset by setSourceText and clearText, so new text can raise the
                // warning again.
                if (!Entry.alreadyShownLanguageMismatchAlert && !Utilities.isEmpty(text)) {
                    boolean alertConditionSatisfied = false;
                    if (GfTTSUtil.isAsianLocale(identifiedLang)) {
                        if (text.length() >= 4) {
                            alertConditionSatisfied = true;
                        }
                    } else if (text.contains(" ") && text.length() >= 8) {
                        alertConditionSatisfied = true;
                    }

                    if (alertConditionSatisfied) {
                        // Both spinner selections are turned into codes and passed through
                        // Entry.getConvertedLang, so they can be compared with the detected code
                        // below.
                        String selectedFromLongLangName = LanguagePickerActivity.leftLanguageSpinner.getSelectedItem().toString();
                        String fromLangInSpinner = TranslationLanguageManager.getLangName(selectedFromLongLangName);
                        fromLangInSpinner = Entry.getConvertedLang(fromLangInSpinner);

                        String selectedToLongLangName = LanguagePickerActivity.rightLanguageSpinner.getSelectedItem().toString();
                        String toLangInSpinner = TranslationLanguageManager.getLangName(selectedToLongLangName);
                        toLangInSpinner = Entry.getConvertedLang(toLangInSpinner);
                        final String finalIdentifiedLang = identifiedLang;
                        final String identifiedLangLongName = TranslationLanguageManager.getLangLongName(identifiedLang);
                        if (Utilities.debug) {
                            Utilities.log("### TranslatorStaticFragment: handleLangIdentification: identified = " + Entry.langIdentified
                                    + ", fromLangInSpinner = " + fromLangInSpinner + ", toLangInSpinner = " + toLangInSpinner
                                    + ", textLength = " + text.length() + ", shown = " + Entry.alreadyShownLanguageMismatchAlert);
                        }

                        AnalyticsManager.flurryMap.clear();
                        AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
                        AnalyticsManager.flurryMap.put("identified", Entry.langIdentified.toString());
                        AnalyticsManager.flurryMap.put("text", entry.getFromText());
                        AnalyticsManager.logEvent("lang-mismatch", AnalyticsManager.flurryMap);

                        String message = "Looks like you have entered text that is in <b>" +
                                identifiedLangLongName + "</b>, but your source language " +
                                "is set to <b>" + selectedFromLongLangName +
                                "</b>. Please change the source language to <b>" + identifiedLangLongName + "</b>, and try again.";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(Html.fromHtml(message))
                                .setCancelable(true)
                                .setNeutralButton(getResources().getString(R.string.close_text),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();

                                            }
                                        });

                        // Compares the converted target spinner code with the detected code. A
                        // match offers to swap the languages, otherwise the offer is to set only
                        // the source language.
                        if (toLangInSpinner.equals(identifiedLang)) {
                            // handleSwitchLanguage exchanges both languages and already starts a
                            // translation of its own, so the repeat check stops the call below from
                            // sending the same request again.
                            builder.setPositiveButton("Use " + selectedToLongLangName + " to " + selectedFromLongLangName, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // switch languages
                                            handleSwitchLanguage();
                                            AnalyticsManager.logEvent("translate-lang-identified-switch");
                                            performTranslation();
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            builder.setPositiveButton("Use " + identifiedLangLongName,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Only the source language changes. entry is cloned
                                            // first, as in handleLanguageChange, so an entry
                                            // already in history keeps its languages.
                                            entry = entry.clone();
                                            entry.setLangFrom(finalIdentifiedLang);
                                            entry.setLangFromLong(identifiedLangLongName);
                                            handleLanguageUpdate();
                                            AnalyticsManager.logEvent("translate-lang-identified");
                                            performTranslation();
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        GfContextManager.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alert = builder.create();
                                alert.show();
                                // Marked as shown only once the dialog is actually displayed.
                                Entry.alreadyShownLanguageMismatchAlert = true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Romanization views are hidden while they have nothing to show; the target one is handled the
     * same way below.
     */
    private void setRomanizationFromText() {
        _romanizationFromTextView.setText(entry.RomanizedFromText);
        if (Utilities.isEmpty(entry.RomanizedFromText)) {
            _romanizationFromTextView.setVisibility(View.GONE);
        } else {
            _romanizationFromTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setRomanizationToText() {
        _romanizationToTextView.setText(entry.RomanizedToText);
        if (Utilities.isEmpty(entry.RomanizedToText)) {
            _romanizationToTextView.setVisibility(View.GONE);
        } else {
            _romanizationToTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the source box height to its wrapped line count, at least 2 and at most
     * maxSourceLineCount, times the line height. For example, one line gives 2 line heights and 9
     * lines give 7.
     */
    private void setSourceTextViewSize() {
        // Restoring the empty text below passes through the watcher with length 0, which disarms
        // its timer, so the placeholder never starts a translation.
        if (Utilities.isEmpty(_sourceEditText.getText().toString())) {
            _sourceEditText.setText(DUMMY_TEXT);
        }
        measureViewHeight(_sourceEditText);
        int lineCount = _sourceEditText.getLineCount();
        lineCount = lineCount > 1 ? lineCount : 2;
        if (lineCount > maxSourceLineCount) {
            lineCount = maxSourceLineCount;
        }

        if (Utilities.debug) {
            Utilities.log("##### TranslatorStaticFragment: setSourceTextViewSize: " +
                    " lineCount = " + lineCount + ", measuredHeight = " + _sourceEditText.getMeasuredHeight()
                    + ", height = " + _sourceEditText.getHeight() + ", lineHeight = " + _sourceEditText.getLineHeight());
        }
        _sourceEditText.getLayoutParams().height = lineCount * _sourceEditText.getLineHeight();
        if (DUMMY_TEXT.equals(_sourceEditText.getText().toString())) {
            _sourceEditText.setText("");
        }
    }

    private void setTranslationTextViewSize() {
        if (!Utilities.isEmpty(_translatedEditText.getText().toString())) {
            // Resets the size first, so measuring uses the layout size and not the sp size set
            // while the keyboard was up.
            _translatedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTranslatedTextSize);

            // The allowed height runs from the translation box's top to the menu's bottom, less
            // the romanization height when there is some. For example, menu bottom 1500, box top
            // 600 and romanization 100 give 800; text measuring 300 gets 300, while text measuring
            // 1200 is held to 800 and scrolls.
            int maxAllowedTranslationBoxHeight = preTranslationActions.getBottom() - _translatedEditText.getTop();
            if (!Utilities.isEmpty(entry.RomanizedToText)) {
                measureViewHeight(_romanizationToTextView);
                maxAllowedTranslationBoxHeight -= _romanizationToTextView.getMeasuredHeight();
            }

            measureViewHeight(_translatedEditText);
            if (_translatedEditText.getMeasuredHeight() < maxAllowedTranslationBoxHeight) {
                maxAllowedTranslationBoxHeight = _translatedEditText.getMeasuredHeight();
            } else {
                _translatedEditText.setText(entry.TranslatedText);
            }

            _translatedEditText.getLayoutParams().height = maxAllowedTranslationBoxHeight;
            if (Utilities.debug) {
                Utilities.log("##### TranslatorStaticFragment: setTranslationTextViewSize: " +
                        "hasRomText = " + !Utilities.isEmpty(entry.RomanizedToText) +
                        ", maxAllowedTranslationBoxHeight = " + maxAllowedTranslationBoxHeight +
                        ", preTop = " + preTranslationActions.getTop() + ", trTop = " + _translatedEditText.getTop() +
                        ", romHeight = " + _romanizationToTextView.getHeight() + ", trMeasuredHeight = " + _translatedEditText.getMeasuredHeight());
            }
        }
    }

    private int getMaxTranslationBoxHeight() {
        measureViewHeight(_romanizationToTextView);
        int yPosPreTranslationActions = preTranslationActions.getTop();
        int romanizationMeasuredHeight = _romanizationToTextView.getMeasuredHeight();
        if (Utilities.debug) {
            Utilities.log("##### TranslatorStaticFragment: getMaxTranslationBoxHeight: " +
                    "romanizationMeasuredHeight = " + romanizationMeasuredHeight + ", " +
                    "yPosPreTranslationActions = " + yPosPreTranslationActions);
        }
        return yPosPreTranslationActions - _sourceEditText.getBottom() - romanizationMeasuredHeight;
    }

    /**
     * Measures the view's full content height: width at most its current width, height unlimited.
     * Callers then read getMeasuredHeight.
     */
    private static void measureViewHeight(View textView) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Needs a network connection. The speaking runs through GfAsyncTask off the calling thread,
     * and the entry is read when it runs, not when the button is pressed.
     */
    private void listenTranslation() {
        if (Utilities.debug) {
            Utilities.log("##### is network available: " + Utilities.isNetworkAvailable());
        }
        if (!Utilities.isNetworkAvailable()) {
            AlertManager.showInternetDialog();
        } else {
            if (Utilities.debug) {
                Utilities.log("##### listenTranslation: entry = " + entry);
            }
            if (!Utilities.isEmpty(entry.TranslatedText)) {
                GfAsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Media.speakText(entry.TranslatedText, entry.getLangToForTranslation());
                    }
                });
            }
        }
    }

    /**
     * Same as listenTranslation for the source text and its language, with a toast shown while it
     * works.
     */
    private void listenTranslationSource() {
        if (!Utilities.isNetworkAvailable()) {
            AlertManager.showInternetDialog();
        }

        else if (!Utilities.isEmpty(entry.getFromText())) {
            ToastManager.showToast(getString(R.string.translator_working));
            GfAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Media.speakText(entry.getFromText(), entry.getLangFromForTranslation());
                }
            });
        }
    }

    /**
     * Null is ignored. The trimmed text goes into the entry and the box, and the box's watcher
     * then auto-translates it unless the box already held exactly that text.
     */
    public void setSourceText(String text) {
        if (text != null) {
            String s = text.trim();
            entry.setFromText(s);
            _sourceEditText.setText(s);
            // New text may raise the language-mismatch warning again.
            Entry.alreadyShownLanguageMismatchAlert = false;
        }
    }

    /**
     * Suggestions may hold bold-italic markup, which the dialog shows through Html.fromHtml. A
     * failure building the dialog is logged and leaves the translation as it is.
     */
    private void handleTypos() {
        if (!Utilities.isEmpty(entry.TypoSuggestion)) {
            try {
                String message = getResources().getString(R.string.translation_did_you_mean) + entry.TypoSuggestion;
                showTypoDialog(message);
            } catch (Exception e) {
                AnalyticsManager.logException("handle-typos", "", e);
                e.printStackTrace();
            }
        }
    }

    private void showTypoDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml(message))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing the suggestion stops handleTypos from asking again for the same
                        // result when the keyboard next closes.
                        entry.TypoSuggestion = "";
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        replaceTypoTranslation();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Makes the suggestion the new source text and translates it. The markers are stripped first,
     * so "<b><i>hello</i></b>" becomes "hello", and the suggestion is cleared before the last
     * history entry is replaced with this entry and a request is sent.
     */
    private void replaceTypoTranslation() {
        if (!Utilities.isEmpty(entry.TypoSuggestion)) {
            entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I, "");
            entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I_END, "");
            setSourceText(entry.TypoSuggestion);
            entry.TypoSuggestion = "";
            HistoryManager.historyManager.replaceLastEntry(entry);
            AnalyticsManager.logEvent("translate-fix-typo");
            performTranslation();
        }
    }

    /**
     * Starts a new Entry with empty text and empties all four text views; the empty source also
     * disarms the watcher. resetTranslationUIElements then lays out for a hidden keyboard.
     */
    private void clearText() {
        entry = new Entry(entry, "");
        _sourceEditText.setText("");
        _translatedEditText.setText("");
        _romanizationFromTextView.setText("");
        _romanizationToTextView.setText("");
        Entry.alreadyShownLanguageMismatchAlert = false;
        resetTranslationUIElements(false);
    }

    /**
     * Before a view exists it only records that the translator should be shown. Afterwards it
     * builds the UI the first time and registers the keyboard listener, then shows the language
     * spinners set to the entry's languages.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (Utilities.debug) {
            Utilities.log("### TranslatorStaticFragment: onHiddenChanged: ");
        }

        if (translatorFragmentView == null) {
            shouldShowTranslator = true;
        } else {
            if (!isInitDone) {
                isInitDone = true;
                buildUI();
                addKeyboardVisibleListener();
            }
            LanguagePickerActivity.showSpinners();
            LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 0, entry.getLangFromLong());
            LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 1, entry.getLangToLong());
        }
    }

    /**
     * Runs its body once per process, because speechRecognitionManager is static and set here.
     */
    private void translatorStartup() {
        if (speechRecognitionManager == null) {
            speechRecognitionManager = new SpeechRecognitionManager();
            speechRecognitionManager.init();
            TranslatorManager.initializeTranslationEngine();
            HistoryManager.loadHistory();
            HistoryManager.loadFavorites();
        }
    }

    public void handleHistorySelection(Entry pEntry) {
        // Set before setText so the watcher-triggered translation is skipped and the stored result
        // is shown as is. The text the box already holds doesn't arm the watcher, so it sets no
        // flag.
        isHistorySelection = !pEntry.getFromText().equals(_sourceEditText.getText().toString());
        // The history object itself becomes the current entry; a later language change clones it
        // before editing.
        entry = pEntry;
        _translatedEditText.setText(entry.TranslatedText);
        setRomanizationFromText();
        setRomanizationToText();
        _sourceEditText.setText(entry.getFromText());
        // Applies the loaded entry's languages and sets previousTextToTranslate to null, so a
        // later explicit request sends this text again.
        handleLanguageUpdate();
        resetTranslationUIElements(false);
    }

    /**
     * The text of the last request sent, or null to force the next one through; set by
     * performTranslation and cleared by handleLanguageUpdate and translationFailed.
     */
    private String previousTextToTranslate = null;
}
