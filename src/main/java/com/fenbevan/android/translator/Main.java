/*
 * A fragment for the source text field. Its setup configures the keyboard according to
 * Preferences.isEnterNewLine(), and it logs an analytics event on keyboard actions. onCreateView
 * returns the mainView field, and setupButtons is reached only through initUI.
 */
package com.fenbevan.android.translator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.AnalyticsManager;

public class Main extends Fragment {
    private Entry entry = null;
    private View mainView;
    private Button speakButton = null;
    private Button listenButton = null;
    private Button listenSourceButton = null;

    /**
     * The source field is read by setupButtons; its keyboard behaviour depends on the Enter
     * preference.
     */
    private EditText _sourceEditView;
    private EditTextCursorWatcher _translatedEditView;


    @Override
    public View onCreateView(LayoutInflater mainView, ViewGroup arg1, Bundle arg2) {
        // The inflater parameter is unused; the stored mainView field is returned as it stands.
        return this.mainView;
    }

    private void initUI() {
        setupButtons(mainView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupButtons(View v) {
        // Translate on Enter if needed
        if (!Preferences.isEnterNewLine()) {
            _sourceEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            _sourceEditView.setHorizontallyScrolling(false);
            _sourceEditView.setLines(10);
            _sourceEditView.setImeActionLabel("Translate", EditorInfo.IME_ACTION_DONE);

            // The listener logs "translate-keyboard-go" for every editor action, not only DONE.
            _sourceEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    AnalyticsManager.logEvent("translate-keyboard-go");

                    // Returning true for DONE stops TextView's default DONE handling, which would
                    // otherwise hide the keyboard; other actions return false and keep their
                    // default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
