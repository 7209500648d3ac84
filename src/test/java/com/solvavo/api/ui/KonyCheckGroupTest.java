/*
 * Tests KonyCheckGroup under Robolectric on a real KonyMain activity. Most tests build a group
 * with the group helper, then check the CheckBox views reached through checkItems and the
 * container from getViewObject for text, selection, skins, check images, sizes and padding, touch
 * handling, accessibility, elevation and the blur from BlurHelper. Each test starts with TouchLock
 * cleared, because that switch is a static field shared across the whole app.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyCheckGroup.CheckItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import widgetsupport.Skin;
import widgetsupport.TouchLock;

@RunWith(RobolectricTestRunner.class)
public class KonyCheckGroupTest {
	private KonyMain activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		// The touch test turns the static lock on, so each test sets it back to false before
		// anything else runs.
		TouchLock.setTouchBlocked(false);
	}

	/**
	 * Skins are set before any item is added, and applyLayout comes last, so every item is built
	 * with both skins in place.
	 */
	private KonyCheckGroup group(Skin off, Skin on, String... keys) {
		KonyCheckGroup group = new KonyCheckGroup(activity);
		group.setOffFocusSkin(off);
		group.setOnFocusSkin(on);
		for (String key : keys) {
			group.addCheckButton(group.new CheckItem(key, "Label " + key));
		}
		group.applyLayout();
		return group;
	}

	private CheckBox box(KonyCheckGroup group, int i) {
		// Boxes are read by index in the order they were added, duplicates included.
		return group.checkItems.get(i).checkBox;
	}

	private static int color(Drawable drawable) {
		// Only works while the background is the GradientDrawable that Skin.copy makes.
		return ((GradientDrawable) drawable).getColor().getDefaultColor();
	}

	@Test
	public void buildsAndPlacesGroup() {
		KonyCheckGroup group = new KonyCheckGroup(activity);
		CheckItem described = group.new CheckItem("a", "Apple");
		described.setDescription("Red fruit");
		CheckItem silent = group.new CheckItem("b", "Berry");
		silent.setDescription(null);
		group.addCheckButton(described);
		group.addCheckButton(silent);
		group.applyLayout();
		// A second applyLayout must not add the group to its container again; the single child
		// asserted below checks this.
		group.applyLayout();

		assertEquals("Apple", box(group, 0).getText().toString());
		assertEquals("Red fruit", box(group, 0).getContentDescription());
		// An item whose description is null is expected to be hidden from accessibility services.
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, box(group, 1).getImportantForAccessibility());
		LinearLayout container = (LinearLayout) group.getViewObject();
		assertEquals(1, container.getChildCount());
		assertSame(group, container.getChildAt(0));

		// clearData is expected to remove the boxes and to empty the data adapter.
		group.clearData();
		assertEquals(0, group.getChildCount());
		assertTrue(group.getDataAdapter().isEmpty());
	}

	@Test
	public void selectsItems() {
		// Key "b" appears twice, at indexes 1 and 2, to show that selecting by key checks only the
		// first match.
		KonyCheckGroup group = group(null, null, "a", "b", "b", "c");
		List<CheckItem> told = new ArrayList<>();
		group.setCheckBoxListener(told::add);

		group.setSelectedItem("b");
		assertTrue(box(group, 1).isChecked());
		assertFalse(box(group, 2).isChecked());
		// Selecting in code is expected to check the box without calling the listener.
		assertTrue(told.isEmpty());

		// An unknown key changes nothing, so one item stays checked, and a warning ending with the
		// key is logged under the group's TAG.
		group.setSelectedItem("zz");
		assertEquals(1, group.getSelectedObjects().length);
		ShadowLog.LogItem logged = ShadowLog.getLogsForTag(KonyCheckGroup.TAG).get(0);
		assertEquals(Log.WARN, logged.type);
		assertTrue(logged.msg.endsWith("zz"));

		// Only a user click reaches the listener, once, with the clicked item; getSelectedObjects
		// keeps item order, giving items 1 and 3.
		box(group, 3).performClick();
		assertEquals(Arrays.asList(group.checkItems.get(3)), told);
		assertEquals(Arrays.asList(group.checkItems.get(1), group.checkItems.get(3)),
				Arrays.asList(group.getSelectedObjects()));

		group.setNoSelectedItem();
		assertEquals(0, group.getSelectedObjects().length);
		// Clearing the selection also leaves the listener silent, so it still holds one entry.
		assertEquals(1, told.size());
	}

	@Test
	public void skinsFollowCheckAndFocus() {
		Skin off = new Skin(Color.WHITE, Color.BLACK, 2, Color.BLACK);
		Skin on = new Skin(Color.YELLOW, Color.RED, 5, Color.RED);
		// A bare CheckBox supplies the platform's own padding, which the group adds to.
		int ownPadding = new CheckBox(activity).getPaddingLeft();
		KonyCheckGroup group = new KonyCheckGroup(activity);
		group.setOffFocusSkin(off);
		group.setOnFocusSkin(on);
		group.setPadding(new int[] { 1, 1, 1, 1 });
		group.addCheckButton(group.new CheckItem("a", "A"));
		group.addCheckButton(group.new CheckItem("b", "B"));
		CheckItem a = group.checkItems.get(0);
		CheckItem b = group.checkItems.get(1);

		// Each item gets its own drawable from Skin.copy, so changing one box's background cannot
		// change another's.
		assertNotSame(a.backgroundDrawable, b.backgroundDrawable);
		assertSame(a.backgroundDrawable, a.checkBox.getBackground());
		assertEquals(Color.WHITE, color(a.checkBox.getBackground()));
		// Expected left padding is the platform padding plus the padding of 1 plus 5, the on
		// skin's border, not the off skin's 2.
		assertEquals(ownPadding + 5 + 1, a.checkBox.getPaddingLeft());

		group.setSelectedItem("b");
		// Once checked, the box shows an on-skin background (yellow) and red text; unchecking
		// restores the item's own drawable and black text.
		assertEquals(Color.YELLOW, color(b.checkBox.getBackground()));
		assertEquals(Color.RED, b.checkBox.getCurrentTextColor());
		b.checkBox.setChecked(false);
		assertSame(b.backgroundDrawable, b.checkBox.getBackground());
		assertEquals(Color.BLACK, b.checkBox.getCurrentTextColor());

		// The focus listener is called directly, so no real focus is needed; gaining focus shows a
		// yellow on-skin drawable, and losing it restores the item's own drawable.
		a.checkBox.getOnFocusChangeListener().onFocusChange(a.checkBox, true);
		Drawable focus = a.checkBox.getBackground();
		assertEquals(Color.YELLOW, color(focus));
		a.checkBox.getOnFocusChangeListener().onFocusChange(a.checkBox, false);
		assertSame(a.backgroundDrawable, a.checkBox.getBackground());

		Drawable before = a.backgroundDrawable;
		// applySkin and handleOrientationChange are each expected to give the item a new drawable
		// and put it on the box.
		group.applySkin(false);
		assertNotSame(before, a.backgroundDrawable);
		assertSame(a.backgroundDrawable, a.checkBox.getBackground());
		before = a.backgroundDrawable;
		group.handleOrientationChange();
		assertNotSame(before, a.checkBox.getBackground());
		assertSame(a.backgroundDrawable, a.checkBox.getBackground());
		a.checkBox.getOnFocusChangeListener().onFocusChange(a.checkBox, true);
		// After the orientation change, focus brings a new drawable, not the one seen before.
		assertNotSame(focus, a.checkBox.getBackground());
	}

	/** The top-left pixel of the image that a state list shows when checked or unchecked. */
	private static int image(Drawable drawable, boolean checked) {
		StateListDrawable states = (StateListDrawable) drawable;
		// An empty state array picks the unchecked entry, and state_checked picks the checked one.
		int[] state = checked ? new int[] { android.R.attr.state_checked } : new int[0];
		return pixel(states.getStateDrawable(states.findStateDrawableIndex(state)));
	}

	private static int pixel(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usesCheckImages() {
		// Native graphics give real pixels; the two app images must differ, or the pixel checks
		// below could not tell them apart.
		int appOn = pixel(activity.getResourceDrawable("btn_check_on.png"));
		int appOff = pixel(activity.getResourceDrawable("btn_check_off.png"));
		assertNotEquals(appOn, appOff);
		KonyCheckGroup group = new KonyCheckGroup(activity);
		// With no images set, the state list is expected to use the app's btn_check_on and
		// btn_check_off drawables.
		assertEquals(appOn, image(group.getTickedOrUnTickedImage(), true));
		assertEquals(appOff, image(group.getTickedOrUnTickedImage(), false));

		Bitmap ticked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ticked.eraseColor(Color.MAGENTA);
		group.setTickedImage(ticked);
		group.addCheckButton(group.new CheckItem("a", "A"));
		// Changing the unticked image after item "a" exists does not change "a": it keeps the
		// default unticked image, while "b", added later, shows btn_check_on when unchecked.
		group.setUnTickedImage("btn_check_on.png");
		group.addCheckButton(group.new CheckItem("b", "B"));

		assertEquals(Color.MAGENTA, image(box(group, 0).getButtonDrawable(), true));
		assertEquals(appOff, image(box(group, 0).getButtonDrawable(), false));
		assertEquals(appOn, image(box(group, 1).getButtonDrawable(), false));
	}

	@Test
	public void setsSizesAndPadding() {
		int ownPadding = new CheckBox(activity).getPaddingTop();
		KonyCheckGroup bordered = group(new Skin(Color.WHITE, Color.BLACK, 2, Color.BLACK), null, "a", "b");
		bordered.setPadding(new int[] { 20, 20, 20, 20 });
		// With padding 20 on every side and determinePadding(50), the test expects 10 for the top,
		// plus the border of 2 and the platform padding, for each box.
		bordered.determinePadding(50);
		assertEquals(10 + 2 + ownPadding, box(bordered, 0).getPaddingTop());
		assertEquals(10 + 2 + ownPadding, box(bordered, 1).getPaddingTop());
		KonyCheckGroup late = group(null, null, "a");
		// A skin set after applyLayout still applies to a box added later: a border of 4 plus the
		// platform padding, since no padding was set.
		late.setOffFocusSkin(new Skin(Color.WHITE, Color.BLACK, 4, Color.BLACK));
		late.addCheckButton(late.new CheckItem("b", "B"));
		assertEquals(4 + ownPadding, box(late, 1).getPaddingTop());

		KonyCheckGroup group = group(null, null, "a", "b", "c");
		group.setMargins(new int[] { 1, 2, 3, 4 });
		LinearLayout.LayoutParams params = params(group);
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(params.leftMargin, params.topMargin,
				params.rightMargin, params.bottomMargin));

		KonyCheckGroup fresh = new KonyCheckGroup(activity);
		fresh.setWeight(2f);
		fresh.setAlign(KonyCheckGroup.KONY_WIDGET_POS_MIDDLE_CENTER);
		// Weight and alignment set no layout params on their own; refreshLayout builds them, with
		// width 0 so the weight of 2 shares space, and centred gravity.
		assertNull(fresh.getViewObject().getLayoutParams());
		fresh.refreshLayout();
		params = params(fresh);
		assertEquals(0, params.width);
		assertEquals(2f, params.weight, 0f);
		assertEquals(Gravity.CENTER, params.gravity);

		// Horizontal: the width of 300 is split over 3 boxes, 100 each, and each box may be the
		// full height of 50.
		group.setCheckGroupOrientation(LinearLayout.HORIZONTAL);
		group.setWidth(300);
		group.setHeight(50);
		assertEquals(100, box(group, 2).getMaxWidth());
		assertEquals(50, box(group, 2).getMaxHeight());
		// Vertical: each box may be the full width of 300, and the height of 90 is split into 30
		// per box; the container's width is set to 300 as well.
		group.setCheckGroupOrientation(LinearLayout.VERTICAL);
		group.setWidth(300);
		group.setHeight(90);
		assertEquals(300, box(group, 2).getMaxWidth());
		assertEquals(30, box(group, 2).getMaxHeight());
		assertEquals(300, params(group).width);
	}

	private static LinearLayout.LayoutParams params(KonyCheckGroup group) {
		return (LinearLayout.LayoutParams) group.getViewObject().getLayoutParams();
	}

	@Test
	public void enablesAndHides() {
		KonyCheckGroup group = group(null, null, "a", "b");
		// Disabling the group is expected to disable every box.
		group.setViewEnabled(false);
		assertFalse(box(group, 0).isEnabled());
		assertFalse(box(group, 1).isEnabled());

		// setVisible acts on the container only, leaving the group VISIBLE; setWidgetVisibility
		// changes both.
		group.setVisible(false);
		assertEquals(View.GONE, group.getViewObject().getVisibility());
		assertEquals(View.VISIBLE, group.getVisibility());
		group.setWidgetVisibility(View.INVISIBLE);
		assertEquals(View.INVISIBLE, group.getViewObject().getVisibility());
		assertEquals(View.INVISIBLE, group.getVisibility());
	}

	@Test
	public void setsAccessibilityHint() {
		KonyCheckGroup group = group(null, null, "a");
		// A null hint makes the group unimportant for accessibility and not focusable; a text
		// makes it both, with that text as the description.
		group.setAccessibilityHint(null);
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, group.getImportantForAccessibility());
		assertFalse(group.isFocusable());

		group.setAccessibilityHint("Pick fruit");
		assertEquals("Pick fruit", group.getContentDescription());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, group.getImportantForAccessibility());
		assertTrue(group.isFocusable());
	}

	private void tap(View view, float x, float y) {
		// Android posts a click to the main looper on ACTION_UP, so idling the looper lets the
		// click run before the asserts.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passesOrBlocksTouches() {
		KonyCheckGroup group = group(null, null, "a");
		// The group is shown and the looper idled so that layout gives the box a real size, and
		// tapping at its centre hits it.
		activity.setContentView(group.getViewObject());
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> seen = new ArrayList<>();
		group.setRaiseMotionEventListener(event -> seen.add(event.getActionMasked()));
		float x = box(group, 0).getWidth() / 2f;
		float y = box(group, 0).getHeight() / 2f;

		// While touches are blocked, the box stays unchecked and the listener sees no event.
		TouchLock.setTouchBlocked(true);
		tap(group, x, y);
		assertFalse(box(group, 0).isChecked());
		assertTrue(seen.isEmpty());

		TouchLock.setTouchBlocked(false);
		tap(group, x, y);
		assertTrue(box(group, 0).isChecked());
		// Unblocked, the listener receives both events of the tap and the box gets checked.
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
	}

	@Test
	public void putsElevationAndOutlineOnBoxes() {
		KonyCheckGroup group = group(null, null, "a", "b");
		// Elevation and outline provider set on the group are expected on each box.
		group.setElevation(6f);
		group.setOutlineProvider(ViewOutlineProvider.BOUNDS);
		for (int i = 0; i < 2; i++) {
			assertEquals(6f, box(group, i).getElevation(), 0f);
			assertSame(ViewOutlineProvider.BOUNDS, box(group, i).getOutlineProvider());
		}
	}

	private static void layOutAndDraw(View root, Bitmap screen) {
		// Measures, lays out and draws in one go; the draw is the step in which BlurHelper fills
		// its bitmap after a layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, screen.getWidth(), screen.getHeight());
		root.draw(new android.graphics.Canvas(screen));
	}

	/** Blurred red and blue stripes mix both colours in every pixel. */
	private static Drawable assertBlurredStripes(KonyCheckGroup group) {
		Bitmap blurred = ((BitmapDrawable) group.getBackground()).getBitmap();
		// With downsample factor 4, the blurred bitmap is a quarter of the group's width.
		assertEquals(group.getWidth() / 4, blurred.getWidth());
		for (int x = 0; x < blurred.getWidth(); x++) {
			int pixel = blurred.getPixel(x, blurred.getHeight() / 2);
			// Stripes 8 pixels wide shrink to 2 after downsampling, so a window of 7 (radius 3)
			// always covers both colours; at the cut edge 4 pixels remain, 2 of each, near 127 per
			// channel. Green here would show a wrong offset.
			assertTrue(Color.red(pixel) > 60 && Color.blue(pixel) > 60);
		}
		return group.getBackground();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void blursWhatLiesBehind() {
		// Green on the left, where the group is not; vertical stripes 8 pixels wide, red and
		// blue, on the right, where it is placed.
		int[] stripes = new int[480 * 80];
		for (int i = 0; i < stripes.length; i++) {
			// Column i % 480; below 240 is green, above it every 8 columns alternate, e.g. column
			// 240 gives 30, even, red, and column 248 gives 31, odd, blue.
			stripes[i] = i % 480 < 240 ? Color.GREEN : (i % 480) / 8 % 2 == 0 ? Color.RED : Color.BLUE;
		}
		LinearLayout parent = new LinearLayout(activity);
		parent.setBackground(new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(stripes, 480, 80, Bitmap.Config.ARGB_8888)));
		KonyCheckGroup group = group(null, null, "a");
		// The left margin of 240 puts the group over the stripes only.
		group.setMargins(new int[] { 240, 0, 0, 0 });
		parent.addView(group.getViewObject());
		group.setBlurOnWidget(4, 3);
		Bitmap screen = Bitmap.createBitmap(480, 80, Bitmap.Config.ARGB_8888);
		layOutAndDraw(parent, screen);
		Drawable blurred = assertBlurredStripes(group);

		// The same size after another layout keeps the same bitmap and background; adding an item
		// is expected to give a new background.
		group.requestLayout();
		layOutAndDraw(parent, screen);
		assertSame(blurred, group.getBackground());
		group.addCheckButton(group.new CheckItem("b", "Label b"));
		layOutAndDraw(parent, screen);
		assertNotSame(blurred, assertBlurredStripes(group));

		// Removing the blur clears the background, as BlurHelper.release does.
		group.removeBlurOnWidget();
		assertNull(group.getBackground());
	}

	@Test
	public void cleansUp() {
		KonyCheckGroup group = group(new Skin(Color.WHITE, Color.BLACK, 1, Color.BLACK), null, "a", "b");
		group.setRaiseMotionEventListener(event -> { });
		group.setBlurOnWidget(2, 1);
		// cleanup is expected to drop each item's drawable, the motion listener and the blur
		// helper.
		group.cleanup();
		assertNull(group.checkItems.get(0).backgroundDrawable);
		assertNull(group.checkItems.get(1).backgroundDrawable);
		assertNull(group.raiseMotionEventListener);
		assertNull(group.blurHelper);
	}
}
