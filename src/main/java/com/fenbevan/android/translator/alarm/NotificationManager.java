/*
 * Rebuilds the word-of-the-day notification. refreshNotifications cancels all of the app's
 * notifications and, if the preference is on, posts one new notification built from WordManager's
 * current word with a custom RemoteViews layout. Tapping it opens MainActivity with an extra
 * marking the notification as the source. If there is no word, nothing is posted.
 */
package com.fenbevan.android.translator.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.Resources;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordManager;

public class NotificationManager {

	public static void refreshNotifications(final Context context) {
		// Clearing first means that turning the preference off leaves nothing showing, and each
		// refresh replaces the old notification instead of adding another.
		clearAllNotifications(context);
		if (Preferences.isWotdNotificationEnabled()) {
			showNotification(context);
		}
	}
	
	private static void clearAllNotifications(final Context context) {
		android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	private static void showNotification(final Context context) {
        // Sets the context and version info before WordManager.getWord and the resource lookups
        // run.
        GfContextManager.setAppContext(context);
        Utilities.setAppVersionInfo(context);
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				Resources.layout.notification);
		Word word = WordManager.getWord();
		// With a null word nothing is posted, and the earlier notification has already been
		// cancelled.
		if (word != null) {
			if (Utilities.debug)
				Utilities.log("##### Widget: populateWidget: word = " + word);
			views.setTextViewText(Resources.id.fnWord, word.getLangFromWord());
			// The word type is wrapped in parentheses, so "noun" shows as "(noun)".
			views.setTextViewText(Resources.id.fnWordType, "(" + word.wordType + ")");
			views.setTextViewText(Resources.id.enWord, word.getLangToWord());
			views.setTextViewText(Resources.id.fnPhrase, word.getLangFromPhrase());
			
			int icon = Resources.drawable.icon;
			CharSequence tickerText = word.getLangFromWord();
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			// Unless the keep preference is set, auto-cancel removes the notification when it is
			// tapped. Otherwise the flags keep their default.
			if (!Preferences.isWotdNotificationKeep()){
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			}
			notification.contentView = views;
			// This replaces the icon passed to the constructor.
			notification.icon = Resources.drawable.translator_notification_icon;

			final Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra(Intent.EXTRA_TEXT, "notification-widget");

			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and clears
			// activities above it, rather than stacking a new instance.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The same id serves as the PendingIntent request code and the notification id.
			// FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
			int notificationId = getNotificationId();
			PendingIntent appIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = appIntent;

			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
	}
 	
	// id derived from the current time minus a fixed offset
	private static int getNotificationId() {
		// The cast keeps only the low 32 bits of the difference, so the id changes with every
		// millisecond.
		return (int) (System.currentTimeMillis() - 1294000000L);
	}
}
