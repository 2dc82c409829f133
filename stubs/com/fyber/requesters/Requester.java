/*
 * Stand-in for the Fyber SDK's requesters: a request answers on the main looper with an intent for
 * the stand-in ad screen; the reward callback it was given is called when that screen is shown.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.StandInAdActivity;
import com.fyber.currency.VirtualCurrencyResponse;

public abstract class Requester {
    private static final SparseArray<VirtualCurrencyRequester> rewards = new SparseArray<>();
    private static int requests;

    private final RequestCallback requestCallback;
    VirtualCurrencyRequester virtualCurrencyRequester;

    Requester(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    abstract AdFormat getAdFormat();

    public Requester withCallback(Callback callback) {
        if (callback instanceof VirtualCurrencyCallback) {
            virtualCurrencyRequester = VirtualCurrencyRequester.create((VirtualCurrencyCallback) callback);
        }
        return this;
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted()) {
                    requestCallback.onRequestError(RequestError.SDK_NOT_STARTED);
                    return;
                }
                int id = ++requests;
                if (virtualCurrencyRequester != null) rewards.put(id, virtualCurrencyRequester);
                Intent intent = new Intent(context, StandInAdActivity.class)
                        .putExtra("format", getAdFormat().name())
                        .putExtra(StandInAdActivity.EXTRA_REQUEST, id);
                requestCallback.onAdAvailable(intent);
            }
        });
    }

    /** Called by the stand-in ad screen once it shows: one coin for the request's callback. */
    public static void grantReward(int requestId) {
        VirtualCurrencyRequester requester = rewards.get(requestId);
        rewards.remove(requestId);
        if (requester != null) {
            // The amount is fixed at one coin in this stub, whereas Fyber's virtual currency
            // answer reports the coins earned since the last query.
            requester.callback.onSuccess(new VirtualCurrencyResponse(1.0, requester.currencyId));
        }
    }
}
