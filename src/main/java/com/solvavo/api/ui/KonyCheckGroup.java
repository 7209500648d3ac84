package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.List;

import widgetsupport.LayoutUtils;
import widgetsupport.TouchLock;
import widgetsupport.KonyWidget;
import widgetsupport.BlurHelper;
import widgetsupport.Skin;
import widgetsupport.MotionEventRaiser;

/**
 * Implements a Kony checkboxgroup widget.
 **/

public class KonyCheckGroup extends LinearLayout implements KonyWidget {
	/**
	 * Tag passed to the logger for messages from this widget.
	 */
	public static final String TAG = "KonyCheckGroup";

	private Context context;
	private LayoutParams layoutParams = null;
	private LayoutParams childLayoutParams = null;
	public ArrayList<CheckItem> checkItems;
	private Skin offFocusSkin = null;
	private Skin onFocusSkin = null;
	private Drawable focusDrawable = null;
	private int[] margins = { 0, 0, 0, 0 };
	private int[] padding = { 0, 0, 0, 0 };
	private int[] innerPadding = { 0, 0, 0, 0 };
	public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER;
	public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL| Gravity.LEFT;
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	private LinearLayout container = null;
	private CheckItemListener checkBoxListener = null;
	private boolean suppressListener;
	public BlurHelper blurHelper = null;

	/**
	 * This group's larger skin border, filled again each time a skin is set; -1 means not yet
	 * computed.
	 */
	private int cachedMaxBorder = -1;
	/**
	 * Set once this view has been placed inside its container; makes applyLayout run only once.
	 */
	public boolean layoutApplied = false;
	private Drawable tickedImage;
	private Drawable unTickedImage;
	private int paddingPercent;
	public MotionEventRaiser raiseMotionEventListener;
	private boolean paddingInPixels = false;

