/* Stand-in for the HtmlDialog library (not served): a dialog fragment showing a title and HTML. */
package com.github.jjobes.htmldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;

public class HtmlDialog extends DialogFragment {
    private FragmentManager fragmentManager;
    private String title;
    private String html;
    private String positiveButtonText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(Html.fromHtml(html == null ? "" : html));
        if (positiveButtonText != null) builder.setPositiveButton(positiveButtonText, null);
        return builder.create();
    }

    public void show() {
        show(fragmentManager, "HtmlDialog");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String title;
        private String html;
        private boolean showPositiveButton;
        private String positiveButtonText = "OK";

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHtmlString(String html) {
            this.html = html;
            return this;
        }

        public Builder setShowPositiveButton(boolean show) {
            showPositiveButton = show;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public HtmlDialog build() {
            HtmlDialog dialog = new HtmlDialog();
            dialog.fragmentManager = fragmentManager;
            dialog.title = title;
            dialog.html = html;
            dialog.positiveButtonText = showPositiveButton ? positiveButtonText : null;
            return dialog;
        }
    }
}
