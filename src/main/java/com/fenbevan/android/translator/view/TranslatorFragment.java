/*
 * Runs the main translation screen: it inflates one layout, builds its controls the first time the
 * fragment is shown, and keeps the current translation in the mutable entry field, which most
 * actions replace with a new Entry rather than edit. Text reaches performTranslation from the
 * keyboard action, from an idle timer in SourceTextWatcher, from another app, and from language
 * changes and typo fixes. performTranslation drops repeated or empty requests and hands entry and
 * the static translationCallback to TranslatorManager. The callback finds the fragment through
 * PagerRootFragment and calls updateTranslation, which fills entry and posts
 * updateTranslationRunnable to redraw and resize the views. When the keyboard is hidden, that
 * runnable, or the keyboard listener once it closes, also shows the language-mismatch and typo
 * dialogs and saves the entry to history.
 */
package com.fenbevan.android.translator.view;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
 * The translator fragment where the main translation is taking place. This class is responsible for managing the
 * translator UI and its components, handling user actions on the UI elements, performing the translation, and listening
 * translation.
 */
public class TranslatorFragment extends Fragment {

	/**
	 * Bold-italic markers around the corrected words in a typo suggestion. replaceTypoTranslation
	 * strips both before the suggestion becomes the source text.
	 */
	private static final String B_I = "<b><i>";
	private static final String B_I_END = "</i></b>";

	// Placeholder text used while measuring the source text view
	private static final String DUMMY_TEXT = "__";

	/**
	 * Registers this instance with PagerRootFragment, so the static translationCallback can reach
	 * the fragment through getTranslatorFragment without holding a reference of its own.
	 */
	public TranslatorFragment() {
		PagerRootFragment.setTranslatorFragment(this);
	}

	// Main translation Entry to work with
	public Entry entry = new Entry();

	/**
	 * Doubles as a retry button. performTranslation and translationFailed give it the translate
	 * icon, updateTranslationRunnable gives it the delete icon once a translation exists, and
	 * clearTextOrRetryTranslation picks its action from whether the translation box is empty.
	 */
	public Button buttonClearText = null;
	public ProgressBar progressBar = null;

	/**
	 * The pre menu stays visible whenever the keyboard is hidden. The post menu is visible only
	 * when the keyboard is hidden and the source box holds text; resetTranslationUIElements
	 * enforces both rules.
	 */
	public FloatingActionMenu preTranslationActions = null;
	public FloatingActionMenu postTranslationActions = null;
	private View sourceEditTextSeparator;

	private FloatingActionButton keyboardButton = null;
	private FloatingActionButton ocrButton = null;
	private FloatingActionButton fingerPaintButton = null;
	private FloatingActionButton pasteButton = null;
	public FloatingActionButton speakButton = null;
	public FloatingActionButton historyButton = null;
	public FloatingActionButton favoritesButton = null;
	public FloatingActionButton addToFavoritesButton = null;
	public FloatingActionButton shareButton = null;
	private FloatingActionButton copyButton = null;
	public FloatingActionButton listenButton = null;
	public FloatingActionButton listenSourceButton = null;

	/**
	 * These text views are bound again by each setupTextEdits call and stay null until buildUI has
	 * run, so any method that reads them needs isInitDone to be true first.
	 */
	public EditText _sourceEditText = null;
	public TextView _translatedEditText = null;
	TextView _romanizationFromTextView = null;
	TextView _romanizationToTextView = null;

	/**
	 * Static, so one recognizer serves every instance. translatorStartup creates it, and its null
	 * state also decides whether the engine, history and favorites still need loading.
	 */
	private static SpeechRecognitionManager speechRecognitionManager = null;

	/**
	 * Static flag shared with the watcher timer. handleHistorySelection sets it, and the next idle
	 * tick clears it instead of translating, so a text loaded from history is not sent again.
	 */
	static boolean isHistorySelection = false;
	/**
	 * Static counter raised by each resetTranslationUIElements pass that finds text with the
	 * keyboard hidden. Value 0 triggers showFirstTime, and the menu toggle listener only shows an
	 * ad once it is above 3.
	 */
	private static int firstTime = 0;
	/**
	 * Captured once, so each language update rebuilds the hint from the layout's own text. A hint
	 * "H" becomes "H (X)" and then "H (Y)", instead of gathering one suffix per change.
	 */
	private static CharSequence originalHint = null;

	/**
	 * Set by onHiddenChanged just before buildUI and cleared in onDestroy. onResume and onDestroy
	 * use it to skip work on views that were never bound.
	 */
	public boolean isInitDone = false;
	/**
	 * Records a show request that came before the view existed. onViewCreated reads it and runs
	 * the deferred build.
	 */
	public boolean shouldShowTranslator = false;
	/**
	 * When set, the next updateTranslationRunnable clears it and reads the new translation aloud
	 * once.
	 */
	public boolean _fromVoice;

	/**
	 * Font size in sp from preferences, default 18. It applies to the source box and, while the
	 * keyboard is showing, to the translation box.
	 */
	private int defaultFontSize;
	/**
	 * Translation text size in pixels, as getTextSize returns it. setTranslationTextViewSize
	 * restores it with COMPLEX_UNIT_PX, undoing the sp size set while typing.
	 */
	private float defaultTranslatedTextSize = 0;

	// Handle the double click event on copyFromTextView
	private static final long DOUBLE_CLICK_TIME_DELTA = 300;
	/**
	 * Time of the previous tap on the translation box, compared against DOUBLE_CLICK_TIME_DELTA to
	 * detect a double tap.
	 */
	long lastClickTime = 0;

	/**
	 * Upper bound on the lines counted when setSourceTextViewSize sets the source box height.
	 */
	private static final int maxSourceLineCount = 4;
	/**
	 * A null listener means none is registered. onDestroy unregisters through keyboardUnregistrar
	 * and nulls the listener, so addKeyboardVisibleListener can register a new one.
	 */
	private KeyboardVisibilityEventListener keyboardVisibilityEventListener;
	private Unregistrar keyboardUnregistrar;
	/**
	 * The watcher owns a repeating timer task, so every replaced or destroyed watcher must have
	 * that task cancelled or it keeps polling.
	 */
	private SourceTextWatcher sourceTextWatcher;
	/** Whether handleTextAlignment has added the right-to-left margin to the source box. */
	private boolean rToLMarginAdded = false;
	/**
	 * Last text sent for translation. isRepeatedTranslationRequest compares against it, and
	 * handleLanguageUpdate nulls it so the same text can be sent again in new languages.
	 */
	private String previousTextToTranslate = null;

