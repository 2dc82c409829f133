/*
 * Stand-in for the Kiip rewards SDK: every saved moment answers with a reward (a Poptart) on the
 * main looper; the reward's content reaches the content listener only when the Poptart is shown.
 */
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class Kiip {
    private static Kiip instance;

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
    }

    OnContentListener contentListener;
    private int transactions;

    public static Kiip init(Application application, String appKey, String appSecret) {
        instance = new Kiip();
        return instance;
    }

    public static Kiip getInstance() {
        return instance;
    }

    /**
     * Ignored here.
     */
    public void setTestMode(boolean testMode) {
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    public void saveMoment(final String momentId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always a reward here; Kiip may finish with a null Poptart when the moment earns
                // none.
                callback.onFinished(Kiip.this, new Poptart(Kiip.this, momentId));
            }
        });
    }

    void grant(String momentId) {
        if (contentListener != null) {
            contentListener.onContent(this, momentId, 1, "standin-" + (++transactions), "");
        }
    }
}
