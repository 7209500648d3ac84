package com.solvavo.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

/**
 * The app's activity. Widgets reach it through getActContext() for the app's own resources.
 */
public class KonyMain extends Activity {
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	private static KonyMain actContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every create, so getActContext() returns the latest activity and is null before
		// the first onCreate.
		actContext = this;
	}

	public static KonyMain getActContext() {
		return actContext;
	}

	/**
	 * Looks a drawable up by its file name, "btn_check_on.png" for example; null when there is
	 * none.
	 */
	public Drawable getResourceDrawable(String name) {
		// Only the last dot is cut, so "btn_check_on.png" looks up "btn_check_on".
		int dot = name.lastIndexOf('.');
		int id = getResources().getIdentifier(dot < 0 ? name : name.substring(0, dot),
				"drawable", getPackageName());
		// getIdentifier returns 0 when no drawable has that name.
		return id == 0 ? null : getResources().getDrawable(id, getTheme());
	}
}
