package widgetsupport;

/**
 * App-wide switch that blocks touches on widgets, for example during a transition.
 */
public class TouchLock {
	private static boolean touchBlocked = false;

	public static boolean isTouchBlocked() {
		return touchBlocked;
	}

	public static void setTouchBlocked(boolean blocked) {
		// Stays set until cleared, for every widget in the process.
		touchBlocked = blocked;
	}
}
