package widgetsupport;

/**
 * What every Kony widget offers beside its Android view.
 */
public interface KonyWidget {
	/**
	 * Takes LinearLayout.HORIZONTAL or LinearLayout.VERTICAL, as the check group tests use.
	 */
	void setCheckGroupOrientation(int orientation);

	void setWidth(int width);

	void setHeight(int height);

	void setIsPaddingInPixels(boolean paddingInPixels);

	boolean isPaddingInPixels();

	void setBlurOnWidget(float downsampleFactor, float radius);

	void removeBlurOnWidget();

	String getKonyWidgetType();
}
