package widgetsupport;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/**
 * The look a caller gives a widget: background, border and text colour.
 */
public class Skin {
	private int backgroundColor;
	private int borderColor;
	private int borderWidth;
	private int textColor;

	public Skin(int backgroundColor, int borderColor, int borderWidth, int textColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.textColor = textColor;
	}

	/**
	 * A new background drawable on every call, so no two views share one.
	 */
	public Drawable copy() {
		// Each call makes its own drawable, so state set on one view's drawable stays off the
		// others.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		drawable.setStroke(borderWidth, borderColor);
		return drawable;
	}

	public void apply(TextView textView) {
		textView.setTextColor(textColor);
	}

	/**
	 * A skin has one border width, so that width is also its largest.
	 */
	public int maxBorder() {
		return borderWidth;
	}

	/**
	 * Recycling frees the bitmap for every holder of it, not just this drawable.
	 */
	public static void releaseDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	public static Drawable fromName(String name) {
		// Needs KonyMain's onCreate to have run; before that getActContext() returns null.
		return KonyMain.getActContext().getResourceDrawable(name);
	}

	/**
	 * A Drawable is returned as it is and a Bitmap is wrapped; anything else gives null.
	 */
	public static Drawable fromObject(Object image) {
		if (image instanceof Drawable) {
			return (Drawable) image;
		}
		if (image instanceof Bitmap) {
			// Each call makes a new wrapper around the same Bitmap.
			return new BitmapDrawable(KonyMain.getActContext().getResources(), (Bitmap) image);
		}
		return null;
	}
}