	public KonyCheckGroup(Context ctx) {
		super(ctx);
		context = ctx;

		container = new LinearLayout(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		childLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		checkItems = new ArrayList<CheckItem>();
	}

	@Override
	public void setCheckGroupOrientation(int orientation){
		super.setOrientation(orientation);
	}
	
	/**
	 * A null skin is ignored, so an on-focus skin already set is kept. The focus background is a
	 * copy, so changing it does not touch the skin's own drawable.
	 */
	public void setOnFocusSkin(Skin skin) {
		if (skin != null) {
			onFocusSkin = skin;
			focusDrawable = onFocusSkin.copy();
			cachedMaxBorder = maxFocusBorder();
		}
	}

	public void setOffFocusSkin(Skin skin) {
		offFocusSkin = skin;
		cachedMaxBorder = maxFocusBorder();
	}

	public Skin getOnFocusSkin() {
		return onFocusSkin;
	}

	public Skin getOffFocusSkin() {
		return offFocusSkin;
	}

	/**
	 * Both arrays must hold at least four values. The margins go on the container's layout params,
	 * not on this view.
	 */
	public void setMargins(int[] m) {
		for (int i = 0; i < 4; i++)
			margins[i] = m[i];
		LayoutUtils.applyMargins(m, container, layoutParams);
	}

	public void setPadding(int[] p) {
		for (int i = 0; i < 4; i++)
			padding[i] = p[i];
	}

	/**
	 * Used both for focus and for a checked item, so a checked box shows the on-focus look.
	 */
	public void applyOnFocusSkin(TextView textView) {
		if (onFocusSkin != null) {
			onFocusSkin.apply(textView);

			textView.setBackgroundDrawable(focusDrawable);
		}
	}

	/**
	 * Puts back the item's own background, which it finds through the CheckItem stored as the
	 * view's tag. A view with no tag gets only the skin's text styling.
	 */
	public void applyOffFocusSkin(TextView textView) {
		if (offFocusSkin != null) {
			offFocusSkin.apply(textView);

			CheckItem ci = (CheckItem) textView.getTag();
			if (ci != null) {
				textView.setBackgroundDrawable(ci.backgroundDrawable);
			}
		}
	}

	/**
	 * The larger border of the two skins, or 0 when neither is set. Item padding is built from
	 * this so the border does not overlap the text.
	 */
	public int maxFocusBorder() {
		int res = 0;
		if (offFocusSkin != null) {
			int temp = offFocusSkin.maxBorder();
			if (temp >= res)
				res = temp;
		}
		if (onFocusSkin != null) {
			int temp = onFocusSkin.maxBorder();
			if (temp >= res)
				res = temp;
		}
		return res;
	}

	/*
	 * Apply padding to the item based on
	 * combination of saved original padding of item, the maximum border and padding set from the app.
	 */
	private void applyItemPadding(CheckItem item, int inset) {
		if (item != null) {
			// Keeps the box's own padding in innerPadding. After many adds this holds the padding
			// of the last item added, and determinePadding reuses it for every child.
			innerPadding[0] = item.checkBox.getPaddingLeft();
			innerPadding[2] = item.checkBox.getPaddingRight();
			innerPadding[1] = item.checkBox.getPaddingTop();
			innerPadding[3] = item.checkBox.getPaddingBottom();

			// Example: own padding 4, inset 2, app padding 3 gives 4 + 2 + 3 = 9 on that side.
			int paddingLeft = innerPadding[0] + (inset + padding[0]);
			int paddingTop = innerPadding[1] + (inset + padding[1]);
			int paddingRight = innerPadding[2] + (inset + padding[2]);
			int paddingBottom = innerPadding[3] + (inset + padding[3]);
			item.checkBox.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
		}
	}

	/**
	 * Adds a checkbutton with text to the group.
	 * 
	 * @param item
	 *            - the item to add
	 */
	public void addCheckButton(CheckItem item) {
		// Computed here only while still -1, that is when no skin has been set.
		if (cachedMaxBorder == -1) {
			cachedMaxBorder = maxFocusBorder();
		}

		checkItems.add(item);

		item.checkBox = new CheckBox(context);
		item.checkBox.setText(item.label);
		
		// description starts as "", so the box is hidden from accessibility only when it was set
		// to null.
		if (item.description != null) {
			item.checkBox.setContentDescription(item.description);
		}else {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				item.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
		if (offFocusSkin != null) {
			item.backgroundDrawable = offFocusSkin.copy();
		}

		// The tag links the view back to its item; both listeners and applyOffFocusSkin depend on
		// it.
		item.checkBox.setTag(item);
		item.checkBox.setOnCheckedChangeListener(checkedChangeListener);
		if(tickedImage != null || unTickedImage != null){
			// A custom button image is used if either image is set. The missing side falls back to
			// the stock check image.
			item.checkBox.setButtonDrawable(getTickedOrUnTickedImage().mutate());
		}
		item.checkBox.setOnFocusChangeListener(focusChangeListener);

		// add the formatting and layout	
		applyOffFocusSkin(item.checkBox);
		applyItemPadding(item, cachedMaxBorder);
		addView(item.checkBox);
	}

	public void applySkin() {
		applySkin(isFocused());
	} 

	/**
	 * Only the unfocused case does anything: each item gets a new copy of the off-focus skin, or
	 * no background when no off-focus skin is set. A checked item keeps the on-focus look.
	 */
	public void applySkin(boolean focused) {
		if (focused == false) {
			CheckItem ci;

			int len = checkItems.size();
			for (int i = 0; i < len; i++) {
				ci = checkItems.get(i);
				if (ci != null) {
					if (offFocusSkin != null)
						ci.backgroundDrawable = offFocusSkin.copy();
					else
						ci.backgroundDrawable = null;

					if (ci.checkBox.isChecked())
						applyOnFocusSkin(ci.checkBox);
					else
						applyOffFocusSkin(ci.checkBox);
				}
			}
		}
	}

	/**
	 * Removes all items of this group.
	 */
	public void clearData() {

		// Removes the views and the items together, so child index and item index stay matched.
		removeAllViews();
		checkItems.clear();
	}

	/**
	 * Sets checkbox specified by the string
	 * 
	 * @param key - Key for the item
	 */
	public void setSelectedItem(String key) {
		boolean keyFound = false;
		CheckItem it = null ;
		for (int i = 0; i < checkItems.size(); i++) {
			it = checkItems.get(i);
			// The first item with a matching key wins. A null key in an item throws here.
			if (it.key.equals(key)) {
				keyFound = true;
				break;
			}
		}
		if (keyFound == true) {
			// The box is checked without telling checkBoxListener. Its skin still changes, because
			// only the callback checks the flag.
			suppressListener = true;
			it.checkBox.setChecked(true);
			suppressListener = false;
		} else {
			KonyApplication.getKonyLoggerInstance().log(3, TAG,
					"CheckGroup: key not found - " + key);
		}
	}

	/**
	 * Enables or disables all items of this group.
	 * 
	 * @param enable
	 *            - true value enables the items
	 */
	public void setViewEnabled(boolean enable) {
		CheckItem item = null;
		for (int i = 0; i < checkItems.size(); i++) {
			item = checkItems.get(i);
			item.checkBox.setEnabled(enable);
		}
	}

	/**
	 * Sets Visibility of this group.
	 * 
	 * @param visible
	 *            - true value sets it to visible
	 */
	public void setVisible(boolean visible) {
		// Only the container is hidden. This view keeps its own visibility.
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Sets the visibility of this group and its container.
	 * @param visibility
	 */
	public void setWidgetVisibility(int visibility) {
		this.setVisibility(visibility);
		container.setVisibility(visibility);
	}

	/**
	 * Sets weight for this group.
	 * 
	 * @param weight
	 *            - Weight for the group
	 */
	public void setWeight(float weight) {
		// Width 0 with a weight lets the parent LinearLayout share out space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	/**
	 * Aligns this group in Kony space.
	 * 
	 * @param align
	 *            - Alignment constant
	 */
	public void setAlign(int align) {
		layoutParams.gravity = align;
		container.setGravity(align);
	}

	/**
	 * Refresh Layout for this group.
	 */
	public void refreshLayout() {
		container.setLayoutParams(layoutParams);
	}

	/**
	 * Applies layout for this group with current layout properties (gravity,
	 * width, height, weight etc).
	 */
	public void applyLayout() {

		// Without this guard a second call would add this view to the container twice.
		if (layoutApplied) {
			return;
		}

		container.setLayoutParams(layoutParams);
		// After this, getViewObject returns the container, which holds this group.
		container.addView(this, childLayoutParams);

		layoutApplied = true;
	}

	public View getViewObject() {
		return container;
	}

	/**
	 * To set the listeners for CheckGroup. 
	 * @param listener
	 */
	public void setCheckBoxListener(CheckItemListener listener) {
			checkBoxListener = listener;
	}

    public void cleanup() {
    	// The callback is cleared before release so the drawable keeps no reference to a view.
    	if(focusDrawable != null) {
    	    focusDrawable.setCallback(null);
    	    Skin.releaseDrawable(focusDrawable);
    	}
	    if (checkItems != null) {
	        int len = checkItems.size();
	        CheckItem ci ;
	        for (int i = 0; i < len; i++) {
	            ci = checkItems.get(i);
	            if (ci != null) {
	                ci.backgroundDrawable = null;
	            }
	        }
	    }
	    raiseMotionEventListener = null;
	    removeBlurOnWidget();
	}
    
    /**
	 * To set the ticked image for KonyCheckGroup.
	 * 
	 * @param tickedImage
	 */
    public void setTickedImage(Object tickedImage) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Setting the ticked Image ");
        if (tickedImage instanceof String) {
        	this.tickedImage = Skin.fromName((String) tickedImage);
        }
        else
        	this.tickedImage = Skin.fromObject(tickedImage);
	}
    
    /**
	 * To set the un-Ticked Image for KonyCheckGroup.
	 * 
	 * @param uncheckedImage
	 */
    public void setUnTickedImage(Object uncheckedImage) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Setting the Unticked Image ");
        if (uncheckedImage instanceof String) {
        	this.unTickedImage = Skin.fromName((String) uncheckedImage);
        }else
        	this.unTickedImage = Skin.fromObject(uncheckedImage);
	}
    
    /**
     *  To get either ticked or unticked drawable(selected drawable) based on check box state.
     **/
    public Drawable getTickedOrUnTickedImage(){
		// A new drawable is built on every call, so each box gets its own instance. The unchecked
		// state uses the negative state_checked.
		StateListDrawable selectedDrawable = new StateListDrawable();
		if (tickedImage != null) {
			selectedDrawable.addState(new int[] { android.R.attr.state_checked },
					tickedImage);
		} else {
			selectedDrawable.addState(new int[] { android.R.attr.state_checked },
					KonyMain.getActContext().getResourceDrawable("btn_check_on.png"));
		}
		if (unTickedImage != null) {
			selectedDrawable.addState(new int[] { -android.R.attr.state_checked },
					unTickedImage);
		} else {
			selectedDrawable.addState(new int[] { -android.R.attr.state_checked },
					KonyMain.getActContext().getResourceDrawable("btn_check_off.png"));
		}

		return selectedDrawable;
	}

	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				applyOnFocusSkin((TextView) v);
			} else {
				applyOffFocusSkin((TextView) v);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			CheckItem cItem = (CheckItem) buttonView.getTag();
			if (isChecked) {
				applyOnFocusSkin(cItem.checkBox);
			} else {
				applyOffFocusSkin(cItem.checkBox);
			}
			// Skins follow the checked state even when the callback is suppressed.
			if (suppressListener == false) {
				if (checkBoxListener != null) {
					checkBoxListener.onItemChecked(cItem);
				}
			}
		}
	};

