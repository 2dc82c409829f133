/*
 * Stand-in for the Amplify rating/feedback prompt library (not served; the app holds three of its
 * interface files). It keeps its settings; prompting the user is left out.
 */
package com.github.pellafen.amplify.tracking;

import android.app.Application;

import com.github.pellafen.amplify.utils.feedback.IEmailContentProvider;

public class Amplify {
    private static Amplify sharedInstance;

    private String feedbackEmailAddress;
    private String packageName;
    private int lastUpdateTimeCooldownDays;
    private boolean defaultRulesApplied;
    private IEmailContentProvider emailContentProvider;

    public static Amplify initSharedInstance(Application application) {
        // The application is ignored here, and the settings below are only stored, while Amplify
        // uses them to decide when to prompt.
        if (sharedInstance == null) sharedInstance = new Amplify();
        return sharedInstance;
    }

    public static Amplify getSharedInstance() {
        return sharedInstance;
    }

    public Amplify setFeedbackEmailAddress(String address) {
        feedbackEmailAddress = address;
        return this;
    }

    public Amplify applyAllDefaultRules() {
        defaultRulesApplied = true;
        return this;
    }

    public Amplify setLastUpdateTimeCooldownDays(int days) {
        lastUpdateTimeCooldownDays = days;
        return this;
    }

    public Amplify setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Amplify setFeedbackEmailContentProvider(IEmailContentProvider provider) {
        emailContentProvider = provider;
        return this;
    }
}
