package com.gc.app.jsk.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.StandIns;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.PersonalTabBean;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.util.LocalSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

/** The Personal tab of MainActivity as the user reaches it, and the screens its cells open. */
class Personal {
	/**
	 * The activity stays open for the whole test, so every cell and view is clicked on this same
	 * instance.
	 */
	final MainActivity main;

	/**
	 * Logs in, writes the user row, opens Main and switches to the Personal tab. It returns only
	 * once the tab shows a text holding 张 (the demo user's name), so cells are not clicked on an
	 * empty tab.
	 */
	Personal(StandIns standIns) throws Exception {
		standIns.login();
		// the local user row the first login on this phone wrote (LoginActivity)
		DBManager.updateUserDB(RuntimeEnvironment.getApplication(), LocalSetting.getInstance().getUserInfo());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_menu_personal).performClick();
		StandIns.waitFor(() -> StandIns.texts(main).contains("张"));
		// nextStarted(0) does not wait; it only empties the queue. Without this loop, the first
		// next() would return the ad page's intent instead of the screen the test's click opened.
		while (StandIns.nextStarted(0) != null) {
			// screens the start opened on its own (the service tab's ad page) are not the job's
		}
	}

	/** Clicks a view of the tab and opens the screen it starts. */
	Activity open(int id) throws Exception {
		main.findViewById(id).performClick();
		return next();
	}

	/** Clicks the cell of a grid with the title given and opens the screen it starts. */
	Activity cell(int gridId, String title) throws Exception {
		AdapterView<?> grid = main.findViewById(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((PersonalTabBean) grid.getAdapter().getItem(i)).getTitle())) {
				// The cell's view is made by the adapter rather than taken from the grid, so the
				// cell need not be laid out. Both position and id are i.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return next();
			}
		}
		// Also thrown when the grid is empty or only other titles are listed.
		throw new AssertionError("no cell " + title);
	}

	/** Taps a data row of a list (after its header rows), as laid out on the screen. */
	static void tapRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// getChildAt counts only laid-out rows, from the first visible one. With 1 header, row 2
		// and first visible 0, the position is 3 and the child is index 3. A row scrolled off
		// screen gives a null view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Taps a view of a row the adapter of a list (e.g. one in a popup) makes. */
	static void tapInRow(ListView list, int row, int id) {
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	/** The first web view of a screen. */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Depth first, in child order: the first web view met wins. Gives null when the tree holds
		// none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Calls a method of the JS bridge a web view's page sees under the name given. */
	static void js(WebView view, String bridge, String method, Object... args) throws Exception {
		Object target = shadowOf(view).getJavascriptInterface(bridge);
		// Takes the first public method with the name, without looking at argument types. With
		// overloads, invoke throws if that one does not fit args.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(target, args);
				return;
			}
		}
		throw new AssertionError("no " + method);
	}

	/**
	 * Waits up to 3 s for the next started intent, fails the test if none came, and opens that
	 * screen.
	 */
	static Activity next() throws Exception {
		Intent next = StandIns.nextStarted(3000);
		assertNotNull(next);
		return StandIns.open(next);
	}
}
