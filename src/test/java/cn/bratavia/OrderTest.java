/*
 * Exercises booking a package and the order screens against the api. book drives YvyueTaoCan until
 * a new order is stored and returns the intent it started. WodeDingdan lists orders behind filter
 * buttons, and FuKuan shows the order whose id arrives as "data". Because requests finish
 * asynchronously, the tests wait on the api's "orders" array and on the list adapters.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppCase {

	/** Books package 1 on YvyueTaoCan with the extras TaoCanXiangQing sends; returns the intent it starts next. */
	Intent book(YvyueTaoCan[] shown) throws Exception {
		// The count before the tap lets the wait below detect exactly one new order, even when
		// book is called twice in one test.
		int before = api.state().getJSONArray("orders").length();
		YvyueTaoCan a = start(YvyueTaoCan.class, new Intent().putExtra("yvyuetaocan", "1")
				.putExtra("name", "金色大厅婚宴套餐").putExtra("yuanjia", "28800").putExtra("point", "500")
				.putExtra("subjects", new String[] { "婚宴餐标", "场地布置" })
				.putExtra("prices", new String[] { "4800", "9600" }));
		// The one-element array acts as an out-parameter: the caller gets the activity while the
		// method returns the next intent.
		if (shown != null) {
			shown[0] = a;
		}
		a.findViewById(R.id.tvOrderMoney).performClick();
		// Both conditions are required: the order must be stored and the screen must be closing
		// before nextStarted reads what it opened.
		waitFor(() -> api.state().getJSONArray("orders").length() == before + 1 && a.isFinishing());
		return nextStarted();
	}

	/** Taps a filter button and waits for that many rows (0: the 500 answer, no adapter). */
	void tap(WodeDingdan a, int button, int rows) throws Exception {
		ListView mylist = (ListView) a.findViewById(R.id.mylist);
		a.findViewById(button).performClick();
		waitFor(() -> rows == 0 ? mylist.getAdapter() == null
				: mylist.getAdapter() != null && mylist.getAdapter().getCount() == rows);
	}

	@Test
	public void bookingCreatesOrderListedInMyOrders() throws Exception {
		logIn();
		// Consumes the main-tab intent that logIn leaves, so later nextStarted calls see only the
		// booking flow.
		nextStarted();
		YvyueTaoCan[] shown = new YvyueTaoCan[1];
		Intent next = book(shown);
		View v = shown[0].getWindow().getDecorView();
		assertEquals("金色大厅婚宴套餐", text(v, R.id.name2));
		assertEquals("¥28800", text(v, R.id.zongjia));
		assertEquals("500", text(v, R.id.getlijing));
		ViewGroup rows = (ViewGroup) v.findViewById(R.id.llYuYueList);
		// There is one row per subjects/prices pair in the extras, so the second row holds the
		// second subject and its price.
		assertEquals(2, rows.getChildCount());
		assertEquals("场地布置", text(rows.getChildAt(1), R.id.yuyueName));
		assertEquals("¥9600", text(rows.getChildAt(1), R.id.yuyuePrice));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

		JSONObject order = api.state().getJSONArray("orders").getJSONObject(0);
		assertEquals("1", order.getString("uid"));
		assertEquals("1", order.getString("pkgid"));
		assertEquals("28800", order.getString("orderamount"));

		assertEquals(WodeDingdan.class.getName(), next.getComponent().getClassName());
		// The intent YvyueTaoCan started is used to open the list, so the list runs with the exact
		// extras it received.
		WodeDingdan list = start(WodeDingdan.class, next);
		ListView mylist = (ListView) list.findViewById(R.id.mylist);
		waitFor(() -> mylist.getAdapter() != null && mylist.getAdapter().getCount() == 1);
		View row = mylist.getAdapter().getView(0, null, mylist);
		assertEquals("金色大厅婚宴套餐", text(row, R.id.title));
		assertEquals("未付定金", text(row, R.id.statu));
		assertEquals("28800", text(row, R.id.price));
	}

	@Test
	public void myOrdersFiltersEmptyOn500AndOpenDetail() throws Exception {
		logIn();
		nextStarted();
		book(null);
		book(null);
		WodeDingdan a = start(WodeDingdan.class, null);
		ListView mylist = (ListView) a.findViewById(R.id.mylist);
		waitFor(() -> mylist.getAdapter() != null && mylist.getAdapter().getCount() == 2);
		// The filters alternate between an empty answer and two rows, so each wait must see the
		// list really change rather than match the state it was already in.
		tap(a, R.id.daijiedan, 0);
		tap(a, R.id.daifudingjing, 2);
		tap(a, R.id.jingxingzhong, 0);
		tap(a, R.id.quanbu, 2);
		tap(a, R.id.daipingjia, 0);

		JSONArray orders = api.state().getJSONArray("orders");
		tap(a, R.id.quanbu, 2);
		mylist.getAdapter().getView(1, null, mylist).performClick();
		Intent next = nextStarted();
		assertEquals(FuKuan.class.getName(), next.getComponent().getClassName());
		// Tapping row 1 hands on the second stored order's orderid, so the list keeps the api
		// array's order.
		assertEquals(orders.getJSONObject(1).getString("orderid"), next.getStringExtra("data"));

		FuKuan detail = start(FuKuan.class, next);
		View v = detail.getWindow().getDecorView();
		waitForText(v, R.id.name, "金色大厅婚宴套餐");
		assertEquals("¥28800", text(v, R.id.orderamount));
		// A new order has no deposit paid, which the screen shows as ¥0.
		assertEquals("¥0", text(v, R.id.depositamount));
		assertEquals("未付定金", text(v, R.id.status));
	}

	@Test
	public void twoQuickFiltersShowOnlyTheLastAnswer() throws Exception {
		logIn();
		nextStarted();
		book(null);
		book(null);
		// With myorder answers held back, the first load and the two quick filter taps are in
		// flight together.
		network("myorder", 300, null);
		WodeDingdan a = start(WodeDingdan.class, null);
		ListView mylist = (ListView) a.findViewById(R.id.mylist);
		waitFor(() -> mylist.getAdapter() != null);
		layout(mylist);
		a.findViewById(R.id.quanbu).performClick();
		a.findViewById(R.id.daifudingjing).performClick();
		layout(mylist);
		// Three finished myorder requests means the first load plus both taps, so the checks below
		// see the final state.
		waitFor(() -> finished("myorder") == 3);
		assertEquals(2, mylist.getAdapter().getCount());
		// The row must carry the second order's id from the last answer that was shown.
		mylist.getAdapter().getView(1, null, mylist).performClick();
		assertEquals(api.state().getJSONArray("orders").getJSONObject(1).getString("orderid"), nextStarted().getStringExtra("data"));
	}

	@Test
	public void orderDetailWithoutIdToastsAndCloses() throws Exception {
		FuKuan a = start(FuKuan.class, null);
		// Without a "data" extra the detail screen shows the toast and finishes at once.
		assertEquals(a.getString(R.string.fukuan_data_is_null), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
