/*
 * An EditText that adds nothing of its own. The three constructors pass straight to EditText's, so
 * the view can be created in code or inflated from layout XML.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextCursorWatcher extends EditText {

    public EditTextCursorWatcher(Context context) {
        super(context);
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCursorWatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
