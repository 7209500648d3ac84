package com.solvavo.android;

import android.util.Log;

/**
 * Holds the app's one logger.
 */
public class KonyApplication {
	private static final KonyLogger logger = new KonyLogger();

	public static KonyLogger getKonyLoggerInstance() {
		return logger;
	}

	public static class KonyLogger {
		/**
		 * Level 0 is the lowest and goes to Log.VERBOSE; each level above it is one Log
		 * priority higher.
		 */
		public void log(int level, String tag, String message) {
			// Log.VERBOSE is 2, so level 3 gives Log.WARN (5) and level 5 gives Log.ASSERT (7).
			Log.println(Log.VERBOSE + level, tag, message);
		}
	}
}
