/*
 * Robolectric tests for the widget configuration screen: saving stores the three spinner choices,
 * returns OK with the widget id and redraws the widget, while opening without a widget id finishes
 * canceled.
 */
package com.pritador.deffbatt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowComponentAppWidgetManager.class)
public class AppWidgetConfigureTest {

	@Test
	public void saveStoresSettingsAndServiceRedrawsKeepingTheLevel() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(deffbatt_widget.class, R.layout.main);
		// The service must exist before the broadcast so it holds level 47, which the redraw after
		// saving is expected to reuse.
		Robolectric.buildService(MyBatteryReceiver.class).create();
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 47));
		shadowOf(getMainLooper()).idle();

		AppWidgetConfigure activity = Robolectric.buildActivity(AppWidgetConfigure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// Positions map to the stored values asserted below: colour 2 is Red, style 1 is mit, size
		// 3 is Large.
		activity.spinner.setSelection(2);
		activity.styleSpinner.setSelection(1);
		activity.sizeSpinner.setSelection(3);
		activity.findViewById(R.id.Button01).performClick();
		// Idling runs the main-thread work queued by the click before the prefs and the widget
		// view are read.
		shadowOf(getMainLooper()).idle();

		SharedPreferences prefs = context.getSharedPreferences("com.pritador.deffbatt.deffbatt_widget", 0);
		assertEquals("Red", prefs.getString("color", null));
		assertEquals("mit", prefs.getString("style", null));
		assertEquals("Large", prefs.getString("size", null));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		TextView view = (TextView) widgets.getViewFor(id);
		// The mit style at Large size is expected to add a percent sign and draw at 40 px in red.
		assertEquals("47%", view.getText().toString());
		assertEquals(Color.RED, view.getCurrentTextColor());
		assertEquals(40f, view.getTextSize(), 0f);
	}

	@Test
	public void withoutWidgetIdClosesCanceled() {
		// Launched with no EXTRA_APPWIDGET_ID, so setup alone must finish it.
		AppWidgetConfigure activity = Robolectric.buildActivity(AppWidgetConfigure.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
