package widgetsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

/**
 * Frosted-glass blur: shows, as the view's background, a blurred copy of the nearest background
 * behind it.
 */
public class BlurHelper {
	private View view;
	private float downsampleFactor;
	private int radius;
	private Bitmap bitmap = null;
	private boolean dirty = false;

	public void setup(View view, float downsampleFactor, int radius) {
		this.view = view;
		this.downsampleFactor = downsampleFactor;
		this.radius = radius;
		dirty = true;
		view.requestLayout();
		view.invalidate();
	}

	/**
	 * Makes a new bitmap only when the scaled size changes, so that setting the background does
	 * not make layout loop.
	 */
	public void onLayout(int left, int top, int right, int bottom) {
		// Cut toward zero and held at 1 or more so createBitmap never gets 0. A 300-wide view with
		// factor 4 gives 75, and a 2-wide one gives 1.
		int width = Math.max(1, (int) ((right - left) / downsampleFactor));
		int height = Math.max(1, (int) ((bottom - top) / downsampleFactor));
		if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return;
		}
		// The new background is set before the old bitmap is recycled, so the view never holds a
		// recycled bitmap.
		Bitmap old = bitmap;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		if (old != null) {
			old.recycle();
		}
		dirty = true;
	}

	/**
	 * Works on the first draw after a setup or a layout only.
	 */
	public void onDraw() {
		if (!dirty || bitmap == null) {
			return;
		}
		// Cleared before the work, so an early return below waits for the next setup or layout.
		dirty = false;

		// The first parent up the tree with a background, and this view's place in it.
		int x = view.getLeft();
		int y = view.getTop();
		ViewParent parent = view.getParent();
		// Each parent without a background adds its offset less its scroll, giving the view's
		// place in the first parent that has one.
		while (parent instanceof View && ((View) parent).getBackground() == null) {
			View p = (View) parent;
			x += p.getLeft() - p.getScrollX();
			y += p.getTop() - p.getScrollY();
			parent = p.getParent();
		}
		// No parent with a background up to the root, so the bitmap keeps what it held.
		if (!(parent instanceof View)) {
			return;
		}
		View behind = (View) parent;
		Drawable background = behind.getBackground();

		// Cleared so transparent parts of the background do not show the last blur.
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		// Scale comes before translate, so the offsets are in full-size pixels and shrink with the
		// drawing.
		canvas.scale(1 / downsampleFactor, 1 / downsampleFactor);
		canvas.translate(behind.getScrollX() - x, behind.getScrollY() - y);
		background.draw(canvas);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// A horizontal pass then a vertical one make a square window: radius 3 averages up to 7 by
		// 7 pixels.
		boxBlur(pixels, width, height, 1, 0);
		boxBlur(pixels, width, height, 0, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		view.invalidate();
	}

	/**
	 * One pass of the box blur, along x (dx 1) or y (dy 1); the window is cut at the edges.
	 */
	private void boxBlur(int[] pixels, int width, int height, int dx, int dy) {
		int[] out = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = -radius; k <= radius; k++) {
					int sx = x + k * dx;
					int sy = y + k * dy;
					if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
						continue;
					}
					int c = pixels[sy * width + sx];
					// The unsigned shift keeps alpha in 0..255; a signed one would carry the sign
					// bit.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// With radius 0 or more, n is at least 1 because k = 0 always hits the pixel
				// itself.
				out[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		// Results go to their own array so a pass reads only its unblurred input.
		System.arraycopy(out, 0, pixels, 0, pixels.length);
	}

	public void release() {
		if (view != null) {
			// The background is cleared before the bitmap is recycled so the view no longer draws
			// it.
			view.setBackgroundDrawable(null);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
