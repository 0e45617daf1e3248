/*
 * Checks the home tab of MainTabActivity: its three-slide carousel and the screens and URLs each
 * entry button opens.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

public class HomeTest extends AppCase {

	/**
	 * Clicks the view and returns the intent it started, or null if none.
	 */
	Intent tap(MainTabActivity main, int id) {
		main.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void carouselAndEntries() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, null);
		ViewPager slides = (ViewPager) main.findViewById(R.id.mypage2).findViewById(R.id.viewPager);
		// The carousel fills after its request answers, so the test waits for the adapter and a
		// page view.
		waitFor(() -> slides.getAdapter() != null && slides.getChildCount() > 0);
		assertEquals(3, slides.getAdapter().getCount());
		slides.getChildAt(0).performClick();
		Intent next = nextStarted();
		assertEquals(Allh5.class.getName(), next.getComponent().getClassName());
		// The slide's page URL is built on the API server's root.
		assertEquals(api.url() + "/item.php?act=mobile&do=detail&id=1", next.getStringExtra("h5"));

		next = tap(main, R.id.index_yi);
		assertEquals(HuoDongH5.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("isNeedLogin", true));
		assertEquals(api.url() + "/article.php?act=mobile&do=detail&id=29", next.getStringExtra("h5"));
		// These two entries reopen MainTabActivity carrying a Ceshi or a Tao extra rather than
		// opening a screen of their own.
		next = tap(main, R.id.index_er);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("Ceshi"));
		next = tap(main, R.id.index_san);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("Tao"));
		next = tap(main, R.id.index_si);
		assertEquals(Allh5.class.getName(), next.getComponent().getClassName());
		assertEquals(api.url() + "/item.php?act=mobile&do=category", next.getStringExtra("h5"));
		assertEquals(ShouSuo.class.getName(), tap(main, R.id.suosou).getComponent().getClassName());
	}
}
