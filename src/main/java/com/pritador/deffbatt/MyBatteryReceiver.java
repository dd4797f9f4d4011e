/*
 * Keeps the battery widget's text current by running a service that registers a receiver for
 * battery changes, screen-on and the app's update action. Each event updates the stored level and
 * tries to read a charge figure from sysfs, falling back to the broadcast level. In text style it
 * spells the figure out in words. It then builds one RemoteViews from the saved colour, style and
 * size and pushes it to every instance of the widget provider. The fields hold the last level and
 * the text to show between events.
 */
package com.pritador.deffbatt;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.FileReader;
import java.io.IOException;

public class MyBatteryReceiver extends Service {

	public static final String CUSTOM_INTENT = "com.pritador.custom.intent.action.UPDATEBATT";
	private static final String PREFS_NAME = "com.pritador.deffbatt.deffbatt_widget";
	/**
	 * The last level reported, kept across broadcasts that carry no "level" extra.
	 */
	private int batterylevel = 0;
	private String batteryStatus = "";
	/**
	 * The text the widget shows: the sysfs reading, the fallback level, a number in words or
	 * "FULL".
	 */
	private String batteryLevelsysfs = "";
	/**
	 * The index equals the number, so to_19[7] is "Seven"; processBatteryLevelString also uses it
	 * for the units digit.
	 */
	static String[] to_19 = { "Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
		"Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen",
		"Eighteen", "Nineteen" };
	/**
	 * tens[i] names the decade 20 + 10 * i, so tens[2] is "Forty".
	 */
	static String[] tens = { "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety" };
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service runs only when it is started, as deffbatt_widget does in
		// onUpdate.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Register BroadcastReceiver for battery, screen-on and update events
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(CUSTOM_INTENT);
		// The receiver lives only as long as the service; onDestroy unregisters it.
		registerReceiver(batteryReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if(action.equals(Intent.ACTION_BATTERY_CHANGED)
					|| action.equals(Intent.ACTION_SCREEN_ON)
					|| action.equals(CUSTOM_INTENT)){

				// Screen-on and the custom action carry no "level" extra, so they keep the last
				// level that the battery broadcast gave. The sysfs reading supplies the figure
				// where the device has it.
				batterylevel = intent.getIntExtra("level", batterylevel);
				// Reset on each event so that a failed read falls through to the level fallback
				// below, instead of showing the previous reading.
				batteryLevelsysfs = "";
				FileReader battReader = null;
				try {
					// If opening fails, the reader stays null; the read below then throws, and the
					// second catch absorbs it and leaves the string empty.
					battReader = new FileReader("/sys/class/power_supply/battery/charge_counter");
				} catch (IOException e) {
				}
				try {
					// At most 20 characters are read. An empty file gives a len of -1, which makes
					// the String constructor throw into the same catch.
					char[] battBuffer = new char[20];
					int len = battReader.read(battBuffer);
					battReader.close();
					batteryLevelsysfs = new String(battBuffer, 0, len);
					batteryLevelsysfs = batteryLevelsysfs.replace("\n", "");

				}
				catch (Exception ex) {
					System.out.println("error sysfs");
				}

				// Screen-on and the custom action carry no status extra, so they fall to unknown
				// and clear batteryStatus.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

				if(status == BatteryManager.BATTERY_STATUS_CHARGING)
					batteryStatus = "CHARGE";
				else if(status == BatteryManager.BATTERY_STATUS_DISCHARGING)
					batteryStatus = "";
				else if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
					batteryStatus = "";
				else if(status == BatteryManager.BATTERY_STATUS_FULL)
					batteryStatus = "FULL";
				else
					batteryStatus = "";
				
				
				// Fall back to the level reported by the broadcast when sysfs is unavailable
				if (batteryLevelsysfs.equalsIgnoreCase("")){
					// For example, a broadcast level of 83 with no sysfs reading gives "83".
					batteryLevelsysfs = String.valueOf(batterylevel);
				}
				
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String style = settings.getString("style", "numbers");
				
				if (style.equalsIgnoreCase("text")) {
					// Levels of 100 or more show "FULL", so processBatteryLevelString only ever
					// receives values below 100.
					if (Integer.parseInt(batteryLevelsysfs) >= 100){
						batteryLevelsysfs = "FULL";
					} else{
						try {
							batteryLevelsysfs = processBatteryLevelString(Integer.parseInt(batteryLevelsysfs));
						} catch (NumberFormatException ne) {
							ne.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				updateAppWidget(context);

			}
		}
		
		
		// Spells out a level below 100 as English words, tens and units on separate lines
		private String processBatteryLevelString(final Integer batteryLevel) throws Exception {
			// Values under 20 are looked up directly in to_19.
			if (batteryLevel < 20) {
				return to_19[batteryLevel];
			}

			
			// Picks the first decade whose upper bound exceeds the level. For 47, the decades 20
			// and 30 fail and 40 passes at i=2, giving "Forty\nSeven". For 50 the loop stops at
			// i=3 with no units digit and returns just "Fifty".
			for (int i = 0; i < tens.length; i++) {
				final String decadeCaption = tens[i];
				final int decadeValue = 20 + i * 10;

				if ((decadeValue + 10) > batteryLevel) {
					return batteryLevel % 10 != 0 ? decadeCaption + "\n" + to_19[batteryLevel % 10] : decadeCaption;
				}
			}
			// Reached only for levels of 100 or more.
			throw new Exception("Should never get here, less than 100 failure");
		}

		// Looks the font size up in a table of style by size, and an unknown style or size leaves
		// 0. With nothing saved the defaults are numbers and medium, which gives 48.
		public Integer getSize(Context context){
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String style = settings.getString("style", "numbers");
			String size = settings.getString("size", "medium");
			Integer retSize = 0;
			
			if (style.equalsIgnoreCase("text")) {
				if (size.equalsIgnoreCase("extrasmall")){
					retSize = 15;
				} else if (size.equalsIgnoreCase("small")){
					retSize = 20;
				} else if (size.equalsIgnoreCase("medium")){
					retSize = 25;
				} else if (size.equalsIgnoreCase("large")){
					retSize = 30;
				}
			}

			if (style.equalsIgnoreCase("numbers")) {
				if (size.equalsIgnoreCase("extrasmall")){
					retSize = 20;
				} else if (size.equalsIgnoreCase("small")){
					retSize = 30;
				} else if (size.equalsIgnoreCase("medium")){
					retSize = 48;
				} else if (size.equalsIgnoreCase("large")){
					retSize = 72;
				}
			}
			
			if (style.equalsIgnoreCase("mit")) {
				if (size.equalsIgnoreCase("extrasmall")){
					retSize = 15;
				} else if (size.equalsIgnoreCase("small")){
					retSize = 20;
				} else if (size.equalsIgnoreCase("medium")){
					retSize = 30;
				} else if (size.equalsIgnoreCase("large")){
					retSize = 40;
				}
			}
			return retSize;
		}



		// Rebuilds the whole view from batteryLevelsysfs and the saved preferences on every event;
		// the Integer from getSize is unboxed to the float that setTextSize takes.
		public void updateAppWidget(Context context) {
			RemoteViews updateViews = 
					new RemoteViews(context.getPackageName(), R.layout.main);
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String color = settings.getString("color", "white");
			String style = settings.getString("style", "numbers");
			
			if (style.equalsIgnoreCase("text")) {
				updateViews.setTextViewText(R.id.widget_textview, batteryLevelsysfs);
				updateViews.setFloat(R.id.widget_textview, "setTextSize", getSize(context));
			}

			if (style.equalsIgnoreCase("numbers")) {
				updateViews.setTextViewText(R.id.widget_textview, batteryLevelsysfs);
				updateViews.setFloat(R.id.widget_textview, "setTextSize", getSize(context));
			}
			
			if (style.equalsIgnoreCase("mit")) {
				// In "mit" style a "%" is appended, so 83 shows as "83%".
				updateViews.setTextViewText(R.id.widget_textview, batteryLevelsysfs+"%");
				updateViews.setFloat(R.id.widget_textview, "setTextSize", getSize(context));
			}

			
			
			// A colour name that matches none of these leaves the layout's own text colour; "grey"
			// is accepted alongside the offered "Gray".
			if (color.equalsIgnoreCase("black")){
				updateViews.setTextColor(R.id.widget_textview, Color.BLACK);
			} else if (color.equalsIgnoreCase("white")){
				updateViews.setTextColor(R.id.widget_textview, Color.WHITE);
			} else if (color.equalsIgnoreCase("blue")){
				updateViews.setTextColor(R.id.widget_textview, Color.BLUE);
			} else if (color.equalsIgnoreCase("red")){
				updateViews.setTextColor(R.id.widget_textview, Color.RED);
			} else if (color.equalsIgnoreCase("green")){
				updateViews.setTextColor(R.id.widget_textview, Color.GREEN);
			} else if (color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey")){
				updateViews.setTextColor(R.id.widget_textview, Color.GRAY);	        				
			}


			ComponentName myComponentName = new ComponentName(context, deffbatt_widget.class);
			AppWidgetManager manager = 
					AppWidgetManager.getInstance(context);

			// Updating by component name sends the same views to every placed instance of
			// deffbatt_widget, not to one id.
			manager.updateAppWidget(myComponentName, updateViews);
		}

	};


}
