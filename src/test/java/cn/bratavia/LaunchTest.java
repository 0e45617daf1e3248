/*
 * Checks the launch screen: on first run it shows a three-page guide and opens MainTabActivity
 * when dragged past the last page; on later runs it goes straight to MainTabActivity.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;

import org.junit.Test;

public class LaunchTest extends AppCase {

	ViewPager guide(IndexActivity index) {
		return (ViewPager) index.findViewById(R.id.mypage);
	}

	@Test
	public void firstRunShowsGuideAndDragPastLastOpensMain() throws Exception {
		IndexActivity index = start(IndexActivity.class, null);
		ViewPager pager = guide(index);
		// The guide's adapter is only set after start, so the test waits for it.
		assertNull(pager.getAdapter());
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertNull(nextStarted());
		pager.setCurrentItem(2, false);
		pager.beginFakeDrag();
		// Dragging left by 200 px from the last page pulls beyond the end.
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		waitFor(() -> index.isFinishing());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void guideOnlyOnFirstRun() throws Exception {
		IndexActivity first = start(IndexActivity.class, null);
		waitFor(() -> guide(first).getAdapter() != null);
		assertFalse(first.isFinishing());
		IndexActivity later = start(IndexActivity.class, null);
		waitFor(() -> later.isFinishing());
		assertNull(guide(later).getAdapter());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
