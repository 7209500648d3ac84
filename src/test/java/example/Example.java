package example;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyCheckGroup;
import com.solvavo.api.ui.KonyCheckGroup.CheckItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's part: starts KonyMain under Robolectric, shows a check group in it, checks one item
 * and prints the keys of the checked items. Run with mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		KonyCheckGroup group = new KonyCheckGroup(activity);
		group.addCheckButton(group.new CheckItem("tea", "Tea"));
		group.addCheckButton(group.new CheckItem("coffee", "Coffee"));
		group.addCheckButton(group.new CheckItem("juice", "Juice"));
		// applyLayout puts the group into the container that getViewObject() returns.
		group.applyLayout();
		activity.setContentView(group.getViewObject());

		group.setSelectedItem("coffee");
		// getSelectedObjects() returns Object[], so each entry is cast to CheckItem; only "coffee"
		// is printed here.
		for (Object item : group.getSelectedObjects()) {
			System.out.println("checked: " + ((CheckItem) item).key);
		}
	}
}