	public class CheckItem {
		public String key;
		public String label;
		public String description = "";
		public Drawable backgroundDrawable = null;
		public CheckBox checkBox;

		public CheckItem(String key, String label) {
			this.key = key;
			this.label = label;
		}
		
		public void setDescription(String description){
			this.description = description;
		}

		@Override
		public String toString() {
			return label.toString();
		}
		
		public CheckBox getCheckBox(){
			return checkBox;
		}
	}
    /**
	 * Returns all selected items of a checkbox group
	 * 
	 **/
	public Object[] getSelectedObjects() {
		List<CheckItem> lst = new ArrayList<CheckItem>();
		for (int i = 0; i < checkItems.size(); i++) {
			CheckItem cItem = checkItems.get(i);
			if (cItem.checkBox.isChecked()) {
				lst.add(cItem);
			}
		}
		return lst.toArray();
	}

	/**
	 * Unchecks every box and does not notify the listener. Only boxes that are checked are
	 * touched.
	 */
	public void setNoSelectedItem() {
		suppressListener = true;
		CheckItem cItem;
		for(int i =0;i<checkItems.size();i++){
			cItem = checkItems.get(i);
			if(cItem.checkBox.isChecked()){
				cItem.checkBox.setChecked(false);
			}
		}
		suppressListener = false;
	}
	
