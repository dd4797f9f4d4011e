/*
 * Lets the user pick a text colour, a style and a size for the battery widget, then saves them and
 * refreshes the widget. onCreate fills three spinners from fixed string arrays and reads the
 * widget id from the launching intent. When the button is pressed, the handler stores the chosen
 * strings in one shared preferences file. It then broadcasts the update action that
 * MyBatteryReceiver listens for and returns the widget id as a successful result.
 */
package com.pritador.deffbatt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

public class AppWidgetConfigure extends Activity {

	/**
	 * Stays invalid unless the launching intent carries an id; the click handler hands this value
	 * back in the result so the host keeps the widget.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Spinner spinner;
	Spinner styleSpinner;
	Spinner sizeSpinner;
	private String[] array_spinner;
	private String[] style_spinner;
	private String[] size_spinner;
	static final String TAG = "AppWidgetConfigure";


	private static final String PREFS_NAME = "com.pritador.deffbatt.deffbatt_widget";
	private static final String PREF_PREFIX_KEY = "prefix_";

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Save the selected colour, style and size, then refresh the widget
			final Context context = AppWidgetConfigure.this;
			String color = spinner.getSelectedItem().toString();
			String style = styleSpinner.getSelectedItem().toString();
			String size = sizeSpinner.getSelectedItem().toString();
			// "Numbers + %" is the only option with a percent sign; it is stored as "mit", the
			// style under which the service appends "%" to the level.
			if (style.contains("%")){
				style = "mit";
			}
			
			// savePref does not use the id in its keys, so the last saved choice applies to every
			// placed widget.
			savePref(context, mAppWidgetId, color, style, size);


			// It is the responsibility of the configuration activity to update the app widget

			AppWidgetManager appWidgetManager = 
					AppWidgetManager.getInstance(context);

			// Pushes the bare layout for this id only; the text, size and colour are filled in by
			// the service when it handles the broadcast below.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);

			appWidgetManager.updateAppWidget(mAppWidgetId, views);


			Intent i=new Intent();
			// This is the action the service registers for, so it rereads the preferences and
			// redraws at once instead of waiting for the next battery change.
			i.setAction("com.pritador.custom.intent.action.UPDATEBATT");
			context.sendBroadcast(i);


			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();


		}
	};
	static void savePref(Context context, int mAppWidgetId, String color, String style, String size) {

		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

		prefs.putString("color", color);
		prefs.putString("style", style);
		prefs.putString("size", size);
		// commit writes before returning, so the new values are stored before the broadcast sent
		// afterwards is handled.
		prefs.commit();

	}


	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// default resultValue will be set to RESULT_CANCELED, in order to cancel widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.appwidget_configure);


		spinner = findViewById(R.id.Spinner01);
		styleSpinner = findViewById(R.id.Spinner02);
		sizeSpinner = findViewById(R.id.Spinner03);



		findViewById(R.id.Button01).setOnClickListener(mOnClickListener);



		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		}

		// If an invalid Id ist passed we just close the configuration Activity.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Display strings are saved as shown and the service matches them ignoring case, so
		// "Extrasmall" meets "extrasmall" and "Text" meets "text".
		array_spinner = new String[6];
		array_spinner[0] = "Black";
		array_spinner[1] = "White";
		array_spinner[2] = "Red";
		array_spinner[3] = "Blue";
		array_spinner[4] = "Green";
		array_spinner[5] = "Gray";
		
		style_spinner = new String[3];
		style_spinner[0] = "Numbers";
		style_spinner[1] = "Numbers + %";
		style_spinner[2] = "Text";
		
		size_spinner = new String[4];
		size_spinner[0] = "Extrasmall";
		size_spinner[1] = "Small";
		size_spinner[2] = "Medium";
		size_spinner[3] = "Large";


		ArrayAdapter adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, array_spinner);
		
		ArrayAdapter styleadapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, style_spinner);
			
		ArrayAdapter sizeadapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, size_spinner);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		styleadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adapter);
		styleSpinner.setAdapter(styleadapter);
		sizeSpinner.setAdapter(sizeadapter);
	}


}
