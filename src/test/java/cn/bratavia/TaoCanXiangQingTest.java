/*
 * Tests the package detail screen opened with a "taocanid". It checks the fields shown from the
 * api, the banner dots, the shop rows and the expandable item groups. It also checks the share,
 * yvyue and booking buttons with the extras each hands on, that reopening the screen starts no
 * further Volley dispatcher threads, and that booking without a saved login leads to Login.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.common.ShareActivity;

import java.util.Arrays;

import org.junit.Test;

public class TaoCanXiangQingTest extends AppCase {

	TaoCanXiangQing open(String taocanid) {
		return start(TaoCanXiangQing.class, new Intent().putExtra("taocanid", taocanid));
	}

	@Test
	public void showsPackageSharesAndBooks() throws Exception {
		// A saved login pair makes the booking button open YvyueTaoCan instead of Login.
		writeUserTxt(PHONE + "&" + PASSWORD);
		TaoCanXiangQing a = open("1");
		View v = a.getWindow().getDecorView();
		waitForText(v, R.id.name, "金色大厅婚宴套餐");
		assertEquals("¥28800", text(v, R.id.price));
		assertEquals("原价:32000", text(v, R.id.oriprice));
		assertEquals("礼金抵用500", text(v, R.id.lijingoo));
		assertTrue(text(v, R.id.content).startsWith("金色大厅婚宴套餐，包含"));
		assertEquals("蜜嫁折扣优惠/9折优惠", text(v, R.id.discount));

		ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.myexlist);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.mypage).findViewById(R.id.dotLayout);
		ViewGroup shops = (ViewGroup) a.findViewById(R.id.thisline);
		// The groups, dots and shops fill in separately, so all three are awaited together.
		waitFor(() -> groups.getExpandableListAdapter() != null && dots.getChildCount() == 3 && shops.getChildCount() == 2);
		ExpandableListAdapter items = groups.getExpandableListAdapter();
		assertEquals(3, items.getGroupCount());
		View row = items.getGroupView(2, true, null, groups);
		assertEquals("迎宾酒水", text(row, R.id.wenben));
		assertEquals("14400", text(row, R.id.jiage));
		// Each group's child row shows how many items the group holds.
		assertEquals("3项", text(items.getChildView(2, 0, true, null, groups), R.id.txt));

		a.findViewById(R.id.share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("金色大厅婚宴套餐", share.getStringExtra("content"));
		assertTrue(share.getStringExtra("url").endsWith("id=1"));

		a.findViewById(R.id.yvyue).performClick();
		Intent tab = nextStarted();
		assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
		// The "Yuyue" extra opens the main tabs on tab 2, as MainTabTest shows.
		assertTrue(tab.hasExtra("Yuyue"));

		a.findViewById(R.id.yvyuetaocan).performClick();
		Intent book = nextStarted();
		assertEquals(YvyueTaoCan.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("yvyuetaocan"));
		assertEquals("金色大厅婚宴套餐", book.getStringExtra("name"));
		assertEquals("28800", book.getStringExtra("yuanjia"));
		assertEquals("500", book.getStringExtra("point"));
		// subjects and prices are parallel arrays with one entry per item group, in group order.
		assertEquals(Arrays.asList("婚宴餐标", "场地布置", "迎宾酒水"), Arrays.asList(book.getStringArrayExtra("subjects")));
		assertEquals(Arrays.asList("4800", "9600", "14400"), Arrays.asList(book.getStringArrayExtra("prices")));
		assertTrue(book.getStringExtra("tu").endsWith("/img/package1_pic3.png"));
	}

	@Test
	public void reopeningSharesOneQueueAndFourItemGroupsShow() throws Exception {
		open("1");
		// Comparing the NetworkDispatcher thread count before and after two more opens checks that
		// the screen reuses one request queue rather than starting one per open.
		long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		open("2");
		open("3");
		assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

		// One answer with four items, one more than package 1's three groups, shows that a fourth
		// group is displayed.
		String item = "{\"subject\":\"s%d\",\"price\":\"1\",\"value\":\"v\",\"thumb\":\"t\"}";
		network("productdata", 0, "{\"retcode\":\"200\",\"data\":[" + String.format(item, 1) + ","
				+ String.format(item, 2) + "," + String.format(item, 3) + "," + String.format(item, 4) + "]}");
		TaoCanXiangQing a = open("1");
		ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.myexlist);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		assertEquals("s4", text(groups.getExpandableListAdapter().getGroupView(3, true, null, groups), R.id.wenben));
	}

	@Test
	public void noGiftMoneyShowsWuAndBookingNeedsLogin() throws Exception {
		TaoCanXiangQing a = open("2");
		// Package 2 has no gift money, which the screen shows with the "无" label.
		waitForText(a.getWindow().getDecorView(), R.id.lijingoo, "礼金抵用/无");
		a.findViewById(R.id.yvyuetaocan).performClick();
		Intent login = nextStarted();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Login gets "thisyvyue", the param that makes it finish after login instead of opening
		// the main tabs, as LoginTest checks.
		assertEquals("thisyvyue", login.getStringExtra("param"));
	}
}
