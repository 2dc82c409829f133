/*
 * Shows the ad-free currency balance and the time it buys, and offers buttons that earn more
 * currency through a Fyber offer wall, a Fyber rewarded video, an AdColony video and a Kiip
 * reward. Setup waits until the tab's visibility changes: onHiddenChanged initialises Fyber,
 * builds the buttons once and refreshes the text. The FyberFragment base calls back into
 * performRequest, showOrHideButton, getButton and the text and code lookups, all keyed by the same
 * request indexes. Rewards arrive in onSuccess and are added through CurrencyManager, whose timer
 * refreshes this screen through updateCurrencyTextInUIThread on the instance the constructor
 * registers.
 */
package com.fenbevan.android.monetization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.kiip.KiipHelper;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.ads.AdColonyAdapter;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

// Request indexes: 8792 = interstitial, 8795 = offer wall, 8796 = rewarded video
public class  CurrencyFragment extends FyberFragment implements VirtualCurrencyCallback {
    /**
     * Currency id attached to every rewarded-video currency request built by
     * getVirtualCurrencyRequester.
     */
    private static final String COIN_ID = "ad_free_token";
    /**
     * Cached once inflated, so later onCreateView calls return the same view and the button fields
     * keep pointing at what is on screen.
     */
    private View currencyFragmentView;
    private Button offerWallButton;
    private Button fyberRewardedVideoButton;
    private Button adColonyRewardedVideoButton;
    private AdColonyAdapter adColonyAdapter;
    /**
     * Set by the first buildUI; until then the button fields are null and both InUIThread methods
     * do nothing.
     */
    private boolean isInitDone = false;
    private boolean shouldShowCurrencyFragment = false;

