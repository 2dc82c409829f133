/*
 * Stand-in for the VintageChroma library's colour preference (not served): its dialog offers a
 * palette of named colours; the chosen one is persisted as an int and handed to the listener.
 */
package com.pavelsikun.vintagechroma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public class ChromaPreferenceCompat extends Preference {
    static final String[] NAMES = {"Black", "White", "Dark grey", "Light grey", "Navy", "Light yellow",
            "Dark green", "Light blue", "Dark red", "Yellow"};
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.DKGRAY, Color.LTGRAY, Color.rgb(0, 0, 128),
            Color.rgb(255, 253, 208), Color.rgb(0, 100, 0), Color.rgb(173, 216, 230), Color.rgb(139, 0, 0), Color.YELLOW};

    private int color = Color.WHITE;
    private OnColorSelectedListener listener;

    public ChromaPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read but never applied here, since nothing restores the value; the
        // library's preference loads the persisted colour into its picker and summary.
        return a.getInt(index, Color.WHITE);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(COLORS[which]);
                    }
                }).show();
    }

    private void select(int newColor) {
        if (!callChangeListener(newColor)) return;
        setColor(newColor);
        persistInt(newColor);
        if (listener != null) listener.onColorSelected(newColor);
    }
}
