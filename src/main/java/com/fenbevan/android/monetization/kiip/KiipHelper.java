/*
 * Drives a reward button on the currency screen through the Kiip SDK. The first
 * setupKiipRewardButton call initializes the SDK, installs the currency listener and asks for a
 * reward for the "ad-free" moment. A granted Poptart is kept in static state and the button is
 * shown; tapping the button hands the Poptart to a KiipFragmentCompat. Showing or dismissing the
 * Poptart, or earning currency, hides the button and requests the next reward. A failed or empty
 * request only hides the button. All state is static, so it outlives any single view.
 */
package com.fenbevan.android.monetization.kiip;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.CurrencyManager;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class KiipHelper {

  /**
   * Tag under which each KiipFragmentCompat is added to the activity's fragment manager.
   */
  private static final String KIIP_TAG = "kiip_fragment_tag";
  /**
   * Button on the most recently bound view; while it is null, the first-time setup has not run
   * yet.
   */
  private static Button kiipRewardButton;
  /**
   * Reward waiting to be shown; it is null whenever none is held, and the button is then kept
   * hidden.
   */
  private static Poptart kiipReward = null;
  private static final String MOMENT_ID = "ad-free";

  public static void setupKiipRewardButton(View currencyFragmentView) {
    // Later calls skip Kiip.init and the content listener and only bind the new button.
    if (kiipRewardButton != null) {
      // A view built again (e.g. after rotation) brings its own button, which takes over.
      kiipRewardButton = (Button) currencyFragmentView.findViewById(R.id.kiipRewardButton);
      setupRewardButtonListener();
      // If a reward is already held, the new button is just made visible instead of sending
      // another request.
      if (kiipReward == null) {
        requestKiipReward();
      } else {
        kiipRewardButton.setVisibility(View.VISIBLE);
      }
    } else {
      kiipRewardButton = (Button) currencyFragmentView.findViewById(R.id.kiipRewardButton);
      // Kiip.init runs before any Kiip.getInstance call in this class.
      Kiip.init (GfContextManager.getActivity ().getApplication (), "YOUR_KIIP_APP_KEY", "YOUR_KIIP_APP_SECRET");
      Kiip.getInstance().setTestMode (Utilities.debug);

      setupVirtualCurrencyListener();
      setupRewardButtonListener();
      requestKiipReward();

      if (Utilities.debug) Utilities.log ("### KiipHelper: setupKiipRewardButton: done setup");
    }
  }

  private static void setupRewardButtonListener() {
    // The new listener replaces any earlier one on this button, so repeated setup leaves a single
    // click handler.
    kiipRewardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showKiipReward();
      }
    });
  }

  private static void requestKiipReward() {
    // The result arrives later in one of these two callbacks, and both of them touch the static
    // button.
    Kiip.getInstance().saveMoment(MOMENT_ID, new Kiip.Callback() {
      @Override
      public void onFinished(Kiip k, Poptart poptart) {
        handleOnSaveMomentFinished(poptart);
      }

      @Override
      public void onFailed(Kiip k, Exception exception) {
        // A failure is not retried here; a new request waits until a later setup call finds
        // kiipReward null.
        kiipRewardButton.setVisibility(View.GONE);
        kiipReward = null;
        if (Utilities.debug) exception.printStackTrace();
      }
    });
  }

  private static void handleOnSaveMomentFinished(Poptart poptart) {
    // A successful moment can still carry no Poptart; that case is handled like a failure, but it
    // is logged.
    if (poptart == null) {
      kiipRewardButton.setVisibility(View.GONE);
      kiipReward = null;

      if (Utilities.debug) Utilities.log ("### KiipHelper: handleOnSaveMomentFinished: Successful moment but no reward to give.");
    } else {
      kiipRewardButton.setVisibility(View.VISIBLE);
      kiipReward = poptart;
      // once the reward is shown or dismissed, hide the button and ask for the next one
      kiipReward.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          kiipRewardButton.setVisibility(View.GONE);
          kiipReward = null;
          // kiipReward is cleared first, so a tap while the new request is pending finds null and
          // only hides the button.
          requestKiipReward();
          if (Utilities.debug) Utilities.log ("### KiipHelper: handleOnSaveMomentFinished: onShow: kiipReward = " + kiipReward);
        }
      });
      kiipReward.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          kiipRewardButton.setVisibility(View.GONE);
          kiipReward = null;
          requestKiipReward();
          if (Utilities.debug) Utilities.log ("### KiipHelper: handleOnSaveMomentFinished: onDismiss: kiipReward = " + kiipReward);
        }
      });

      if (Utilities.debug) Utilities.log ("### KiipHelper: handleOnSaveMomentFinished: kiipReward = " + kiipReward);
    }
  }

  private static void setupVirtualCurrencyListener() {
    Kiip.OnContentListener contentListener = new Kiip.OnContentListener() {
      @Override
      public void onContent(Kiip kiip, String id, int quantity, String transactionId, String signature) {
        if (Utilities.debug) Utilities.log ("### KiipHelper: setupVirtualCurrencyListener: momentId = " + id + ", quantity = " + quantity);
        // The quantity is added as-is to the currency total, and then the on-screen count is
        // refreshed on the UI thread.
        CurrencyManager.addCurrency(quantity);
        PagerRootFragment.getCurrencyFragment().updateCurrencyTextInUIThread();
        kiipRewardButton.setVisibility(View.GONE);
        requestKiipReward();
        // flurryMap is a shared static map, so it is cleared before filling to drop keys left from
        // earlier events.
        AnalyticsManager.flurryMap.clear();
        // The total after adding is logged; for example, 10 held plus a quantity of 5 logs "15".
        AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
        AnalyticsManager.flurryMap.put("source", "kiip");
        AnalyticsManager.logTimedEvent("currency-earned", AnalyticsManager.flurryMap);
      }
    };

    Kiip.getInstance().setOnContentListener(contentListener);
  }

  private static void showKiipReward() {
    if (Utilities.debug) Utilities.log ("### KiipHelper: showKiipReward: kiipReward = " + kiipReward);
    AnalyticsManager.flurryMap.clear();
    AnalyticsManager.flurryMap.put("fragment_currency", "" + CurrencyManager.getCurrency());
    AnalyticsManager.flurryMap.put("source", "Kiip");
    AnalyticsManager.logTimedEvent("currency-request", AnalyticsManager.flurryMap);

    // A tap with no reward held, such as after a failure, only hides the stale button.
    if (kiipReward == null) {
      kiipRewardButton.setVisibility(View.GONE);
    } else {
      KiipFragmentCompat mKiipFragment = new KiipFragmentCompat();
      // A fresh fragment is added and committed on every tap, and then the held Poptart is passed
      // to it for display.
      GfContextManager.getActivity().getSupportFragmentManager().beginTransaction().add(mKiipFragment, KIIP_TAG).commit();
      mKiipFragment.showPoptart(kiipReward);
    }
  }

}
