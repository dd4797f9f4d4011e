/*
 * Checks that an update broadcast to the widget provider starts the battery service and then sends
 * the provider's own redraw broadcast.
 */
package com.pritador.deffbatt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class deffbatt_widgetTest {

	@Test
	public void updateStartsServiceAndAsksForRedraw() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		shadowOf(getMainLooper()).idle();

		// Only the component is compared; the started intent's extras are not checked.
		assertEquals(new ComponentName(app, MyBatteryReceiver.class),
				shadowOf(app).getNextStartedService().getComponent());
		// Index 1 is used because broadcasts are recorded in send order and index 0 is the update
		// this test sent itself.
		assertEquals(deffbatt_widget.CUSTOM_INTENT, shadowOf(app).getBroadcastIntents().get(1).getAction());
	}
}
