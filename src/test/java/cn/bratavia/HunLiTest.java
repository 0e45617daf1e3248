/*
 * Tests the HunLi planner list, reached by starting MainTabActivity with a Ceshi extra. Rows are
 * identified by the sid each one opens, so the tests check order after each sort tab, paging
 * through the footer, pull-to-refresh on the XListView, a sort picked while the first page is
 * pending, and an error answer.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zidingyi.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HunLiTest extends AppCase {
	XListView xlist;

	HunLi open(Intent intent) throws Exception {
		main = start(MainTabActivity.class, intent.putExtra("Ceshi", "1"));
		waitFor(() -> main.findViewById(R.id.xlist) != null);
		xlist = (XListView) main.findViewById(R.id.xlist);
		return (HunLi) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	ListAdapter rows() {
		// The XListView wraps the fragment's adapter with its header and footer; rows come from
		// the inner one.
		return ((HeaderViewListAdapter) xlist.getAdapter()).getWrappedAdapter();
	}

	/** The sid each row opens when its picture is tapped. */
	List<String> sids() {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows().getCount(); i++) {
			// Builds a fresh view for each row and taps its picture, which starts TongChouShiXinxi
			// with that row's sid.
			rows().getView(i, null, xlist).findViewById(R.id.img1).performClick();
			Intent next = nextStarted();
			assertEquals(TongChouShiXinxi.class.getName(), next.getComponent().getClassName());
			l.add(next.getStringExtra("sid"));
		}
		return l;
	}

	void waitForSids(String... sids) throws Exception {
		waitFor(() -> sids().equals(List.of(sids)));
	}

	@Test
	public void plannerTabShowsCarouselAndPlanners() throws Exception {
		open(new Intent());
		waitForSids("2", "1", "3", "4");

		ViewPager slides = (ViewPager) main.findViewById(R.id.myhunlipage).findViewById(R.id.viewPager);
		waitFor(() -> slides.getChildCount() > 0);
		assertEquals(2, slides.getAdapter().getCount());
		slides.getChildAt(0).performClick();
		Intent page = nextStarted();
		assertEquals(Allh5.class.getName(), page.getComponent().getClassName());
		assertEquals(api.url() + "/butler.php?act=mobile&do=detail&sid=1", page.getStringExtra("h5"));

		main.findViewById(R.id.lingjingshuoming).performClick();
		page = nextStarted();
		assertEquals(HuoDongH5.class.getName(), page.getComponent().getClassName());
		assertFalse(page.getBooleanExtra("isNeedLogin", true));
		assertEquals(api.url() + "/article.php?act=mobile&do=detail&id=29", page.getStringExtra("h5"));
	}

	@Test
	public void sortTabsPagingLoadMoreAndRefresh() throws Exception {
		HunLi hunli = open(new Intent());
		waitForSids("2", "1", "3", "4");
		// curPage is 2 once the first page is shown.
		assertEquals(2, hunli.curPage);

		main.findViewById(R.id.renqi).performClick();
		waitForSids("4", "1", "2", "3");
		assertEquals(2, hunli.curPage);
		// Tapping the sort already picked loads the next page instead of re-sorting: curPage moves
		// to 3 and the rows stay as they were.
		main.findViewById(R.id.renqi).performClick();
		waitFor(() -> hunli.curPage == 3 && !hunli.isLoading);
		assertEquals(List.of("4", "1", "2", "3"), sids());

		main.findViewById(R.id.xingxing).performClick();
		waitForSids("3", "1", "2", "4");
		assertEquals(2, hunli.curPage);

		TextView hint = (TextView) xlist.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer hint changes at once on tap and returns to its idle text when the load is
		// stopped.
		xlist.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("正在加载...", hint.getText().toString());
		waitFor(() -> hunli.curPage == 3 && !hunli.isLoading);
		assertEquals("查看更多", hint.getText().toString());
		assertEquals(List.of("3", "1", "2", "4"), sids());

		TextView time = (TextView) xlist.findViewById(R.id.xlistview_header_time);
		TextView headerHint = (TextView) xlist.findViewById(R.id.xlistview_header_hint_textview);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag of 400 px, from y 10 to 410, grows the header by 400 / 1.8 = 222 px,
		// taller than its content, so release starts a refresh; the refresh time text appears when
		// it ends and the hint resets.
		xlist.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		xlist.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 410, 0));
		xlist.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 410, 0));
		assertEquals("正在加载...", headerHint.getText().toString());
		waitFor(() -> time.getText().length() > 0);
		assertEquals("下拉刷新", headerHint.getText().toString());
	}

	@Test
	public void sortPickedWhileTheFirstPageLoadsReplacesIt() throws Exception {
		// Delaying each Housekeeper call by 300 ms keeps the first page pending when the sort is
		// tapped; after both answers only the sorted rows show.
		network("Housekeeper", 300, null);
		HunLi hunli = open(new Intent());
		main.findViewById(R.id.renqi).performClick();
		waitFor(() -> finished("Housekeeper") == 2);
		assertEquals(List.of("4", "1", "2", "3"), sids());
		assertEquals(2, hunli.curPage);
	}

	@Test
	public void rowWithoutPlannerFieldsShowsError() throws Exception {
		// searchurl points the list at the product API, whose rows lack the planner fields, so the
		// error toast shows and no row is added.
		open(new Intent().putExtra("searchurl",
				api.url() + "/api/index.php/home/api/product?city_id=1&isdesc=finer&pagesize=10&onshelf=1&pagenum=1"));
		waitForToast(app().getString(R.string.hunli_error));
		assertEquals(0, rows().getCount());
	}
}
