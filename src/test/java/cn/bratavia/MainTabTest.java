/*
 * Checks that MainTabActivity shows one fragment per tab, each told apart by a view only that
 * fragment holds, and that launch extras choose the first tab.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;

import com.util.Constant;

import org.junit.Test;

public class MainTabTest extends AppCase {
	// a view only each tab's fragment has: 首页, 套餐, 统筹师, 礼金, 我的
	static final int[] TAB_VIEWS = { R.id.suosou, R.id.wodelist, R.id.xlist, R.id.getsay, R.id.xitong };
	static final int[] TAB_BUTTONS = { R.id.xt_index_layout, R.id.xt_taocan_layout, R.id.xt_tongchoushi_layout,
			R.id.xt_lijin_layout, R.id.xt_wode_layout };

	/**
	 * Waits until the chosen tab's marker view is shown, then requires every other marker to be
	 * absent or hidden, so exactly one fragment is visible.
	 */
	void assertShowing(MainTabActivity main, int tab) throws Exception {
		waitFor(() -> main.findViewById(TAB_VIEWS[tab]) != null && main.findViewById(TAB_VIEWS[tab]).isShown());
		for (int i = 0; i < 5; i++) {
			assertEquals(i == tab, main.findViewById(TAB_VIEWS[i]) != null && main.findViewById(TAB_VIEWS[i]).isShown());
		}
	}

	@Test
	public void fiveTabsShowTheirFragments() throws Exception {
		// Clearing these statics first proves that starting the activity fills in the version and
		// the screen size.
		MainTabActivity.version = null;
		Constant.lcdWidth = Constant.lcdHeight = 0;
		MainTabActivity main = start(MainTabActivity.class, null);
		assertEquals("1.0", MainTabActivity.version);
		assertTrue(Constant.lcdWidth > 0 && Constant.lcdHeight > 0);
		assertShowing(main, 0);
		// The sequence ends on tab 0, so switching back to the first tab is covered too.
		for (int tab : new int[] { 1, 2, 3, 4, 0 }) {
			main.findViewById(TAB_BUTTONS[tab]).performClick();
			assertShowing(main, tab);
		}
	}

	@Test
	public void extrasPickTheFirstTab() throws Exception {
		String[] extras = { "Tao", "Ceshi", "Yuyue", "guanzhu" };
		// Each extra carries the value 4. "Ceshi", "Yuyue" and "guanzhu" all open tab 2.
		int[] tabs = { 1, 2, 2, 2 };
		for (int i = 0; i < extras.length; i++) {
			assertShowing(start(MainTabActivity.class, new Intent().putExtra(extras[i], 4)), tabs[i]);
		}
	}
}
