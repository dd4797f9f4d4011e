/*
 * Test-only replacement for the AppWidgetManager shadow, registered through @Config by tests that
 * read widget views after a provider-wide update.
 */
package com.pritador.deffbatt;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test shadow: Robolectric's AppWidgetManager drops updates by ComponentName. As on a device, they
 * go here to every instance of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowComponentAppWidgetManager extends ShadowAppWidgetManager {

	/**
	 * Looks up every id bound to the provider and hands them all the same views.
	 */
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
