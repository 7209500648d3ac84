package widgetsupport;

import android.view.MotionEvent;

/**
 * Handed in by a caller that wants to see a widget's touches.
 */
public interface MotionEventRaiser {
	/**
	 * Gets each touch the widget receives, but none while TouchLock blocks touches.
	 */
	void raiseMotionEvent(MotionEvent event);
}
