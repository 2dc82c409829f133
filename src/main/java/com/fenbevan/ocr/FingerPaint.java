/*
 * Runs the handwriting screen. DrawingView draws each finger stroke and keeps it as a flat
 * coordinate array. The recognize button hands all kept strokes to Handwriting and passes the
 * trimmed text to CaptureActivity.showAndTranslate. The clear button empties the pad and both text
 * views.
 */
package com.fenbevan.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.translator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ocr.Handwriting;

/**
 * The handwriting translator: the user writes with a finger; the strokes are recognized and the
 * text translated as in CaptureActivity. Extras langFrom and langTo.
 */
public class FingerPaint extends AppCompatActivity {
    private String langFrom;
    private String langTo;
    private DrawingView drawingView;
    private TextView recognizedTextView;
    private TextView translationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_paint);
        langFrom = getIntent().getStringExtra("langFrom");
        langTo = getIntent().getStringExtra("langTo");
        recognizedTextView = (TextView) findViewById(R.id.ocrText);
        translationView = (TextView) findViewById(R.id.ocrTranslation);
        // The stroke width preference is in density-independent units; DrawingView scales it to
        // pixels.
        drawingView = new DrawingView(this, PreferencesActivity.getStrokeWidth(this));
        ((ViewGroup) findViewById(R.id.fingerPaintPad)).addView(drawingView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.recognizeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the strokes list held by the view, so every stroke finished since the last
                // clear is recognized together.
                String text = new Handwriting().recognize(drawingView.strokes).trim();
                CaptureActivity.showAndTranslate(FingerPaint.this, recognizedTextView, translationView, langFrom, langTo, text);
            }
        });
        findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the drawing and the kept strokes, so the next recognition starts
                // from an empty pad.
                drawingView.clear();
                recognizedTextView.setText("");
                translationView.setText("");
            }
        });
    }

    /** Draws the finger's strokes and keeps their points. */
    static class DrawingView extends View {
        /**
         * One array per finished stroke, holding x,y pairs in order: a down at (1,2) and a move to
         * (3,4) give [1,2,3,4]. Only ACTION_UP adds to this list.
         */
        final List<float[]> strokes = new ArrayList<>();
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The stroke in progress; it is only added to strokes when the finger lifts.
         */
        private float[] stroke = new float[0];

        DrawingView(Context context, int strokeWidth) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth * getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a new subpath, so the new stroke is not joined to the previous
                    // one.
                    path.moveTo(x, y);
                    // A fresh array for each stroke leaves the arrays already in strokes
                    // unchanged.
                    stroke = new float[]{x, y};
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    // Grows the array by one pair per move: after a down and two moves it holds 6
                    // values. copyOf returns a new array, so an array already added to strokes is
                    // never written again.
                    stroke = Arrays.copyOf(stroke, stroke.length + 2);
                    stroke[stroke.length - 2] = x;
                    stroke[stroke.length - 1] = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap without moves adds a one-point array of length 2.
                    strokes.add(stroke);
                    break;
                default:
                    // Other actions, such as a cancel, are not consumed and cause no redraw; a
                    // stroke that was cancelled is never added.
                    return false;
            }
            // Redraws the whole path after each handled event.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The single Path holds every stroke since the last clear, so one drawPath paints them
            // all.
            canvas.drawPath(path, paint);
        }

        void clear() {
            // The stroke field is left as is; the next ACTION_DOWN replaces it.
            path.reset();
            strokes.clear();
            invalidate();
        }
    }
}
