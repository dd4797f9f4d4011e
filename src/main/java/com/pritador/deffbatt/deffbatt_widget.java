package com.pritador.deffbatt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The AppWidget provider; starts the battery service and requests a refresh.
 */
public class deffbatt_widget extends AppWidgetProvider {
	
	private static final String TAG = "deffbatt_widget";
	private static final String PREFS_NAME = "com.pritador.deffbatt.deffbatt_widget";
    private static final String PREF_PREFIX_KEY = "prefix_";
	public static final String CUSTOM_INTENT = "com.pritador.custom.intent.action.UPDATEBATT";
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this provider.

		for (int i=0; i<N; i++) {
			
			// Starting a service that is already running creates no second instance, so calling
			// this per id is harmless.
			context.startService(new Intent(context, MyBatteryReceiver.class));
			
			// Forces a redraw for services already running. A freshly started one draws from the
			// sticky battery broadcast.
			Intent i2 = new Intent();
			i2.setAction(CUSTOM_INTENT);
			context.sendBroadcast(i2);

		}
	}

}
