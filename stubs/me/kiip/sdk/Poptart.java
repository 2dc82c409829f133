/*
 * Stand-in for a Kiip reward (Poptart): shown as a plain labelled dialog; showing it grants one
 * unit of the moment's content.
 */
package me.kiip.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Poptart {
    private final Kiip kiip;
    private final String momentId;
    private DialogInterface.OnShowListener onShowListener;
    private DialogInterface.OnDismissListener onDismissListener;

    Poptart(Kiip kiip, String momentId) {
        this.kiip = kiip;
        this.momentId = momentId;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    void show(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Reward: 1 ad-free token (Kiip stand-in)")
                .setPositiveButton("Close", null).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                kiip.grant(momentId);
                if (onShowListener != null) onShowListener.onShow(d);
            }
        });
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}