	public void handleOrientationChange(){
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		if (isFocused()) 
			applySkin(true);
		else
			applySkin(false);
	}

	@Override
	public void setWidth(int w) {
		this.layoutParams.width = w;
		int noOfChildren = this.checkItems.size();
		// In horizontal layout the width is split evenly, rounded down. Example: 300 across 3
		// items gives 100 each, and 100 across 3 gives 33. With no items the loops do not run, so
		// there is no division by zero.
		if(this.getOrientation() == HORIZONTAL){
			for(int i=0;i<noOfChildren;i++){
					checkItems.get(i).checkBox.setWidth(w/noOfChildren);
			}
		}else{
			for(int i=0;i<noOfChildren;i++){
				checkItems.get(i).checkBox.setWidth(w);
			}
		}
	}

	@Override
	public void setHeight(int h) {
		this.layoutParams.height= h;
		int noOfChildren = this.checkItems.size();
		
		// The same as setWidth: the height is split only in vertical layout.
		if(this.getOrientation() == VERTICAL){
			for(int i=0;i<noOfChildren;i++){
					checkItems.get(i).checkBox.setHeight(h/noOfChildren);
			}
		}else{
			for(int i=0;i<noOfChildren;i++){
				checkItems.get(i).checkBox.setHeight(h);
			}
		}
	}
	
