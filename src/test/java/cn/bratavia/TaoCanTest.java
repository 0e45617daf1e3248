/*
 * Tests the package tab: paging, the category popup and sort buttons, the banner dots and the DIY
 * link. open starts MainTabActivity on this tab and stores the fragment and its XListView in
 * fields that the other helpers read, so it must run first in each test.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.util.Constant;
import com.zidingyi.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaoCanTest extends AppCase {
	MainTabActivity main;
	TaoCan taoCan;
	XListView list;

	void open(Intent intent) {
		// The "Tao" extra selects the package tab.
		main = start(MainTabActivity.class, intent.putExtra("Tao", 4));
		taoCan = (TaoCan) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		list = (XListView) main.findViewById(R.id.wodelist);
	}

	int rows() {
		// Besides data rows the adapter counts one header and one footer, so 12 items mean 10
		// packages.
		return list.getAdapter().getCount() - 2;
	}

	void waitRows(int n) throws Exception {
		waitFor(() -> rows() == n);
	}

	/** Taps each row's picture and collects the "taocanid" it hands to TaoCanXiangQing. */
	List<String> ids() {
		List<String> ids = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Data rows sit at positions 1 to rows(), after the header at position 0.
		for (int i = 1; i <= rows(); i++) {
			a.getView(i, null, list).findViewById(R.id.myimg2).performClick();
			Intent next = nextStarted();
			assertEquals(TaoCanXiangQing.class.getName(), next.getComponent().getClassName());
			ids.add(next.getStringExtra("taocanid"));
		}
		return ids;
	}

	void loadMore() {
		ListAdapter a = list.getAdapter();
		// The footer is the last adapter item, and tapping its content asks for the next page.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void listsPackagesPagesAndOpensDetailAndDiy() throws Exception {
		open(new Intent());
		// The first page holds 10 rows, and loading more adds 2, giving ids 1 to 12.
		waitRows(10);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.myviewpage).findViewById(R.id.dotLayout);
		waitFor(() -> dots.getChildCount() == 3);
		loadMore();
		waitRows(12);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), ids());

		main.findViewById(R.id.diytaocan).performClick();
		Intent diy = nextStarted();
		assertEquals(Allh5.class.getName(), diy.getComponent().getClassName());
		assertEquals(Constant.root_url + "/item.php?act=mobile&do=category", diy.getStringExtra("h5"));
	}

	@Test
	public void categoryAndSortsRestartAtPageOneWithTheTag() throws Exception {
		open(new Intent());
		waitRows(10);
		loadMore();
		waitRows(12);

		main.findViewById(R.id.tanchu).performClick();
		assertTrue(taoCan.pop.isShowing());
		// Picking category t3 closes the popup and reloads from the first page with only packages
		// 5 and 6.
		taoCan.pop.getContentView().findViewById(R.id.t3).performClick();
		assertFalse(taoCan.pop.isShowing());
		waitRows(2);
		assertEquals(Arrays.asList("5", "6"), ids());

		main.findViewById(R.id.paixu).performClick();
		// A sort tap empties the list at once, before the reload arrives.
		assertEquals(0, rows());
		waitFor(() -> rows() == 2 && ids().equals(Arrays.asList("5", "6")));
		// A second tap on the same sort reverses the order.
		main.findViewById(R.id.paixu).performClick();
		assertEquals(0, rows());
		waitFor(() -> rows() == 2 && ids().equals(Arrays.asList("6", "5")));

		main.findViewById(R.id.renqi).performClick();
		waitFor(() -> rows() == 2 && ids().equals(Arrays.asList("5", "6")));

	}

	@Test
	public void categoryPickedWhileTheFirstPageLoadsReplacesIt() throws Exception {
		// With product answers held back, the unfiltered first page and the category reload
		// overlap. After both finish, only the category's rows may remain.
		network("product", 300, null);
		open(new Intent());
		main.findViewById(R.id.tanchu).performClick();
		taoCan.pop.getContentView().findViewById(R.id.t3).performClick();
		waitFor(() -> finished("product") == 2);
		assertEquals(Arrays.asList("5", "6"), ids());
	}

	@Test
	public void rowWithoutPriceToastsCheckNetwork() throws Exception {
		// Points the list at an endpoint whose rows lack a price, which must give the
		// check-network toast and no rows.
		open(new Intent().putExtra("searchurl", Constant.root_url
				+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=0&isdesc=reviews&pagenum=1&pagesize=10"));
		waitForToast(main.getString(R.string.taocan_check_network));
		assertEquals(0, rows());
	}
}
