/*
 * Robolectric tests for how the battery service draws the widgets. Two widget instances are placed
 * before each test. The draw helper writes the style, size and colour preferences, sends a battery
 * broadcast and returns the first widget's TextView so its text, size and colour can be checked.
 * Other tests cover picking up a sticky level on creation and stopping after destroy.
 */
package com.pritador.deffbatt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowComponentAppWidgetManager.class)
public class MyBatteryReceiverTest {

	private Context context;
	private ShadowAppWidgetManager widgets;
	private int[] ids;

	@Before
	public void placeWidgets() {
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Two instances let the tests check that one broadcast redraws every widget of the
		// provider.
		ids = widgets.createWidgets(deffbatt_widget.class, R.layout.main, 2);
	}

	/**
	 * commit writes synchronously, so the preferences are in place before the broadcast is
	 * handled. Idling the looper then delivers the broadcast before the view is read.
	 */
	private TextView draw(String style, String size, String color, int level) {
		context.getSharedPreferences("com.pritador.deffbatt.deffbatt_widget", 0).edit()
				.putString("style", style).putString("size", size).putString("color", color).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		shadowOf(getMainLooper()).idle();
		return (TextView) widgets.getViewFor(ids[0]);
	}

	@Test
	public void drawsStickyLevelOnEveryWidgetUntilDestroyed() {
		// The level is sent as sticky before the service exists, so the expected redraw can only
		// come from the service reading it on creation. With no stored preferences it is expected
		// to draw plain digits at 48 px in white.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 47));
		ServiceController<MyBatteryReceiver> service = Robolectric.buildService(MyBatteryReceiver.class).create();
		shadowOf(getMainLooper()).idle();
		for (int id : ids) {
			TextView view = (TextView) widgets.getViewFor(id);
			assertEquals("47", view.getText().toString());
			assertEquals(48f, view.getTextSize(), 0f);
			assertEquals(Color.WHITE, view.getCurrentTextColor());
		}

		// After destroy, the level 80 broadcast must leave the second widget showing 47, which
		// shows the service has stopped listening.
		service.destroy();
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		shadowOf(getMainLooper()).idle();
		assertEquals("47", ((TextView) widgets.getViewFor(ids[1])).getText().toString());
	}

	@Test
	public void textStyleSpellsTheLevel() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		// Text style spells tens and units on separate lines, drops a zero part, and shows FULL at
		// 100.
		assertEquals("Forty\nSeven", draw("Text", "Medium", "Black", 47).getText().toString());
		assertEquals("Forty", draw("Text", "Medium", "Black", 40).getText().toString());
		assertEquals("Seven", draw("Text", "Medium", "Black", 7).getText().toString());
		assertEquals("FULL", draw("Text", "Medium", "Black", 100).getText().toString());
	}

	@Test
	public void styleAndSizeGiveTheTextSize() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		// The size depends on both style and size: Extrasmall text gives 15, while Small numbers,
		// Medium mit and Large text all give 30.
		assertEquals(15f, draw("Text", "Extrasmall", "Black", 47).getTextSize(), 0f);
		assertEquals(30f, draw("Numbers", "Small", "Black", 47).getTextSize(), 0f);
		assertEquals(30f, draw("mit", "Medium", "Black", 47).getTextSize(), 0f);
		assertEquals(30f, draw("Text", "Large", "Black", 47).getTextSize(), 0f);
	}

	@Test
	public void chosenColourIsDrawn() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		assertEquals(Color.BLACK, draw("Numbers", "Medium", "Black", 47).getCurrentTextColor());
		assertEquals(Color.BLUE, draw("Numbers", "Medium", "Blue", 47).getCurrentTextColor());
		assertEquals(Color.GREEN, draw("Numbers", "Medium", "Green", 47).getCurrentTextColor());
		assertEquals(Color.GRAY, draw("Numbers", "Medium", "Gray", 47).getCurrentTextColor());
	}
}
