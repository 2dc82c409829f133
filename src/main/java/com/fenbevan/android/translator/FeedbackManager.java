/*
 * Configures two feedback channels once the app has started. One is a mailto URL that
 * FeedbackUtils opens when the app is uninstalled. The other sets up the shared Amplify instance
 * with a feedback address, default rules and an email content provider. setup() calls both in
 * order and expects Amplify.initSharedInstance to have run already, since setupAmplify only
 * fetches the shared instance.
 */
package com.fenbevan.android.translator;

import android.support.annotation.NonNull;

import cn.hiroz.uninstallfeedback.FeedbackUtils;

import com.github.pellafen.amplify.tracking.Amplify;
import com.github.pellafen.amplify.tracking.interfaces.IFeedbackDataProvider;
import com.github.pellafen.amplify.utils.feedback.IEmailContentProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.File;

class FeedbackManager {

    static void setup(App app) {
        setupUninstall(app);
        setupAmplify();
    }

    static void setupUninstall(App app) {
        // Subject and body are joined into the URL exactly as written, version name included.
        String subject = "Uninstall Feedback: " + Utilities.APP_VERSION_NAME;
        String body = "Tell us why you are uninstalling Talking Translator. Thank you for your feedback, we really appreciate it.";
        FeedbackUtils.openUrlWhenUninstall(app, "mailto:support+uninstall@mail.example?subject=" + subject + "&body=" + body + "\n\n");
    }

    static void setupAmplify() {
        Amplify amplify = Amplify.getSharedInstance();

        amplify.setFeedbackEmailAddress("support@mail.example");
        amplify.applyAllDefaultRules();

        // The cooldown is one day and is set after the default rules have been applied.
        amplify.setLastUpdateTimeCooldownDays(1);
        amplify.setPackageName(Utilities.PACKAGE_NAME);
        // When Amplify builds a feedback email, this provider supplies it: the subject is the app
        // title plus version, the body is Utilities.getAppInfoString(), and the attachment is a
        // fresh screenshot file from Utilities.takeScreenshot().
        amplify.setFeedbackEmailContentProvider(new IEmailContentProvider() {
            @Override
            @NonNull
            public String getEmailSubjectLine(@NonNull final IFeedbackDataProvider feedbackDataProvider) {
                return "Talking Translator/Dictionary - " + Utilities.APP_VERSION_NAME;
            }

            @Override
            @NonNull
            public String getInitialEmailBody(@NonNull final IFeedbackDataProvider feedbackDataProvider) {
                return Utilities.getAppInfoString();
            }

            @Override
            @NonNull
            public File getAttachment() {
                return Utilities.takeScreenshot();
            }
        });
    }
}