    /**
     * Registering here means the most recently constructed instance is the one CurrencyManager's
     * timer refreshes.
     */
    public CurrencyFragment(){
        PagerRootFragment.setCurrencyFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return currencyFragmentView != null ? currencyFragmentView :
                (currencyFragmentView = inflater.inflate(R.layout.fragment_currency, container, false));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either the flag or a WordOfTheDay request for the currency index switches to this tab;
        // the flag is cleared so it fires only once.
        boolean shouldShow = shouldShowCurrencyFragment || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_CURRENCY);
        if(Utilities.debug) Utilities.log("### CurrencyFragment: onViewCreated: shouldShow = " + shouldShow);
        if(shouldShow){
            shouldShowCurrencyFragment = false;
            MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_CURRENCY);
        }
    }

    /**
     * Runs its body only on the first call, because each setup step issues ad requests and
     * attaches listeners that must not be duplicated.
     */
    private void buildUI(){
        if(!isInitDone){
            if(Utilities.debug) Utilities.log("### CurrencyFragment: buildUI");
            setupButtons();
            isInitDone = true;
        }
    }

    private void setupButtons(){
        updateCurrencyText();
        setupOfferWallButton();
        setupFyberRewardedVideoButton();
        setupAdColonyRewardedVideoButton();
        KiipHelper.setupKiipRewardButton(currencyFragmentView);
    }

    private void updateCurrencyText(){
        // Needs currencyFragmentView, so it is only valid after onCreateView has inflated the
        // layout.
        TextView currencyCountTextView = ((TextView)currencyFragmentView.findViewById(R.id.currency_count_currency));
        currencyCountTextView.setText(""+Utilities.round(CurrencyManager.getCurrency(), 2));

        TextView currencyTimeTextView = ((TextView)currencyFragmentView.findViewById(R.id.currency_count_time));
        currencyTimeTextView.setText(CurrencyManager.getTime());
    }

    private void setupOfferWallButton(){
        offerWallButton = (Button) currencyFragmentView.findViewById(R.id.offer_wall_button);
        // Requests early with show set to false so availability, and with it the button's
        // visibility, is known before the first click.
        requestOrShowAd(8795, false);
        offerWallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // flurryMap is a shared static map, so it is cleared before each event to drop
                // keys left by the previous one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("count", ""+CurrencyManager.getCurrency());
                AnalyticsManager.flurryMap.put("source", "fyber-offerwall");
                AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
                // The click passes isIntentAvailable's answer as the show flag, so the same call
                // either shows the ad or requests it again.
                boolean shouldShow = isIntentAvailable(8795);
                requestOrShowAd(8795, shouldShow);
            }
        });
    }

    private void setupFyberRewardedVideoButton(){
        fyberRewardedVideoButton = (Button) currencyFragmentView.findViewById(R.id.fyber_rewarded_video_button);
        requestOrShowAd(8796, false);
        fyberRewardedVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("count", ""+CurrencyManager.getCurrency());
                AnalyticsManager.flurryMap.put("source", "fyber-video");
                AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
                boolean shouldShow = isIntentAvailable(8796);
                requestOrShowAd(8796, shouldShow);
            }
        });
    }

    private void setupAdColonyRewardedVideoButton(){
        // The null check keeps the adapter and the click listener from being created more than
        // once.
        if(adColonyAdapter == null) {
            adColonyRewardedVideoButton = (Button) currencyFragmentView.findViewById(R.id.adcolony_rewarded_video_button);
            adColonyAdapter = new AdColonyAdapter();
            adColonyRewardedVideoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsManager.flurryMap.clear();
                    AnalyticsManager.flurryMap.put("fragment_currency", ""+CurrencyManager.getCurrency());
                    AnalyticsManager.flurryMap.put("source", "adColony");
                    AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);
                    adColonyAdapter.playVideoAd();
                }
            });
        }
    }

    @Override
    protected void showOrHideButton(int buttonId, boolean showButton) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        int visibility = (showButton ? View.VISIBLE : View.GONE);
        switch(buttonId){
            case 8795:
                // Buttons stay null until buildUI runs, so availability results that arrive
                // earlier change nothing.
                if(offerWallButton != null){
                    offerWallButton.setVisibility(visibility);
                }
                break;
            case 8796:
                if(fyberRewardedVideoButton != null) {
                    fyberRewardedVideoButton.setVisibility(visibility);
                }
                break;
            // The interstitial has no button here; it is accepted and ignored so it does not reach
            // the throwing default.
            case 8792:
                break;
            default:
                // Any other index is treated as a programming error and throws.
                throw new RuntimeException("fix me: index = " + buttonId);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // initFyber and the text refresh run on every change, whether hiding or showing; only
        // buildUI is guarded against repeats.
        initFyber();
        if(Utilities.debug) Utilities.log("### CurrencyFragment: onHiddenChanged");
        buildUI();
        updateCurrencyText();

        // Counted when the tab is shown, not when it is hidden.
        if(!hidden) updateUsageCount();
    }

    private void updateUsageCount(){
        // Posting with a 1 ms delay moves the preference write and the analytics event out of the
        // current visibility callback.
        Utilities.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = "CURRENCY_USAGE_COUNT";
                int currencyUsageCount = TranslatorPreferences.getInt(key, 0);
                // Pre-increment saves and logs the new count, e.g. a stored 4 is saved and
                // reported as 5.
                TranslatorPreferences.saveInt(key, ++currencyUsageCount);
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("count", ""+CurrencyManager.getCurrency());
                AnalyticsManager.flurryMap.put("usageCountCurrency", ""+currencyUsageCount);
                AnalyticsManager.logTimedEvent("currency", AnalyticsManager.flurryMap);
            }
        }, 1L);
    }

    @Override
    protected void performRequest(int buttonId) {
        switch(buttonId){
            // The offer wall and the interstitial report back through this fragment as the
            // callback.
            case 8795:
                ((OfferWallRequester)OfferWallRequester.create(this)
                        .withCallback(this))
                        .request(getActivity());
                break;
            case 8792:
                ((InterstitialRequester)InterstitialRequester.create(this)
                        .withCallback(this))
                        .request(getActivity());
                break;
            case 8796:
                // The rewarded video instead carries a currency requester, so the earned reward
                // comes back through onSuccess.
                RewardedVideoRequester.create(this)
                        .withVirtualCurrencyRequester(getVirtualCurrencyRequester())
                        .request(getActivity());
                break;
            default:
                throw new RuntimeException("fix me: index = " + buttonId);
        }
    }

    @Override
    public String getRequestText(int buttonId) {
        switch(buttonId){
            case 8795:
                return "Offers";
            case 8792:
                return "Fullscreen";
            case 8796:
                return "Video";
            default:
                throw new RuntimeException("fix me: index = " + buttonId);
        }
    }

    @Override
    public String getShowText(int buttonId) {
        switch(buttonId){
            case 8795:
                return "Cool Offers!";
            case 8792:
                return "Get Fullscreen";
            case 8796:
                return "Watch Video";
            default:
                throw new RuntimeException("fix me: index = " + buttonId);
        }
    }

    @Override
    public Button getButton(int buttonId) {
        // Only the offer wall and rewarded video have buttons; the interstitial index throws here.
        switch(buttonId){
            case 8795:
                return offerWallButton;
            case 8796:
                return fyberRewardedVideoButton;
            default:
                throw new RuntimeException("fix me: index = " + buttonId);
        }
    }

    @Override
    protected int getRequestCode(int buttonId) {
        // Each index is returned unchanged, so the request indexes double as the request codes.
        switch(buttonId){
            case 8795:
                return 8795;
            case 8792:
                return 8792;
            case 8796:
                return 8796;
            default:
                throw new RuntimeException("fix me: index = " + buttonId);
        }

    }

    private VirtualCurrencyRequester getVirtualCurrencyRequester() {
        // Builds a new requester on each call, asking the SDK to notify the user of rewards in
        // COIN_ID.
        return VirtualCurrencyRequester.create(this)
                .notifyUserOnReward(true)
                .forCurrencyId(COIN_ID);
    }

    @Override
    public void onError(VirtualCurrencyErrorResponse errorResponse) {
        if(Utilities.debug) Utilities.log("### FyberFragment: onError: VCS error received - " + errorResponse.getErrorMessage());
    }

    @Override
    public void onSuccess(VirtualCurrencyResponse vcsResponse) {
        if(Utilities.debug) Utilities.log("### FyberFragment: onSuccess: VCS success received - " + vcsResponse);
        // The delta is added rather than stored, so the balance grows by just the newly reported
        // coins.
        double coins = vcsResponse.getDeltaOfCoins();
        FyberLogger.d("Fyber", "VCS coins received - " + coins);
        CurrencyManager.addCurrency(coins);
        updateCurrencyText();
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("count", ""+CurrencyManager.getCurrency());
        AnalyticsManager.flurryMap.put("source", "fyber");
        AnalyticsManager.logTimedEvent("currency-earned", AnalyticsManager.flurryMap);
    }

    @Override
    public void onRequestError(RequestError requestError) {
        if(Utilities.debug) Utilities.log("### FyberFragment: onRequestError: error requesting vcs: " + requestError.getDescription());
    }

    public void updateCurrencyTextInUIThread(){
        // Skipped before buildUI; the update is posted to the UI thread because CurrencyManager
        // calls it from its Timer thread.
        if(isInitDone){
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCurrencyText();
                }
            });
        }
    }

    public void toggleAdColonyButtonInUIThread(final boolean adAvailable) {
        if(isInitDone){
            GfContextManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button field is set during buildUI, so it is non-null whenever
                    // isInitDone is true.
                    adColonyRewardedVideoButton.setVisibility(adAvailable ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
