/*
 * Runs the camera translation screen. onCreate reads the two language extras, puts the camera
 * preview into the layout and wires the capture button. Each press takes a picture, recognizes its
 * text in langFrom and passes it to the static showAndTranslate. FingerPaint calls that same
 * method to show the text and start a translation.
 */
package com.fenbevan.ocr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.ocr.language.TranslateAsyncTask;

import standin.ocr.Camera;
import standin.ocr.TextRecognizer;

/**
 * The visual translator: the camera's picture, a capture control, then the recognized text and
 * its translation. Extras langFrom and langTo.
 */
public class CaptureActivity extends AppCompatActivity {
    /**
     * One camera per activity instance; its preview view is attached once, in onCreate.
     */
    private final Camera camera = new Camera();
    private String langFrom;
    private String langTo;
    private TextView recognizedTextView;
    private TextView translationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        // Both extras are read once here and reused for every capture, for recognition and for
        // translation.
        langFrom = getIntent().getStringExtra("langFrom");
        langTo = getIntent().getStringExtra("langTo");
        recognizedTextView = (TextView) findViewById(R.id.ocrText);
        translationView = (TextView) findViewById(R.id.ocrTranslation);
        ((ViewGroup) findViewById(R.id.capturePreview)).addView(camera.createPreview(this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.captureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    private void capture() {
        // Recognizes in the source language. trim makes a result of only whitespace count as
        // empty, so it takes the no-text branch.
        String text = new TextRecognizer(langFrom).recognize(camera.takePicture()).trim();
        showAndTranslate(this, recognizedTextView, translationView, langFrom, langTo, text);
    }

    /** Shared with FingerPaint: shows the text as the settings say and translates it. */
    static void showAndTranslate(AppCompatActivity activity, TextView recognizedTextView, TextView translationView,
                                 String langFrom, String langTo, String text) {
        // With no text, the prompt is shown even when the preference hides recognized text, the
        // old translation is cleared, and no translation task is started.
        if (text.isEmpty()) {
            recognizedTextView.setVisibility(View.VISIBLE);
            recognizedTextView.setText("No text found. Please try again.");
            translationView.setText("");
            return;
        }
        // The text is set even when it will be hidden, so turning the preference on later needs no
        // new recognition.
        recognizedTextView.setText(text);
        recognizedTextView.setVisibility(PreferencesActivity.isShowRecognizedText(activity) ? View.VISIBLE : View.GONE);
        // A new task for every capture; TranslateAsyncTask then sends asynchronous answers to this
        // latest task.
        new TranslateAsyncTask(activity, translationView, langFrom, langTo, text).execute();
    }
}
