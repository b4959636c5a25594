/*
 * Posts a notification when its broadcast arrives, built from intent extras: "i" for the small
 * icon, "t" for the title, "d" for the text and "p" for a parameter forwarded to the launched
 * activity as "sprm". On Android O and later it first creates a channel named after the app label.
 * The content is a custom RemoteViews layout, and a tap opens the app's launcher entry, using the
 * leanback one on TV. The fixed id Misc.NOTIFICATION_ID means a new notification replaces the
 * previous one, and any exception drops it silently.
 */
package com.dorbebex.anative;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.RemoteViews;

import com.lanrano.helper.ScreenInfo;
import com.dorbebex.anative.components.Misc;

public class NotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "main_channel";
	
	@TargetApi(Build.VERSION_CODES.O)
	private static void createChannel(Context ctx) { // Create the NotificationChannel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getGameName(ctx), NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(mChannel);
		}		
	}
	
    /**
     * Returns the app's label, or an empty string if the lookup throws.
     */
    private static String getGameName(Context ctx) {
    	final PackageManager pm = ctx.getPackageManager();
    	String gameName = "";
    	ApplicationInfo ai;
    	try {
    	    ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
    	    gameName = (String)ai.loadLabel(pm);
    	} catch (Exception e) {}
    	return gameName;
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Initialised here because a receiver can run without the activity, and isTV below depends
		// on it.
		ScreenInfo.init(ctx);
		
		Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	createChannel(ctx);
        	builder = new Notification.Builder(ctx, CHANNEL_ID);
        }
        else {
        	builder = new Notification.Builder(ctx);
        }
        
        builder.setAutoCancel(true);
		
		try {
			final PackageManager pm = ctx.getPackageManager();
	        final ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
	        int icon = intent.getIntExtra("i", 0);
	        // A missing or zero "i" extra falls back to the application's own icon.
	        if (icon == 0) icon = ai.icon;
	        builder.setSmallIcon(icon);
	        
	        // On TV the leanback launcher intent is used so the tap opens the TV entry point; with no
	        // leanback entry the plain launcher is used.
	        Intent launchIntent = ScreenInfo.isTV() ? pm.getLeanbackLaunchIntentForPackage(ctx.getPackageName()) : pm.getLaunchIntentForPackage(ctx.getPackageName());
	        // Covers a TV without a leanback entry point as well as any other null result.
	        if (launchIntent == null) launchIntent = pm.getLaunchIntentForPackage(ctx.getPackageName());
	        String param = intent.getStringExtra("p");
	        if (param != null) launchIntent.putExtra("sprm", param);
	        
	        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.native_notification);
	        v.setTextViewText(R.id.notification_title, intent.getStringExtra("t"));
	        v.setTextViewText(R.id.notification_text, intent.getStringExtra("d"));
	        v.setImageViewBitmap(R.id.notification_image, ((BitmapDrawable) ai.loadIcon(pm)).getBitmap());
	        builder.setContent(v);
	        
			// With request code 1 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
			// extras are replaced, so "sprm" carries the newest notification's parameter.
			builder.setContentIntent(PendingIntent.getActivity(ctx, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			
	        notificationManager.notify(Misc.NOTIFICATION_ID, builder.build());
		} catch (Exception e) {}
	}

}
