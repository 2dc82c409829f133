/*
 * Ties ad buttons to Fyber ad requests. requestOrShowAd either shows an ad that is already waiting
 * or queues the button id and lets the subclass send the request. Each Fyber callback polls the
 * oldest queued id, so answers are matched to buttons purely by order. A ready ad's intent is held
 * per button until it is clicked. Showing an ad records its request code, so onActivityResult can
 * ask for the next ad for that same button. Subclasses supply the buttons, their labels, their
 * request codes and the request itself.
 */
package com.fenbevan.android.monetization;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.Button;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Fyber ads behind buttons: a button first requests its ad; once the ad is available the button
 * says so and a click shows it. Buttons are told apart by id; subclasses map ids to requests.
 */
public abstract class FyberFragment extends Fragment implements RequestCallback {
    private static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";

    /** Requests in the order they were made; answers arrive in the same order. */
    private final Queue<Integer> pendingRequests = new ArrayDeque<>();
    /**
     * Ready ad intents keyed by button id. An entry exists only between onAdAvailable and the
     * click that shows it.
     */
    private final SparseArray<Intent> adIntents = new SparseArray<>();
    /** Request code of a shown ad to its button. */
    private final SparseArray<Integer> shownAds = new SparseArray<>();

    protected abstract void showOrHideButton(int buttonId, boolean showButton);

    protected abstract void performRequest(int buttonId);

    public abstract String getRequestText(int buttonId);

    public abstract String getShowText(int buttonId);

    public abstract Button getButton(int buttonId);

    protected abstract int getRequestCode(int buttonId);

    protected void initFyber() {
        Fyber.with(FYBER_APP_ID, getActivity()).start();
    }

    protected boolean isIntentAvailable(int buttonId) {
        return adIntents.get(buttonId) != null;
    }

    /** Shows the button's ad when it is available and show is set, else asks for one. */
    protected void requestOrShowAd(int buttonId, boolean show) {
        // Without show, or when no ad is waiting, a new request is queued instead.
        if (show && isIntentAvailable(buttonId)) {
            Intent intent = adIntents.get(buttonId);
            // The intent is taken out before it is shown, so each ad is shown only once. The label
            // returns to the request text until a new ad arrives.
            adIntents.remove(buttonId);
            getButton(buttonId).setText(getRequestText(buttonId));
            shownAds.put(getRequestCode(buttonId), buttonId);
            startActivityForResult(intent, getRequestCode(buttonId));
        } else {
            // The id is queued before the request is sent, so the callback that answers it can
            // poll this button.
            pendingRequests.add(buttonId);
            performRequest(buttonId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the ad has been used: ask for the next one
        Integer buttonId = shownAds.get(requestCode);
        if (buttonId != null) {
            shownAds.remove(requestCode);
            // Passing false forces a new request even if an intent happens to be stored.
            requestOrShowAd(buttonId, false);
        }
    }

    @Override
    public void onAdAvailable(Intent intent) {
        // poll returns null when no request is waiting, and the ad intent is then dropped.
        Integer buttonId = pendingRequests.poll();
        if (buttonId != null) {
            adIntents.put(buttonId, intent);
            // The button is made visible and relabelled, so the next click on it shows the ad.
            showOrHideButton(buttonId, true);
            getButton(buttonId).setText(getShowText(buttonId));
        }
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        // An empty answer hides the button that asked. onRequestError does the same for a failed
        // request.
        Integer buttonId = pendingRequests.poll();
        if (buttonId != null) {
            showOrHideButton(buttonId, false);
        }
    }

    @Override
    public void onRequestError(RequestError requestError) {
        Integer buttonId = pendingRequests.poll();
        if (buttonId != null) {
            showOrHideButton(buttonId, false);
        }
    }
}
