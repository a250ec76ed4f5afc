/*
 * Android service that owns the XMPP binder and the notification manager: onCreate builds both,
 * onBind hands the same XmppBinder to every client, and onDestroy cancels all notifications and
 * then disconnects.
 */
package com.ixvilin.application.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.ixvilin.application.xmpp.XmppBinder;

public class MessService extends Service {
	private final static String TAG = MessService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	private XmppBinder xmppBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Log.v(TAG, "onCreate MessService :");
		xmppBinder = new XmppBinder(this);
	}

	@Override
	public void onDestroy() {
		mNotificationManager.cancelAll();
		try {

			// A RemoteException from disconnect is only printed, so super.onDestroy still runs.
			xmppBinder.disconnect();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return xmppBinder;
	}

	public void sendNotification(int notificationId, Notification notif) {
		// Before posting, each notification gains vibration, a blue LED blinking one second on and
		// one second off, default lights and the system default notification sound.
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		notif.ledARGB = Color.BLUE;
		notif.ledOnMS = 1000;
		notif.ledOffMS = 1000;
		notif.defaults |= Notification.DEFAULT_LIGHTS;
		String notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI
				.toString();
		notif.sound = Uri.parse(notificationSound);
		mNotificationManager.notify(notificationId, notif);
	}

	public void deleteNotification(int notificationId) {
		mNotificationManager.cancel(notificationId);
	}

	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}
	
	public void notifyNotificationChanged() {
		xmppBinder.notifyNotificationChanged();
	}

}