	/**
	 * Inflated once and then reused. The inflater and container are kept so
	 * setupTranslatorFragmentView can inflate again with the same arguments.
	 */
	private View translatorFragmentView;
	private LayoutInflater translatorInflater;
	private ViewGroup translatorContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// A second onCreateView returns the view already built, so widgets bound by buildUI keep
		// pointing at the views on screen.
		if (translatorFragmentView != null) {
			return translatorFragmentView;
		}
		translatorInflater = inflater;
		translatorContainer = container;
		setupTranslatorFragmentView();

		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: onCreateView: timing: time to create UI = "
					+ (System.currentTimeMillis() - MainActivity.startupTime) + ", isDynamic = "
					+ TranslatorPreferences.useDynamicLayout);
		}
		return translatorFragmentView;
	}

	/**
	 * Needs onCreateView to have stored the inflater first. The layout is chosen by the
	 * dynamic-layout preference, and attachToRoot is false because the fragment machinery adds the
	 * returned view itself.
	 */
	public void setupTranslatorFragmentView() {
		int layoutId = R.layout.translator_static;
		if (TranslatorPreferences.useDynamicLayout) {
			layoutId = R.layout.translator;
		}
		translatorFragmentView = translatorInflater.inflate(layoutId, translatorContainer, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		translatorFragmentView = view;

		// The translator is shown when onHiddenChanged asked for it before the view existed, or
		// when WordOfTheDay.shouldShow is true for the translator page index.
		boolean shouldShow = shouldShowTranslator || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR);

		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: onViewCreated: shouldShow = " + shouldShow + ", view = " + view);
		}
		if (shouldShow) {
			MainActivity.showTranslator();
			// Calling onHiddenChanged directly runs the first build, buildUI plus the keyboard
			// listener, now that translatorFragmentView is set.
			onHiddenChanged(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: onDestroy: clearing text");
		}
		// clearText reads widgets bound by buildUI, so it runs only after initialization.
		// Resetting the flag afterwards makes a later show build the UI again.
		if (isInitDone) {
			clearText();
		}
		isInitDone = false;

		// Stops the 700 ms polling. Without this, the timer keeps posting ticks that read this
		// fragment's views.
		if (sourceTextWatcher != null) sourceTextWatcher.timerTask.cancel();
		// Unregistering and dropping the listener lets addKeyboardVisibleListener register a new
		// one when the UI is built again.
		if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
		keyboardVisibilityEventListener = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: onResume: isInitDone = " + isInitDone);
		}
		// Acts only once buildUI has run. The listener call does nothing while one is still
		// registered. The layout reset assumes a hidden keyboard, and any text another app handed
		// over is then translated.
		if (isInitDone) {
			addKeyboardVisibleListener();
			resetTranslationUIElements(false);
			handleReceivedText();
		}
	}

	/**
	 * The order matters. translatorStartup creates speechRecognitionManager, which enableVoice
	 * uses. Languages are read before handleLanguageUpdate applies them. setupTextEdits binds the
	 * text boxes that setupButtons, updateFonts and the layout reset all touch.
	 */
	public void buildUI() {

		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: buildUI");
		}

		translatorStartup();
		entry.readSelectedLanguagesFromPrefs();

		setupTextEdits();
		setupButtons();
		updateFonts();
		handleLanguageUpdate();
		resetTranslationUIElements(false);

		setupTranslationButton();

		// scheduling to open the fab menu with delay of 500 milliseconds
		Utilities.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only waits; opening the menu is posted to the UI thread. The
				// null check covers a layout without this menu.
				GfContextManager.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (preTranslationActions != null) {
							preTranslationActions.open(true);
						}
					}
				});
			}
		}, 500);
	}

	private void addKeyboardVisibleListener() {

		// The guard keeps a single registration alive, however often onResume and onHiddenChanged
		// call this method.
		if (keyboardVisibilityEventListener == null) {
			keyboardVisibilityEventListener = new KeyboardVisibilityEventListener() {
				@Override
				public void onVisibilityChanged(boolean isOpen) {
					// Closing the keyboard runs the steps updateTranslationRunnable skips while
					// typing: the mismatch dialog, the typo dialog, and saving entry to history.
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
	 * Reads the current keyboard state itself; the overload below takes it from a caller that
	 * already knows it.
	 */
	private void resetTranslationUIElements() {
		boolean isSoftKeyboardShowing = KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager
				.getActivity());
		resetTranslationUIElements(isSoftKeyboardShowing);
	}

	private void resetTranslationUIElements(boolean isSoftKeyboardShowing) {
		// Two lines while typing leave room above the keyboard; the full line count applies
		// otherwise.
		_sourceEditText.setLines(isSoftKeyboardShowing ? 2 : Constants.TEXT_EDIT_MAX_LINES);
		if (isSoftKeyboardShowing) {
			if (buttonClearText != null) {
				buttonClearText.setVisibility(View.INVISIBLE);
			}
			if (preTranslationActions != null) {
				preTranslationActions.close(false);
				preTranslationActions.setVisibility(View.INVISIBLE);
			}
			if (postTranslationActions != null) {
				postTranslationActions.setVisibility(View.INVISIBLE);
			}
			// While typing, the translation uses the preference size in sp.
			// setTranslationTextViewSize later puts back the layout size in px.
			_translatedEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
		} else {
			// The method handles three states: keyboard showing; keyboard hidden with an empty
			// source box; keyboard hidden with text. Only the last one shows the post menu and the
			// separator and resizes both boxes.
			boolean isSourceTextEmpty = Utilities.isEmpty(_sourceEditText.getText().toString());
			if (isSourceTextEmpty) {
				if (buttonClearText != null) {
					buttonClearText.setVisibility(View.INVISIBLE);
				}
				if (preTranslationActions != null) {
					preTranslationActions.setVisibility(View.VISIBLE);
				}
				if (postTranslationActions != null) {
					postTranslationActions.setVisibility(View.INVISIBLE);
				}
				if (sourceEditTextSeparator != null) {
					sourceEditTextSeparator.setVisibility(View.INVISIBLE);
				}
			} else {
				if (sourceEditTextSeparator != null) {
					sourceEditTextSeparator.setVisibility(View.VISIBLE);
				}
				if (buttonClearText != null) {
					buttonClearText.setVisibility(View.VISIBLE);
				}
				if (preTranslationActions != null) {
					preTranslationActions.setVisibility(View.VISIBLE);
				}
				if (postTranslationActions != null) {
					postTranslationActions.setVisibility(View.VISIBLE);
				}
				// The boxes are resized only here, when there is text and the keyboard is hidden,
				// because both sizes depend on the final layout positions.
				setSourceTextViewSize();
				setTranslationTextViewSize();
				// Post-increment: the first pass reads 0 and runs showFirstTime, later passes read
				// 1 or more and skip it. The counter keeps rising on every such pass and feeds the
				// ad rule in setupTranslationActionsView.
				if (firstTime++ < 1) {
					showFirstTime();
				}
			}
		}
	}

	/**
	 * This method makes the postTranslation floating action menu open and close to show the user that more options can
	 * be seen by tapping the floating action button. This is done only the first time.
	 */
	private void showFirstTime() {
		// Give a delay of 500 milliseconds for the fab menu to open and close itself
		if (postTranslationActions != null && !KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity()) && !Tutorial.isInTutorial) {
			// Opens at 500 ms and closes at 1300 ms, so the menu stays open for about 800 ms. Both
			// steps are posted to the UI thread.
			Utilities.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					GfContextManager.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							togglePostTranslationDynamicMenuButtons(true);
						}
					});
				}
			}, 500);

			// Give a second delay to close the opened fab menu after opening it
			Utilities.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					GfContextManager.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							togglePostTranslationDynamicMenuButtons(false);
						}
					});
				}
			}, 1300);
		}
	}

	/**
	 * post-translation fab menu is opened or closed based on the passed argument
	 * @param toOpen true for open and false for close
	 */
	public void togglePostTranslationDynamicMenuButtons(boolean toOpen) {
		// Opening and closing are not animated, and nothing happens when the layout has no post
		// menu.
		if (postTranslationActions != null) {
			if (toOpen)
				postTranslationActions.open(false);
			else
				postTranslationActions.close(false);
		}
	}

	/**
	 * When the application is opened from another application, check if the received text is null or not and start
	 * the translation task accordingly.
	 */
	private void handleReceivedText() {
		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: handleReceivedText: receivedText = " + MainActivity.receivedText);
		}
		// receivedText is a static field on MainActivity. Nulling it after use stops a later
		// onResume from translating the same shared text again.
		if (!Utilities.isEmpty(MainActivity.receivedText)) {
			// setSourceText trims the text and stores it in entry before the immediate translation
			// below.
			setSourceText(MainActivity.receivedText);
			MainActivity.receivedText = null;
			AnalyticsManager.logEvent("translate-from-other-app");
			performTranslation();
		}
	}

	/**
	 * Called from buildUI each time the UI is built, so it must first detach the watcher from the
	 * old box before binding new views.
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
		// The movement method lets these views scroll inside the fixed heights that
		// setTranslationTextViewSize gives them.
		_translatedEditText.setMovementMethod(new ScrollingMovementMethod());
		_romanizationFromTextView.setMovementMethod(new ScrollingMovementMethod());
		_romanizationToTextView.setMovementMethod(new ScrollingMovementMethod());

		// The variable first holds the background color, then is reused for the text color of all
		// four views, hints included.
		int color = TranslatorPreferences.getTextBackgroundColor();
		translatorFragmentView.setBackgroundColor(color);

		color = TranslatorPreferences.getTextColor();
		_sourceEditText.setTextColor(color);
		_sourceEditText.setHintTextColor(color);
		_translatedEditText.setTextColor(color);
		_romanizationFromTextView.setTextColor(color);
		_romanizationToTextView.setTextColor(color);

		// The watcher constructor schedules its polling timer at once, so each new watcher starts
		// its own 700 ms cycle.
		sourceTextWatcher = new SourceTextWatcher();
		_sourceEditText.addTextChangedListener(sourceTextWatcher);
		// Captured after binding, in pixels, before any sp size is applied; it is the size
		// setTranslationTextViewSize returns to.
		defaultTranslatedTextSize = _translatedEditText.getTextSize();
	}

	/**
	 * Each setup binds a widget field from translatorFragmentView and attaches its handlers. The
	 * listen buttons, ocrButton and speakButton must be bound here before buildUI calls
	 * handleLanguageUpdate, which sets their visibility.
	 */
	private void setupButtons() {
		setupSpeakerButton();
		setupKeyboardButton();
		setupOCRButton();
		setupFingerPaintButton();
		setupPasteButton();
		setupHistoryButton();
		setupFavoritesButton();
		setupAddToFavoritesButton();
		setupShareButton();
		setupClearButton();
		setupTranslationActionsView();
		setupListenSourceButton();

		setupListenTranslationButton();
		setupCopyButton();
		setupCopyFromTextView();
		setupTranslateButton();

	}

	private void setupTranslateButton() {
		// Applies only when Enter is not set to insert a new line: the box takes
		// sentence-capitalised text, wraps instead of scrolling sideways, and its keyboard action
		// key is labelled Translate.
		if (!Preferences.isEnterNewLine()) {
			_sourceEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			_sourceEditText.setHorizontallyScrolling(false);
			// resetTranslationUIElements, which buildUI runs afterwards, sets the line count
			// again.
			_sourceEditText.setLines(10);
			_sourceEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			_sourceEditText.setImeActionLabel("Translate", EditorInfo.IME_ACTION_DONE);
			_sourceEditText.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// A hardware key event replaces the IME action id with the key action. Both
					// the down and the up event then pass the check below, and only the down
					// translates. KeyEvent.ACTION_DOWN and ACTION_UP are 0 and 1, so IME action ids
					// 0 and 1 also pass it.
					if (event != null) {
						actionId = event.getAction();
					}

					if (Utilities.debug) {
						Utilities.log("#### TranslatorFragment: setupTranslateButton: actionId = " + actionId);
					}
					// If triggered by an enter key, this is the event, or if this is not the enter key then this is
					// the event.
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.ACTION_DOWN
							|| actionId == KeyEvent.ACTION_UP) {
						// A hardware Enter gives a down and an up event. Only a null event,
						// meaning a soft-keyboard action, or the down half starts a translation,
						// so one press translates once.
						if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
							progressBar.setVisibility(View.VISIBLE);
							// Hides the keyboard using the focused view's window token; the
							// keyboard listener then restores the full layout.
							InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);

							inputManager.hideSoftInputFromWindow(GfContextManager
									.getActivity().getCurrentFocus().getWindowToken(), 0);
							AnalyticsManager.logEvent("translate-keyboard-go");
							performTranslation();
						}
						// The up event is reported as handled too, so neither half of the key
						// press falls through to default Enter handling.
						handled = true;
					}

					return handled;
				}
			});
		}

	}

	private void setupListenSourceButton() {
		listenSourceButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.menu_item_listen_input);
		listenSourceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalyticsManager.logEvent("listenSource");
				listenTranslationSource();
			}
		});
		// A long press opens the voice speed seek bar. Returning false leaves it unconsumed, so
		// releasing the button can also deliver a click that speaks.
		listenSourceButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				GfTTSUtil.addVoiceSpeedSeekBarWorker(listenSourceButton);
				AnalyticsManager.logEvent("listenSource-long");
				return false;
			}
		});
	}

	private void setupListenTranslationButton() {
		listenButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.menu_item_listen_translation);
		listenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalyticsManager.logEvent("listen");
				listenTranslation();
			}
		});
		listenButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				GfTTSUtil.addVoiceSpeedSeekBarWorker(listenButton);
				AnalyticsManager.logEvent("listen-long");
				return false;
			}
		});
	}

	private void setupClearButton() {
		// The progress bar is bound here as well. setupButtons runs this before any handler can
		// use progressBar.
		progressBar = (ProgressBar) translatorFragmentView.findViewById(R.id.progress_bar);
		buttonClearText = (Button) translatorFragmentView.findViewById(R.id.btnClearText);
		// Listening to button event
		OnClickListener clearButtonOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				// After clearing or retrying, the layout is reset as if the keyboard were hidden.
				clearTextOrRetryTranslation();
				resetTranslationUIElements(false);
			}
		};
		if (buttonClearText != null) {
			buttonClearText.setOnClickListener(clearButtonOnClickListener);
		}
	}

	private void clearTextOrRetryTranslation() {
		// An empty translation means the last attempt failed or has not returned, so the button
		// retries with the spinner showing. Otherwise it clears both boxes.
		if (Utilities.isEmpty(_translatedEditText.getText().toString())) {
			progressBar.setVisibility(View.VISIBLE);
			AnalyticsManager.logEvent("translate-retry");
			performTranslation();
		} else {
			clearText();
		}
	}

	private void setupTranslationButton() {
	}

	private void setupTranslationActionsView() {
		preTranslationActions = (FloatingActionMenu) translatorFragmentView.findViewById(R.id.preTranslationActions);
		postTranslationActions = (FloatingActionMenu) translatorFragmentView.findViewById(R.id.postTranslationActions);
		sourceEditTextSeparator = translatorFragmentView.findViewById(R.id.sourceEditTextSeparator);

		// Only the post menu gets this listener. An ad is shown on closing it when the app is not
		// the pro version and firstTime is above 3, that is after four or more resize passes with
		// text.
		FloatingActionMenu.OnMenuToggleListener listener = new FloatingActionMenu.OnMenuToggleListener() {

			@Override
			public void onMenuToggle(boolean opened) {
				// Show interstitial ad when the post translation floating action menu is closed
				if (!opened && !TranslatorPreferences.isProVersion && firstTime > 3) {
					AdHandler.showInterstitial();
				}
			}
		};
		if (preTranslationActions != null) {
			preTranslationActions.setClosedOnTouchOutside(true);
		}
		if (postTranslationActions != null) {
			postTranslationActions.setClosedOnTouchOutside(true);
			postTranslationActions.setOnMenuToggleListener(listener);
		}

	}

	private void setupShareButton() {
		shareButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.menu_item_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flurryMap is one static map shared by every analytics event, so each handler
				// clears it before filling it to keep keys from earlier events out of this one.
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
				AnalyticsManager.logEvent("share-translation", AnalyticsManager.flurryMap);
				// Shares entry.TranslatedText as it is at click time, which may be empty before
				// any translation.
				SharingUtilities.showShareOptionsDialog(getActivity(), "", entry.TranslatedText);
			}
		});
	}

	private void setupCopyButton() {
		copyButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.menu_item_copy);
		// The copy button is optional in the layout, so the handler is attached only when the view
		// exists.
		if (copyButton != null) {
			copyButton.setOnClickListener(new View.OnClickListener() {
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
	}

	/**
	 * A click event is not handled on TextView. Instead double tap ( or long tap ) event is handled.
	 * For now, both double tap and long tap performs the same action.
	 */
	private void setupCopyFromTextView() {
		_translatedEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Double tap detection. Taps at t=1000 and t=1250 are 250 ms apart, under 300, so
				// the second copies. A third at t=1700 is 450 ms after the second and does not.
				long clickTime = System.currentTimeMillis();
				if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
					copyTextToClipboard(false);
				}
				// Updated on every tap, so three taps each under 300 ms apart copy twice.
				lastClickTime = clickTime;
			}
		});

		// Long press copies at once. Returning false leaves the press unconsumed, so its release
		// may still count as a tap.
		_translatedEditText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick( View view) {
				copyTextToClipboard( true);
				return false;
			}
		});
	}
	private void copyTextToClipboard( boolean isLongTap) {
		// Nothing is copied or shown for an empty translation.
		if (!Utilities.isEmpty(entry.TranslatedText)) {
			AnalyticsManager.flurryMap.clear();
			AnalyticsManager.flurryMap.put("text", entry.TranslatedText);
			AnalyticsManager.logEvent(isLongTap ? "copy-translation-long" : "copy-translation", AnalyticsManager.flurryMap);
			SharingUtilities.copyToClipboard(entry.TranslatedText);
			// The toast quotes at most 15 characters followed by "...". A 40-character translation
			// shows characters 0 to 14, and a 5-character one shows all five plus the dots.
			int len = entry.TranslatedText.length();
			if (len > 15) {
				len = 15;
			}
			ToastManager.showToast("Copied '" + entry.TranslatedText.substring(0, len) + "...' to clipboard");
		}
	}

	private void setupHistoryButton() {
		// history button
		historyButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnHistory);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				PagerRootFragment.showHistory("history");
				// Closing the pre menu after switching pages keeps it from staying open when the
				// translator is shown again.
				preTranslationActions.close(false);
			}
		};
		historyButton.setOnClickListener(listener);
	}

	private void setupAddToFavoritesButton() {
		addToFavoritesButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.menu_item_add_favorite);
		addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read and raised by one only for the analytics event; nothing here writes the
				// count back.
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

	private void setupFavoritesButton() {
		// favorites button
		favoritesButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnFavorites);
		OnClickListener listener = new OnClickListener() {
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
		ocrButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OCR uses the source code in entry.getLangFromForOCR form. The finger paint
				// button calls the same handler and differs only by the final argument.
				OcrManager.handleOCRButtonOnClick(entry.getLangFromForOCR(), entry.getLangTo(), false);
			}
		});
	}

	private void setupFingerPaintButton() {
		fingerPaintButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnFingerPaint);
		if (fingerPaintButton != null) {
			fingerPaintButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OcrManager.handleOCRButtonOnClick(entry.getLangFromForOCR(), entry.getLangTo(), true);
					preTranslationActions.close(false);
				}
			});
		}
	}

	private void setupPasteButton() {
		pasteButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnPaste);
		if (pasteButton != null) {
			pasteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pasteText();
					preTranslationActions.close(false);
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void pasteText() {
		// Only a primary clip with a plain-text type is used, and only its first item.
		ClipboardManager clipboard = (android.content.ClipboardManager) GfContextManager.getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				String pasteData = item.getText().toString();
				// The pasted text is not translated here. setSourceText changes the box, which
				// arms the watcher, and the idle tick then translates it.
				setSourceText(pasteData);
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

	private void setupKeyboardButton() {
		keyboardButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnKeyboard);
		keyboardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleKeyboardButtonOnClick();
			}
		});
	}

	private void handleKeyboardButtonOnClick() {
		AnalyticsManager.logEvent("keyboard");
		InputMethodManager imm = (InputMethodManager) GfContextManager
				.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggles the keyboard. Focus on the source box sends typed text there, and
		// the keyboard listener switches to the typing layout.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		_sourceEditText.requestFocus();
		preTranslationActions.close(false);
	}

	private void setupSpeakerButton() {
		speakButton = (FloatingActionButton) translatorFragmentView.findViewById(R.id.btnMic);
		speakButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preTranslationActions.close(false);
				AnalyticsManager.logEvent("speak");
				// Free-form recognition in the source language code, with a prompt naming the
				// language by its long name.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, entry.getLangFromForTranslation());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						getString(R.string.mic_speak, entry.getLangFromLongForTranslation()));
				// The activity's startActivityForResult is used, so the recognition result is
				// delivered to the activity, not to this fragment.
				getActivity().startActivityForResult(intent, MainActivity.SPEECH_REQUEST_CODE);
			}
		});
	}

	/**
	 * User has selected the <--> button for switching source and target languages
	 */
	public void handleSwitchLanguage() {
		// The new Entry copies only the source text and the swapped language pairs, so
		// translation, romanization and typo fields start out empty.
		Entry newEntry = new Entry();
		newEntry.setFromText(entry.getFromText());
		newEntry.setLangFrom(entry.getLangTo());
		newEntry.setLangFromLong(entry.getLangToLong());
		newEntry.setLangTo(entry.getLangFrom());
		newEntry.setLangToLong(entry.getLangFromLong());
		entry = newEntry;
		// handleLanguageUpdate saves the swapped pair and nulls previousTextToTranslate, so
		// performTranslation sends the unchanged text again instead of treating it as a repeat.
		handleLanguageUpdate();
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("from", entry.getLangFromLong());
		AnalyticsManager.flurryMap.put("to", entry.getLangToLong());
		AnalyticsManager.logEvent("translate-switch-lang", AnalyticsManager.flurryMap);
		performTranslation();
	}

	/**
	 * User has selected a language from either the source or destination language selection spinner
	 * 
	 * @param fromORTo
	 *            spinner id
	 * @param langLongName
	 *            long name of the selected language
	 */
	public void handleLanguageChange(int fromORTo, String langLongName) {
		// A fromORTo of 0 changes the source language and any other value changes the target. The
		// setters act on the Entry returned by entry.clone(), which becomes the new entry.
		TranslationLanguageManager.updateLanguageUsageCount(langLongName);
		String lang = TranslationLanguageManager.getLangName(langLongName);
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
	 * Enable voice, Text to Speech (TTS) and Optical Character Recognition (OCR) functionalities based on the selected
	 * source and destination languages
	 */
	protected void handleLanguageUpdate() {
		// Read before the first language suffix is added, so originalHint holds the layout's plain
		// hint.
		if (originalHint == null) {
			originalHint = _sourceEditText.getHint();
		}

		// When both sides are the same, only the alert is shown: nothing is saved, the buttons
		// keep their state, and callers still go on to performTranslation.
		if (entry.getLangFrom().equals(entry.getLangTo())) {
			AlertManager.showAlert("From and To languages cannot be same. "
					+ "Please check the language selection on top of the screen.");
		} else {
			entry.writeSelectedLanguagesToPrefs();
			// A text already translated is translated again in the new languages.
			previousTextToTranslate = null;
			// Spinner 0 is the source and spinner 1 the target; both are set from entry's long
			// names.
			LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 0, entry.getLangFromLong());
			LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_TRANSLATOR, 1, entry.getLangToLong());
			// These run after the languages are saved, because each reads its state from entry.
			enableTTS();
			enableVoice();
			enableOCR();
			handleTextAlignment();
			_sourceEditText.setHint(originalHint + " (" + entry.getLangFromLongForTranslation() + ")");
		}
	}

	private void enableOCR() {
		// The OCR button is hidden only for the source code "ar" and shown for every other source.
		if ("ar".equals(entry.getLangFrom())) {
			ocrButton.setVisibility(View.GONE);
		} else {
			ocrButton.setVisibility(View.VISIBLE);
		}
	}

	private void enableTTS() {
		// Both layouts apply the same rule: each listen button is visible only when
		// TtsManager.isTTS is true for its side's language.
		if (TranslatorPreferences.useDynamicLayout) {
			enableTTSDynamicLayout();
		} else {
			enableTTSStaticLayout();
		}
	}

	private void enableTTSDynamicLayout() {

		if (TtsManager.isTTS(entry.getLangFrom())) {
			listenSourceButton.setVisibility(View.VISIBLE);
		} else {
			listenSourceButton.setVisibility(View.GONE);
		}
		if (TtsManager.isTTS(entry.getLangTo())) {
			listenButton.setVisibility(View.VISIBLE);
		} else {
			listenButton.setVisibility(View.GONE);
		}
	}

	private void enableTTSStaticLayout() {
		if (TtsManager.isTTS(entry.getLangFrom())) {
			listenSourceButton.setVisibility(View.VISIBLE);
		} else {
			listenSourceButton.setVisibility(View.GONE);
		}
		if (TtsManager.isTTS(entry.getLangTo())) {
			listenButton.setVisibility(View.VISIBLE);
		} else {
			listenButton.setVisibility(View.GONE);
		}
	}

	private void enableVoice() {
		// Hidden until the recognizer replies. A null language makes the button INVISIBLE, which
		// keeps its space in the layout, unlike the GONE used before the reply.
		speakButton.setVisibility(View.GONE);
		speechRecognitionManager.checkForLanguage(new Locale(entry.getLangFromForTranslation()),
				new SpeechRecognitionManager.RecognitionCallback() {
					@Override
					public void onLanguageDetails(String languageToUse) {
						if (languageToUse != null) {
							speakButton.setVisibility(View.VISIBLE);
						} else {
							speakButton.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	private void handleTextAlignment() {
		// rToLMarginAdded keeps the margin change from stacking. With a right margin of 16, a
		// right-to-left source makes it 116, a second right-to-left source leaves 116, and a
		// left-to-right source returns it to 16.
		if (TtsManager.isRToLLanguage(entry.getLangFrom())) {
			_sourceEditText.setGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _sourceEditText.getLayoutParams();
			// Adds 100 px to the right margin once; the left-to-right branch takes them off again.
			if (!rToLMarginAdded) {
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + 100,
						layoutParams.bottomMargin);
				_sourceEditText.setLayoutParams(layoutParams);
				rToLMarginAdded = true;
			}
			_romanizationFromTextView.setGravity(Gravity.RIGHT);
		} else {
			if (rToLMarginAdded) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _sourceEditText.getLayoutParams();
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin - 100,
						layoutParams.bottomMargin);
				_sourceEditText.setLayoutParams(layoutParams);
				rToLMarginAdded = false;
			}
			_sourceEditText.setGravity(Gravity.START);
			_romanizationFromTextView.setGravity(Gravity.START);
		}
		// The target side only changes gravity; its margin is never adjusted.
		if (TtsManager.isRToLLanguage(entry.getLangTo())) {
			_translatedEditText.setGravity(Gravity.RIGHT);
			_romanizationToTextView.setGravity(Gravity.RIGHT);
		} else {
			_translatedEditText.setGravity(Gravity.START);
			_romanizationToTextView.setGravity(Gravity.START);
		}
	}

	/**
	 * Updates text font and text size to the default font and default text size.
	 */
	public void updateFonts() {
		// The size comes from preferences with a default of 18 sp and is applied to the source
		// box; the translation box gets it only while the keyboard is showing.
		defaultFontSize = TranslatorPreferences.getInt("fontSize", 18);
		_sourceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
		// fontName holds a file path. An empty path keeps the layout typeface, and a file that
		// fails to load is logged while both boxes keep their current typeface.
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
	 * Translation callback handler for various translations - Success/No network/Alert
	 */
	static TranslationCallback translationCallback = new TranslationCallback() {
		// Handle the case of a successful translation response
		@Override
		public void translationSuccessful() {
			// The static callback reads the result from Entry's static fields, not from the Entry
			// that was sent, and moves to the UI thread because updateTranslation ends in view
			// changes.
			GfContextManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PagerRootFragment
							.getTranslatorFragment()
							.updateTranslation(Entry.translatedTextString, Entry.romanizationFromText,
									Entry.romanizationToText, Entry.typoSuggestionString);
				}
			});
		}

		// Shows an alert when the translation fails
		@Override
		public void translationFailed(final String message) {
			// Nothing is shown while the activity is finishing, so no dialog opens on an activity
			// that is going away.
			if (!GfContextManager.getActivity().isFinishing()) {
				GfContextManager.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertManager.showInternetDialog();
						// Stops the spinner; in the dynamic layout the clear button also goes back
						// to the translate icon.
						PagerRootFragment.getTranslatorFragment().progressBar.setVisibility(View.GONE);
						if (TranslatorPreferences.useDynamicLayout) {
							PagerRootFragment.getTranslatorFragment().buttonClearText
									.setBackgroundResource(R.drawable.ic_translate_black_24dp);
						}
						// The dialog tells of the failure. The translation is left empty, so the
						// clear button keeps its translate icon and a tap on it retries.
						PagerRootFragment.getTranslatorFragment().updateTranslation("", null, null, null);
					}
				});
			}
		}
	};

	/**
	 * Performs the translation task and logs the start event. Does not perform translation in case of no network;
	 * an alert is shown instead.
	 */
	public void performTranslation() {
		if (Utilities.debug) {
			Utilities.log("##### TranslatorFragment: performTranslation: isHistorySelection = " + isHistorySelection);
		}
		// Checks run in order: repeated or empty request, empty text, then network. Only a request
		// that passes all three reaches the engine.
		if (!isRepeatedTranslationRequest()) {
			String textToTranslate = _sourceEditText.getText().toString();
			if (Utilities.debug) {
				Utilities.log("##### TranslatorFragment: performTranslation: textToTranslate = " + textToTranslate);
			}
			if (!Utilities.isEmpty(textToTranslate)) {
				if (!Utilities.isNetworkAvailable()) {
					// runOnUiThread runs this at once, as performTranslation is called on the UI
					// thread.
					GfContextManager.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The offline path stops the spinner and turns the clear button into a
							// visible retry button before the dialog.
							progressBar.setVisibility(View.GONE);
							if (buttonClearText != null) {
								buttonClearText.setVisibility(View.VISIBLE);
								buttonClearText.setBackgroundResource(R.drawable.ic_translate_black_24dp);
							}
						}
					});
					AlertManager.showInternetDialog();
				} else {
					// A new Entry built from the current one and the text replaces entry, so the
					// callback's updateTranslation writes into this object.
					entry = new Entry(entry, textToTranslate);
					// Recorded before the reply arrives, so the watcher or a second Done press
					// with the same text is dropped once a translation is on screen.
					previousTextToTranslate = textToTranslate;
					entry.logTranslationEventStart();
					TranslatorManager.performTranslation(entry, translationCallback);
				}
			}
		}
	}

	/**
	 * Returns true if translation is requested for an empty text or the requested text has already been translated
	 * 
	 * @return result of validation
	 */
	private boolean isRepeatedTranslationRequest() {
		// Empty source text counts as a repeat, so there is nothing to send. An empty translation
		// box never counts, so a failed attempt can retry the same text.
		String textToTranslate = _sourceEditText.getText().toString();
		boolean isTextFromEmpty = Utilities.isEmpty(textToTranslate);
		if (isTextFromEmpty) {
			return true;
		}

		boolean isTextToEmpty = Utilities.isEmpty(_translatedEditText.getText().toString());
		if (isTextToEmpty) {
			return false;
		}

		// Otherwise the request is a repeat only when the exact text matches the last one sent.
		// After "hello" is translated, "hello " with a trailing space is sent again; after a
		// language change previousTextToTranslate is null and any text is sent.
		boolean result = textToTranslate.equals(previousTextToTranslate);
		if (Utilities.debug) {
			Utilities.log("##### TranslatorFragment: isRepeatedTranslationRequest: not translating again");
		}

		return result;
	}

	/**
	 * Updates translation fields with the new translation
	 * 
	 * @param pTranslatedTextString
	 *          translation for the given phrase
	 * @param pRomanizationFromText
	 *          romanization of the existing text (optional)
	 * @param pRomanizationToText
	 *          romanization of the translated text (optional)
	 * @param pTypoSuggestion
	 *          suggestion to correct typo (optional)
	 */
	public void updateTranslation(String pTranslatedTextString, String pRomanizationFromText,
			String pRomanizationToText, String pTypoSuggestion) {
		// Writes into whatever object entry holds when the reply arrives, then stamps the fetch
		// time and logs the end of the translation event.
		entry.TranslatedText = pTranslatedTextString;
		entry.RomanizedFromText = pRomanizationFromText;
		entry.RomanizedToText = pRomanizationToText;
		entry.TypoSuggestion = pTypoSuggestion;
		entry.updateFetchTime();
		entry.logTranslationEventEnd();
		// The redraw is posted to Utilities.handler, so it runs after this call returns instead of
		// inside the callback.
		Utilities.handler.post(updateTranslationRunnable);
	}

	/**
	 * Public and final, so the same runnable is posted each time. It always reads entry at run
	 * time, not the values passed to updateTranslation.
	 */
	public final Runnable updateTranslationRunnable = new Runnable() {
		@Override
		public void run() {
			if (Utilities.debug) {
			Utilities.log("##### TranslatorFragment: updateTranslationRunnable: " + entry + ", isListen = "
					+ Preferences.isListenTextEnabled());
		}
		// With listen-text on and speech available for the target, ClickableWords fills the box.
		// Otherwise the plain translation is set.
		if (Preferences.isListenTextEnabled() && TtsManager.isTTS(entry.getLangTo())) {
			ClickableWords.init(_translatedEditText, entry.TranslatedText, entry.getLangToForTranslation(),
					_translatedEditText.getCurrentTextColor());
		} else {
			_translatedEditText.setText(entry.TranslatedText);
		}
		setRomanizationFromText();
		setRomanizationToText();

		// Clearing the flag before speaking keeps later translations from being read aloud too.
		if (_fromVoice) {
			_fromVoice = false;
			listenTranslation();
		}

		// The delete icon replaces the translate icon only when a translation arrived. An empty
		// result keeps the retry behaviour of clearTextOrRetryTranslation.
		if (buttonClearText != null && !Utilities.isEmpty(entry.TranslatedText)) {
			buttonClearText.setBackgroundResource(R.drawable.delete_128);
		}
		// This uses the no-argument form, so visibility and sizes follow the real keyboard state.
		resetTranslationUIElements();

		// While the keyboard is up, the dialogs and the history entry wait for the keyboard
		// listener, which runs the same three steps once the keyboard closes.
		if (!KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
			handleLangIdentification();
			handleTypos();
			HistoryManager.historyManager.addNewEntry(entry);
		}
		// The spinner is hidden last, after all view updates.
		progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Displays a dialog for language mismatch. This is done only if the language identification and user selected 
	 * source language are different.
	 */
	private void handleLangIdentification() {
		// Entry.langIdentified lists detected language codes with the first as the top candidate.
		// Nothing is shown when the list is empty or the keyboard is up.
		if (Entry.langIdentified.isEmpty() || KeyboardVisibilityEvent.isKeyboardVisible(GfContextManager.getActivity())) {
			return;
		}
		String identified = Entry.langIdentified.get(0);
		// When the top candidate already matches the source language, there is no mismatch.
		if (identified.equals(entry.getLangFrom())) {
			return;
		}
		// When the target language appears anywhere in the list, it wins over the top candidate,
		// and the dialog below then offers to swap directions.
		if (Entry.langIdentified.contains(entry.getLangTo())) {
			identified = entry.getLangTo();
		}

		final String identifiedLang = identified;
		String text = entry.getFromText();
		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: handleLangIdentification: Entry.identified = "
					+ Entry.langIdentified + ", identifiedLang = " + identifiedLang + ", shown = "
					+ Entry.alreadyShownLanguageMismatchAlert + ", text.length = " + text.length());
		}
		// Shown at most once per text. setSourceText and clearText reset the flag, and the dialog
		// sets it.
		if (Entry.alreadyShownLanguageMismatchAlert || Utilities.isEmpty(text)) {
			return;
		}

		// Short text gives unreliable detection. Asian locales need 4 or more characters; others
		// need a space and 8 or more. "good morning" (12 characters, one space) passes, while
		// "goodmorning" (11 characters, no space) does not.
		boolean isAsian = GfTTSUtil.isAsianLocale(identifiedLang);
		boolean useThreshold = false;
		if (isAsian) {
			if (text.length() >= 4) {
				useThreshold = true;
			}

		} else {
			if (text.contains(" ") && text.length() >= 8) {
				useThreshold = true;
			}
		}
		if (!useThreshold) {
			return;
		}
		// The long names on the spinners are turned into codes, through getLangName and then
		// Entry.getConvertedLang, so they can be compared with the detected code.
		String selectedFromLongLangName = LanguagePickerActivity.leftLanguageSpinner.getSelectedItem().toString();
		String fromLangInSpinner = TranslationLanguageManager.getLangName(selectedFromLongLangName);
		fromLangInSpinner = Entry.getConvertedLang(fromLangInSpinner);
		String selectedToLongLangName = LanguagePickerActivity.rightLanguageSpinner.getSelectedItem().toString();
		String toLangInSpinner = TranslationLanguageManager.getLangName(selectedToLongLangName);
		toLangInSpinner = Entry.getConvertedLang(toLangInSpinner);
		final String identifiedLangLongName = TranslationLanguageManager.getLangLongName(identifiedLang);

		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: handleLangIdentification: identified = " + Entry.langIdentified
					+ ", fromLangInSpinner = " + fromLangInSpinner + ", toLangInSpinner = " + toLangInSpinner
					+ ", textLength = " + text.length() + ", shown = "
					+ Entry.alreadyShownLanguageMismatchAlert);
		}
		AnalyticsManager.flurryMap.clear();
		AnalyticsManager.flurryMap.put("lang", entry.getLangFrom() + " to " + entry.getLangTo());
		AnalyticsManager.flurryMap.put("identified", Entry.langIdentified.toString());
		AnalyticsManager.flurryMap.put("text", entry.getFromText());
		AnalyticsManager.logEvent("lang-mismatch", AnalyticsManager.flurryMap);
		// The message is HTML so the language names appear in bold.
		String message = "Looks like you have entered text that is in <b>" + identifiedLangLongName
				+ "</b>, but your source language is set to <b>" + selectedFromLongLangName
				+ "</b>. Please change the source language to <b>" + identifiedLangLongName + "</b>, and try again.";
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Html.fromHtml(message)).setCancelable(true)
				.setNeutralButton(getResources().getString(R.string.close_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// When the detected language is the target selected on the spinner, the positive button
		// swaps the two languages. Otherwise it sets the detected language as the source.
		if (toLangInSpinner.equals(identified)) {
			builder.setPositiveButton("Use " + selectedToLongLangName + " to " + selectedFromLongLangName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							handleSwitchLanguage();
							AnalyticsManager.logEvent("translate-lang-identified-switch");
							performTranslation();
							dialog.dismiss();
						}
					});
		} else {
			builder.setPositiveButton("Use " + identifiedLangLongName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The source is changed on entry itself. handleLanguageUpdate then saves it
					// and nulls previousTextToTranslate, so the same text is sent again.
					entry.setLangFrom(identifiedLang);
					entry.setLangFromLong(identifiedLangLongName);
					handleLanguageUpdate();
					AnalyticsManager.logEvent("translate-lang-identified");
					performTranslation();
					dialog.dismiss();
				}
			});
		}
		// The dialog is created and shown on the UI thread, and the shown flag is set there.
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
				Entry.alreadyShownLanguageMismatchAlert = true;
			}
		});
	}

	/**
	 * Sets source text romanization text if available
	 */
	private void setRomanizationFromText() {
		// An empty romanization is hidden with GONE, so it takes no height in the translation box
		// calculation.
		_romanizationFromTextView.setText(entry.RomanizedFromText);
		if (Utilities.isEmpty(entry.RomanizedFromText)) {
			_romanizationFromTextView.setVisibility(View.GONE);
		} else {
			_romanizationFromTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets translated text romanization text if available
	 */
	private void setRomanizationToText() {
		_romanizationToTextView.setText(entry.RomanizedToText);
		if (Utilities.isEmpty(entry.RomanizedToText)) {
			_romanizationToTextView.setVisibility(View.GONE);
		} else {
			_romanizationToTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty box gets the placeholder so measuring reports one line rather than zero.
	 */
	private void setSourceTextViewSize() {
		// Setting text here passes through the watcher. The placeholder arms its timer, and
		// clearing it below leaves the box empty, which cancels it, so no translation follows.
		if (Utilities.isEmpty(_sourceEditText.getText().toString())) {
			_sourceEditText.setText(DUMMY_TEXT);
		}
		// The measure pass updates the line count for the current width before getLineCount is
		// read.
		measureViewHeight(_sourceEditText);
		int lineCount = _sourceEditText.getLineCount();
		if (lineCount > maxSourceLineCount) {
			lineCount = maxSourceLineCount;
		}
		if (Utilities.debug) {
			Utilities.log("##### TranslatorFragment: setSourceTextViewSize: "
					+ " lineCount = " + lineCount + ", measuredHeight = " + _sourceEditText.getMeasuredHeight()
					+ ", height = " + _sourceEditText.getHeight() + ", lineHeight = " + _sourceEditText.getLineHeight());
		}

		// Height is line height times the lines, capped at 4. With a 40 px line, 6 lines give 160
		// px and an empty box gives 40 px.
		_sourceEditText.getLayoutParams().height = _sourceEditText.getLineHeight() * lineCount;
		if (DUMMY_TEXT.equals(_sourceEditText.getText().toString())) {
			_sourceEditText.setText("");
		}
	}

	/**
	 * Runs only when the translation box has text. The box may take the space from its own top
	 * down to the bottom of the pre menu, minus any romanization shown under it.
	 */
	private void setTranslationTextViewSize() {

		if (!Utilities.isEmpty(_translatedEditText.getText().toString())) {
			_translatedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTranslatedTextSize);
			/**
			 * Get the bottom position of preTranslationActions view, trMeasuredHeight is the expected height of the textView without a forced
			 * height restriction
			 */
			int maxAllowedTranslationBoxHeight = preTranslationActions.getBottom() - _translatedEditText.getTop();

			// Example: pre menu bottom 1200 and box top 400 give 800 px; a shown 60 px
			// romanization leaves 740.
			if (!Utilities.isEmpty(entry.RomanizedToText)) {
				measureViewHeight(_romanizationToTextView);
				/**
				 * If romanization is displayed then subtract the size from the translation View height
				 */
				maxAllowedTranslationBoxHeight -= _romanizationToTextView.getMeasuredHeight();
			}

			measureViewHeight(_translatedEditText);
			// Text measured at 300 px gets exactly 300; text measured at 900 px is held at 740 and
			// scrolls inside the box.
			if (_translatedEditText.getMeasuredHeight() < maxAllowedTranslationBoxHeight) {
				/**
				 * If translated text needs very less space then use that, else leave the fixed space
				 */
				maxAllowedTranslationBoxHeight = _translatedEditText.getMeasuredHeight();
			} else {
				/**
				 * Sets the translatedText again
				 */
				_translatedEditText.setText(entry.TranslatedText);
			}

			// The computed height is forced on the layout params, replacing whatever the layout
			// gave.
			ViewGroup.LayoutParams params = _translatedEditText.getLayoutParams();
			/**
			 * Forces the height
			 */
			params.height = maxAllowedTranslationBoxHeight;
			_translatedEditText.setLayoutParams(params);

			if (Utilities.debug) {
				Utilities.log("##### TranslatorFragment: setTranslationTextViewSize:" + " hasRomText = "
						+ !Utilities.isEmpty(entry.RomanizedToText)
						+ ", maxAllowedTranslationBoxHeight = " + maxAllowedTranslationBoxHeight + ", preTop = "
						+ preTranslationActions.getTop() + ", trTop = " + _translatedEditText.getTop()
						+ ", romHeight = "
						+ _romanizationToTextView.getHeight() + ", trMeasuredHeight = "
						+ _translatedEditText.getMeasuredHeight());
			}
		}
	}

	/**
	 * Calculates and returns the max translation box height
	 * 
	 * @return max height
	 */
	@SuppressWarnings("unused")
	private int getMaxTranslationBoxHeight() {
		measureViewHeight(_romanizationToTextView);
		int yPosPreTranslationActions = preTranslationActions.getTop();
		int romanizationMeasuredHeight = _romanizationToTextView.getMeasuredHeight();
		int maxTranslationBoxHeight = 0;
		if (Utilities.debug) {
			Utilities.log("##### TranslatorFragment: getMaxTranslationBoxHeight: "
					+ "romanizationMeasuredHeight = " + romanizationMeasuredHeight + ", yPosPreTranslationActions = "
					+ yPosPreTranslationActions);
		}

		if (TranslatorPreferences.useDynamicLayout) {
			maxTranslationBoxHeight = yPosPreTranslationActions - _sourceEditText.getBottom() - romanizationMeasuredHeight;
		} else {
			maxTranslationBoxHeight = yPosPreTranslationActions - romanizationMeasuredHeight;
		}

		return maxTranslationBoxHeight;
	}

	/**
	 * Measures at most the view's current width with no height limit, so the measured height is
	 * what the content needs at that width; callers then read getMeasuredHeight.
	 */
	private static void measureViewHeight(View textView) {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(),
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Initiates listen for the translated text if network available and text speech is available
	 */
	private void listenTranslation() {
		if (Utilities.debug) {
			Utilities.log("##### is network available: " + Utilities.isNetworkAvailable());
		}
		// The network check comes first; an empty translation is then skipped without any message.
		if (!Utilities.isNetworkAvailable()) {
			AlertManager.showInternetDialog();
		} else {
			if (Utilities.debug) {
				Utilities.log("##### listenTranslation: entry = " + entry);
			}

			if (!Utilities.isEmpty(entry.TranslatedText)) {
				// Speech runs off the UI thread through GfAsyncTask and reads entry when it runs,
				// not when the button was pressed.
				GfAsyncTask.execute(new Runnable() {
					public void run() {
						Media.speakText(entry.TranslatedText, entry.getLangToForTranslation() );
					}
				});
			}
		}
	}

	/**
	 * Initiates listen for the from text if network available and text speech is available
	 */
	private void listenTranslationSource() {
		if (!Utilities.isNetworkAvailable()) {
			AlertManager.showInternetDialog();
		} else if (!Utilities.isEmpty(entry.getFromText())) {
			ToastManager.showToast(getString(R.string.translator_working));
			GfAsyncTask.execute(new Runnable() {
				public void run() {
					Media.speakText(entry.getFromText(), entry.getLangFromForTranslation());
				}
			});
		}
	}

	/**
	 * Sets the source text edit field with the passed text
	 * 
	 * @param text
	 *            to set
	 */
	public void setSourceText(String text) {
		// Null is ignored. Other text is trimmed and stored in entry before the box is set, and
		// setting the box arms the watcher.
		if (text != null) {
			text = text.trim();
			entry.setFromText(text);
			_sourceEditText.setText(text);
			// New text can raise the language-mismatch dialog again.
			Entry.alreadyShownLanguageMismatchAlert = false;
		}
	}

	/**
	 * Checks for a typo suggestion and shows a dialog offering the correction
	 */
	private void handleTypos() {
		// Runs after each translation and each time the keyboard closes, so an unanswered
		// suggestion can ask again until it is cleared.
		if (!Utilities.isEmpty(entry.TypoSuggestion)) {
			String message = "";
			try {
				// The string resource supplies the question and the suggestion follows it as HTML;
				// a failure is logged and no dialog appears.
				message = getResources().getString(R.string.translation_did_you_mean) + entry.TypoSuggestion;
				showTypoDialog(message);
			} catch (Exception e) {
				AnalyticsManager.logException("handle-typos", "", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Displays the typo correction dialog
	 * 
	 * @param message
	 *            that contains information about correcting the typos
	 */
	private void showTypoDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Html.fromHtml(message)).setCancelable(true)
				.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Answering no clears the suggestion, so later handleTypos calls do not
						// ask again.
						entry.TypoSuggestion = "";
						dialog.dismiss();
					}
				}).setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						replaceTypoTranslation();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Replaces the incorrect part with the correct part in the source text edit
	 */
	private void replaceTypoTranslation() {
		if (!Utilities.isEmpty(entry.TypoSuggestion)) {
			// Removes the markers, so "the <b><i>cat</i></b>" becomes "the cat" before it is used
			// as source text.
			entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I, "");
			entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I_END, "");
			setSourceText(entry.TypoSuggestion);
			entry.TypoSuggestion = "";
			// The history entry saved for the misspelled text is replaced instead of a new one
			// being added.
			HistoryManager.historyManager.replaceLastEntry(entry);
			AnalyticsManager.logEvent("translate-fix-typo");
			// The corrected text differs from previousTextToTranslate, so it is not dropped as a
			// repeat.
			performTranslation();
		}
	}

	/**
	 * Clears the texts in from text edit, translated text edit, romanization from text view, and romanization to text
	 * view
	 */
	private void clearText() {
		// A new Entry built from the current one with empty text replaces entry.
		entry = new Entry(entry, "");
		// Emptying the box also reaches the watcher, which clears the output views and cancels any
		// pending timer translation.
		_sourceEditText.setText("");
		_translatedEditText.setText("");
		_romanizationFromTextView.setText("");
		_romanizationToTextView.setText("");
		Entry.alreadyShownLanguageMismatchAlert = false;
		// Restores the empty-state layout with the pre menu only.
		resetTranslationUIElements(false);
	}

	/**
	 * Handles the hiding and showing of UI elements on switching from one pager to another
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (Utilities.debug) {
			Utilities.log("### TranslatorFragment: onHiddenChanged: translatorFragmentView = " + translatorFragmentView);
		}
		// With no view yet the request is only recorded in shouldShowTranslator; onViewCreated
		// completes it later.
		if (translatorFragmentView == null) {
			shouldShowTranslator = true;
		} else {

			// The first call after creation or after onDestroy builds the UI; every call then
			// shows the spinners and sets them from entry.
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
	 * Creates a new SpeechRecognitionManager, initializes the translation engine and loads history and favorites
	 */
	private void translatorStartup() {
		// Work for the whole process, done by the first instance only, since the manager field is
		// static.
		if (speechRecognitionManager == null) {
			speechRecognitionManager = new SpeechRecognitionManager();
			speechRecognitionManager.init();
			TranslatorManager.initializeTranslationEngine();
			HistoryManager.loadHistory();
			HistoryManager.loadFavorites();
		}
	}

	/**
	 * Method for handling history selection from the History Fragment
	 * 
	 * @param pEntry
	 *            selected from the History Fragment
	 */
	public void handleHistorySelection(final Entry pEntry) {
		// Must be set before the setText below, so the watcher timer sees it when the text change
		// arms it. The text the box already holds doesn't arm it, so it sets no flag.
		isHistorySelection = !pEntry.getFromText().equals(_sourceEditText.getText().toString());
		// The history Entry itself becomes entry, and its stored translation is shown without
		// contacting the engine.
		entry = pEntry;
		_translatedEditText.setText(entry.TranslatedText);
		setRomanizationFromText();
		setRomanizationToText();
		// Example: the box holds "cat" and history gives "dog". The flag is true, this setText
		// arms the timer, and the next idle tick clears the flag instead of translating.
		_sourceEditText.setText(entry.getFromText());
		// handleLanguageUpdate applies the entry's languages and nulls previousTextToTranslate.
		handleLanguageUpdate();
		resetTranslationUIElements(false);
	}

	/**
	 * {@link TextWatcher} on the source text. A periodic timer triggers the translation once the text has changed
	 * and then stayed unchanged for a short while.
	 */
	class SourceTextWatcher implements TextWatcher {

		/**
		 * Last text seen, so a change can be told apart from setting the same text again.
		 */
		private String previousString = "";
		/**
		 * Time of the last real change in milliseconds, or -1 when no translation is pending.
		 */
		private long lastTimeTextChanged = -1;
		/**
		 * Created and scheduled by translatorWatcher. setupTextEdits and onDestroy cancel it.
		 */
		private TimerTask timerTask;

		/**
		 * Polling starts as soon as the watcher is created, before it is attached to any view.
		 */
		SourceTextWatcher() {
			translatorWatcher();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int sLen = s.length();

			// Emptying the source clears the translation and both romanizations at once, without
			// waiting for the timer.
			if (sLen == 0) {
				_translatedEditText.setText("");
				_romanizationFromTextView.setText("");
				_romanizationToTextView.setText("");
			}
			// Any change of the text arms the timer, replacing "cat" with "cut" included. Setting
			// the same text again does not arm it and cancels a pending one.
			if (sLen > 0 && !s.toString().equals(previousString)) {
				lastTimeTextChanged = System.currentTimeMillis();
			} else {
				lastTimeTextChanged = -1;
			}
			// Stored on every call, so the next comparison is against the text now in the box.
			previousString = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		/**
		 * Polls every 700 ms, until timerTask is cancelled, and translates once the text has stayed
		 * unchanged for at least 500 ms. The gap between the last keystroke and the translation is
		 * therefore 500 to 1200 ms. For example, typing stops at t=0, a tick at t=400 is too
		 * early, and the tick at t=1100 translates. The Utilities.timer thread only ticks; each
		 * tick runs on the UI thread, which owns the views, entry and flags that it reads.
		 */
		private void translatorWatcher() {
			final int delay = 700;
			final Runnable tick = new Runnable() {
				public void run() {
					// A value of -1 means no change is pending, so the tick does nothing.
					if (lastTimeTextChanged >= 0) {
						if ((System.currentTimeMillis() - lastTimeTextChanged) >= 500) {
							if (Utilities.debug) {
								Utilities.log("##### TranslatorFragment: handleTextChange: "
										+ (isHistorySelection ? " from history." : "performing translation"));
							}
							// A history load uses up its one pending tick by clearing the flag, so
							// the loaded text is not sent.
							if (isHistorySelection) {
								isHistorySelection = false;
							} else {
								GfContextManager.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.VISIBLE);
									}
								});
								AnalyticsManager.logEvent("translate-auto");
								// performTranslation still drops the request when it matches the
								// last text sent and a translation is on screen.
								performTranslation();
							}
							// Reset after acting, so one pause in typing triggers at most one
							// translation.
							lastTimeTextChanged = -1;
						}
					}
				}
			};
			timerTask = new TimerTask() {
				public void run() {
					// The timer thread only posts the tick to Utilities.handler, so the tick
					// itself runs on the UI thread.
					Utilities.handler.post(tick);
				}
			};
			// The first run is after 700 ms; after that it repeats every 700 ms, measured from the
			// previous run, until cancelled.
			Utilities.timer.schedule(timerTask, delay, delay);
		}

	}
}
