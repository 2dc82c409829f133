package com.github.pellafen.amplify.utils.feedback;

import android.support.annotation.NonNull;

import com.github.pellafen.amplify.tracking.interfaces.IFeedbackDataProvider;

import java.io.File;

/**
 * Builds the subject, starting body and attachment of a feedback email. Subject and body come from
 * the given feedback data.
 */
public interface IEmailContentProvider {

    /**
     * @return the subject line for the feedback email
     */
    @NonNull String getEmailSubjectLine(@NonNull final IFeedbackDataProvider feedbackDataProvider);

    /**
     * @return the initial body (text content) for the feedback email
     */
    @NonNull String getInitialEmailBody(@NonNull final IFeedbackDataProvider feedbackDataProvider);

    /**
     * @return an attachment file for the feedback email
     */
    @NonNull File getAttachment();

}
