/*
 * Turns a push payload into a system notification. Tapping it broadcasts an intent with action
 * "org.cjyun.enshifabu", limited to this app's package and carrying the parsed
 * PushNotificationEntity. Both showNotification forms refresh infos through collectDeviceInfo,
 * write a record file with savePushInfoToFile, parse messageText with FastJson and post under id
 * 0. The three-argument form shows its content argument, while the two-argument form shows the
 * content of the parsed entity. One Notification object and one infos map are reused across calls.
 * Any exception is printed and no notification is shown.
 */
package com.drabetro.cloud.service.drabetro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.drabetro.cloud.entities.PushNotificationEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cjyun.enshifabu.R;

public class XgMessageHelper
{
	/**
	 * Every PendingIntent uses this same code and the same action. With FLAG_UPDATE_CURRENT, each
	 * new push therefore updates the existing PendingIntent's extras instead of adding another.
	 */
	private static int PENDING_INTENT_REQUEST_CODE = 0;
	private NotificationManager mNotifMan;
	/**
	 * Filled by collectDeviceInfo and never cleared, so each record file starts with the latest
	 * values.
	 */
	private Map<String, String> infos = new HashMap<String, String>();

	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/**
	 * Shared by both showNotification forms; each call overwrites its icon, time, defaults and
	 * event info.
	 */
	private Notification notification = new Notification();

	public void showNotification(Context context, String content, String messageText)
	{
		Logger.i("messageText " + messageText);
		System.out.println("messageText" + messageText);
		this.mNotifMan = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		String title = context.getString(R.string.app_name);
		// OR keeps flags set earlier. Auto-cancel removes the notification once it is tapped.
		this.notification.flags = (Notification.FLAG_SHOW_LIGHTS | this.notification.flags);
		this.notification.flags = (Notification.FLAG_AUTO_CANCEL | this.notification.flags);
		// Uses the system default sound, vibration and lights.
		this.notification.defaults = Notification.DEFAULT_ALL;
		this.notification.icon = R.drawable.ic_launcher;
		this.notification.when = System.currentTimeMillis();
		Intent intent = new Intent("org.cjyun.enshifabu");
		intent.setPackage(context.getPackageName());
		try
		{
			collectDeviceInfo(context);
			// The record is the two strings joined by the literal word "messageText". Example:
			// content "Hi" with messageText "{..}" gives "HimessageText{..}".
			savePushInfoToFile(content + "messageText" + messageText);
			PushNotificationEntity pushNotificationEntity = FastJsonTools.createJsonBean(messageText, PushNotificationEntity.class);
			// A null content shows nothing, even when parsing succeeded.
			if (pushNotificationEntity != null && content != null)
			{
				pushNotificationEntity.setContent(content);
				intent.putExtra("pushnotification", pushNotificationEntity);
				// A tap sends a broadcast rather than opening an activity directly.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				this.notification.setLatestEventInfo(context, title, content, pendingIntent);
				// A fixed id of 0 means each new push replaces the one shown before.
				this.mNotifMan.notify(0, notification);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showNotification(Context context, String messageText)
	{
		Logger.i("messageText " + messageText);
		System.out.println("messageText" + messageText);
		this.mNotifMan = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		String title = context.getString(R.string.app_name);
		this.notification.flags = (Notification.FLAG_SHOW_LIGHTS | this.notification.flags);
		this.notification.flags = (Notification.FLAG_AUTO_CANCEL | this.notification.flags);
		this.notification.defaults = Notification.DEFAULT_ALL;
		this.notification.icon = R.drawable.ic_launcher;
		this.notification.when = System.currentTimeMillis();
		Intent intent = new Intent("org.cjyun.enshifabu");
		intent.setPackage(context.getPackageName());
		try
		{
			collectDeviceInfo(context);
			savePushInfoToFile(messageText);
			PushNotificationEntity pushNotificationEntity = FastJsonTools
					.createJsonBean(messageText, PushNotificationEntity.class);
			// A parsed entity without content shows nothing.
			if (pushNotificationEntity != null && pushNotificationEntity.getContent() != null)
			{
				String content;
				if (pushNotificationEntity.getContent() == null)
				{
					content = "";
				} else
				{
					content = pushNotificationEntity.getContent();
				}
				intent.putExtra("pushnotification", pushNotificationEntity);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				this.notification.setLatestEventInfo(context, title, content, pendingIntent);
				this.mNotifMan.notify(0, notification);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the device info lines, then the text, under drabetroClould/pushInfo on external
	 * storage, named crash-yyyy-MM-dd-HH-mm-ss.txt. Two writes within the same second share a
	 * name. Returns the name even when storage is not mounted and nothing was written, and returns
	 * null on any exception.
	 */
	@SuppressWarnings("deprecation")
	private String savePushInfoToFile(String text)
	{

		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is not fixed, so the order of the info lines can vary between
		// files.
		for (Map.Entry<String, String> entry : infos.entrySet())
		{
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		sb.append(text);
		try
		{
			String time = formatter.format(new Date());
			String fileName = "crash-" + time + ".txt";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String path = Environment.getExternalStorageDirectory() + "/drabetroClould/pushInfo/";
				File dir = new File(path);
				if (!dir.exists())
				{
					// The mkdirs result is not checked. If the folder cannot be made,
					// FileOutputStream throws and the method returns null.
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try
				{
					// getBytes uses the platform default charset.
					fos.write(sb.toString().getBytes());
				} finally
				{
					// Closed in finally, so the stream is released even when the write throws.
					fos.close();
				}
			}
			return fileName;
		} catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Stores the package name, version name and version code in infos, replacing the values from
	 * any earlier call. A missing versionName is stored as the text "null". If the package is not
	 * found, infos is left unchanged.
	 */
	public void collectDeviceInfo(Context ctx)
	{
		try
		{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("pagename", pi.packageName);
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}

	}
}