	public void setAccessibilityHint(final String hint){
		if (hint != null) {
					setContentDescription(hint);
					// Before API 16, clearing the hint means clearing the content description,
					// since importantForAccessibility does not exist there.
					if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					}
					setFocusable(true);
		} else {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						setFocusable(false);
			} else {
						setContentDescription("");
						setFocusable(false);
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the touch away from the check boxes while touches are blocked.
		if (TouchLock.isTouchBlocked()) {
			return true;
		}

		// Listeners see every touch event before the child boxes do.
		if (raiseMotionEventListener != null) {
			raiseMotionEventListener.raiseMotionEvent(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setRaiseMotionEventListener(MotionEventRaiser raiser) {
		raiseMotionEventListener = raiser;
	}
	
	/**
	 * Determines the inner padding from per item padding and border.
	 */
	public void determinePadding() {
		determinePadding(paddingPercent);
	}

	/**
	 * Determines the inner padding from per item padding and border.
	 * 
	 * @param percentage
	 *            the container has on screen.
	 */
	public void determinePadding(int percentage) {

		// The percentage is stored so that determinePadding() with no argument can repeat it.
		paddingPercent = percentage;

		int[] calculatedPadding = { 0, 0, 0, 0 };

		// Integer division rounds down. Example: padding 20 at 50% gives 10. With border 2 and
		// inner padding 4, the side becomes 16.
		calculatedPadding[0] = padding[0] * percentage / 100;
		calculatedPadding[1] = padding[1] * percentage / 100;
		calculatedPadding[2] = padding[2] * percentage / 100;
		calculatedPadding[3] = padding[3] * percentage / 100;

		// Add the maximum border and the original item padding to each side.
		calculatedPadding[0] = calculatedPadding[0]
				+ (cachedMaxBorder + innerPadding[0]);
		calculatedPadding[1] = calculatedPadding[1]
				+ (cachedMaxBorder + innerPadding[1]);
		calculatedPadding[2] = calculatedPadding[2]
				+ (cachedMaxBorder + innerPadding[2]);
		calculatedPadding[3] = calculatedPadding[3]
				+ (cachedMaxBorder + innerPadding[3]);

		applyPadding(calculatedPadding);
	}

	/**
	 * Set Padding property for this widget view under a container view.
	 * 
	 * @param calculatedPadding
	 *            the calculated padding of the view.
	 */
	public void applyPadding(int[] calculatedPadding) {
		// Sets the same padding on every child. This replaces the padding each item got from
		// applyItemPadding.
		int childCount = this.getChildCount();

		// Applying the padding property on all the checkboxes.
		for (int childNumber = 0; childNumber < childCount; childNumber++) {
			View checkBoxView = this.getChildAt(childNumber);
			checkBoxView.setPadding(calculatedPadding[0], calculatedPadding[1],
					calculatedPadding[2], calculatedPadding[3]);
		}
	}

	@Override
	public void setIsPaddingInPixels(boolean bPaddingInPixels) {
		paddingInPixels = bPaddingInPixels;
	}

	@Override
	public boolean isPaddingInPixels() {
		return paddingInPixels;
	}

	/**
	 * Sets the elevation on each box, not on the group.
	 */
	@Override
	public void setElevation(float elevation){
		final int len = this.checkItems.size();
		for (int i = 0; i < len; i++) {
			final CheckBox item = this.checkItems.get(i).checkBox;
			if (item != null) {
				item.setElevation(elevation);
			}
		}
	}

	@Override
	public void setOutlineProvider(ViewOutlineProvider provider){
		final int len = this.checkItems.size();
		for (int i = 0; i < len; i++) {
			final CheckBox item = this.checkItems.get(i).checkBox;
			if (item != null) {
				item.setOutlineProvider(provider);
			}
		}
	}

	/**
	 * Returns the live list, so changes to it change this group's items.
	 */
	public ArrayList<CheckItem> getDataAdapter() {
		return checkItems;
	}
		
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (blurHelper != null) {
			blurHelper.onLayout(left, top, right, bottom);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blurHelper != null) {
			blurHelper.onDraw();
		}
	}
	
	/**
	 * Sets Blur on this widget
	 * @param downsampleFactor - DownSample factor
	 * @param radius - Blur Radius
	 */
	@Override
	public void setBlurOnWidget(float downsampleFactor, float radius) {
		if (blurHelper == null) {
			blurHelper = new BlurHelper();
		}
		// The radius is cut to an int, so a fractional part is dropped.
		blurHelper.setup(this, downsampleFactor, (int) radius);
	}

	/** 
	 * Removes Blur from this widget
	 */
	@Override
	public void removeBlurOnWidget() {
		if (blurHelper != null) {
			blurHelper.release();
			blurHelper = null;
		}
	}

	/**
	 * Returns the type of the widget.
	 * @return KonyCheckGroup
	 */
	@Override
	public String getKonyWidgetType() {
		return "KonyCheckGroup";
	}

	/**
	 * Inner interface implemented by a class that handles events from KonyCheckGroup
	 */
	public interface CheckItemListener {
		public void onItemChecked(CheckItem item);
	}
}
