package widgetsupport;

import android.view.View;
import android.widget.LinearLayout;

public class LayoutUtils {
	/**
	 * Margins are given left, top, right, bottom.
	 */
	public static void applyMargins(int[] margins, View view, LinearLayout.LayoutParams params) {
		// Needs at least four entries; any further ones are ignored.
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		view.setLayoutParams(params);
	}
}
