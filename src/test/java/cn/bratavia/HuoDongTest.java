/*
 * Tests the 礼金 tab (HuoDong): its banner, the task list whose second button claims a task and then
 * its reward, and the buttons that open H5 pages and editing screens. Several tests delay or
 * replace one API answer through network() to check late answers, reloads and a destroyed screen.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 10: the 礼金 tab (HuoDong) and its tasks. */
public class HuoDongTest extends AppCase {

	/**
	 * One claimed task with status 0; String.format fills in the progress value.
	 */
	static final String CLAIMED = "{\"retcode\":\"200\",\"data\":[{\"taskid\":\"4\",\"title\":\"每日签到\",\"des\":\"d\","
			+ "\"point\":\"5\",\"icon\":\"i\",\"status\":\"0\",\"progress\":\"%s\"}]}";

	View lijin() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, null);
		main.findViewById(R.id.xt_lijin_layout).performClick();
		waitFor(() -> main.fragments[3] != null && main.fragments[3].getView() != null
				&& ((ListView) main.fragments[3].getView().findViewById(R.id.mylist)).getAdapter() != null);
		// Drains intents started while the tab opened, so later taps read only their own.
		while (nextStarted() != null) {
		}
		return main.fragments[3].getView();
	}

	View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Taps a row's state button and waits for the reload to list four tasks again with the
	 * expected label.
	 */
	void tapState(ListView list, int i, String next) throws Exception {
		row(list, i).findViewById(R.id.mybtn2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4 && next.equals(text(row(list, i), R.id.mybtn2)));
	}

	@Test
	public void claimProgressThenRewardOnce() throws Exception {
		logIn();
		View v = lijin();
		waitFor(() -> ((ViewPager) v.findViewById(R.id.viewPager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) v.findViewById(R.id.viewPager)).getAdapter().getCount());
		ListView list = (ListView) v.findViewById(R.id.mylist);
		// Row 1 is the profile task, unclaimed, so its action button is hidden.
		View row = row(list, 1);
		assertEquals("完善资料", text(row, R.id.mybtn1));
		assertEquals("填写昵称、生日和简介", text(row, R.id.mytxt));
		assertEquals("30礼金", text(row, R.id.mymoney));
		assertEquals("未领取", text(row, R.id.mybtn2));
		assertEquals(View.GONE, row.findViewById(R.id.mybtn1).getVisibility());

		tapState(list, 1, "进行中");
		// The server records the claim with status 0.
		assertEquals("0", api.state().getJSONObject("taskstates").getJSONObject("1").getJSONObject("2").getString("status"));
		row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mybtn1).getVisibility());
		row.findViewById(R.id.mybtn1).performClick();
		Intent edit = nextStarted();
		assertEquals(Wodezhushou.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("huodong", false));
		// The edit screen is started from that intent and submitted, after which the tab offers
		// the reward.
		Wodezhushou zhushou = start(Wodezhushou.class, edit);
		zhushou.findViewById(R.id.tijiao).performClick();
		waitFor(() -> zhushou.isFinishing());

		ListView again = (ListView) lijin().findViewById(R.id.mylist);
		assertEquals("领取奖励", text(row(again, 1), R.id.mybtn2));
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.mybtn1).getVisibility());
		// a second tap before the reload: the API refuses it and its retdesc is shown
		row = row(again, 1);
		row.findViewById(R.id.mybtn2).performClick();
		row.findViewById(R.id.mybtn2).performClick();
		waitForToast("任务未完成");
		waitFor(() -> "已完成".equals(text(row(again, 1), R.id.mybtn2)));
		assertEquals(View.GONE, row(again, 1).findViewById(R.id.mybtn1).getVisibility());
		// Points rise by 30 only once although the reward was tapped twice.
		assertEquals(30, api.state().getJSONArray("users").getJSONObject(0).getInt("points"));
	}

	@Test
	public void bannerAfterTheTasksKeepsTheirPages() throws Exception {
		logIn();
		// A 500 ms delay on the banner makes it arrive after the tasks; row 3's button must still
		// open its own image page.
		network("homeCarousel", 500, null);
		View v = lijin();
		waitFor(() -> ((ViewPager) v.findViewById(R.id.viewPager)).getAdapter() != null);
		row((ListView) v.findViewById(R.id.mylist), 3).findViewById(R.id.mybtn1).performClick();
		assertEquals(api.url() + "/img/task4.png", nextStarted().getStringExtra("h5"));
	}

	@Test
	public void claimedTaskPartlyDoneShowsInProgress() throws Exception {
		// Without logging in, a canned answer with progress 50 shows the task as in progress.
		network("task", 0, String.format(CLAIMED, "50"));
		ListView list = (ListView) lijin().findViewById(R.id.mylist);
		assertEquals("进行中", text(row(list, 0), R.id.mybtn2));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mybtn1).getVisibility());
	}

	@Test
	public void claimKeepsTheListLaidOutUntilTheReload() throws Exception {
		logIn();
		// Delaying the task reload by 300 ms leaves a gap after the claim request finishes; layout
		// throws there if the adapter's data changed without notice.
		network("task", 300, null);
		View v = lijin();
		ListView list = (ListView) v.findViewById(R.id.mylist);
		layout(list);
		row(list, 0).findViewById(R.id.mybtn2).performClick();
		waitFor(() -> finished("mytask") == 1);
		layout(list);
		waitFor(() -> "进行中".equals(text(row(list, 0), R.id.mybtn2)));
	}

	@Test
	public void answerAfterLeavingTheTabDoesNotCrash() throws Exception {
		// With progress 100, tapping the state button sends completetask; the activity is
		// destroyed before the answer, which must then arrive without a crash.
		network("task", 0, String.format(CLAIMED, "100"));
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		c.get().findViewById(R.id.xt_lijin_layout).performClick();
		waitFor(() -> finished("task") == 1);
		ListView list = (ListView) c.get().findViewById(R.id.mylist);
		row(list, 0).findViewById(R.id.mybtn2).performClick();
		c.pause().stop().destroy();
		waitFor(() -> finished("completetask") == 1);
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		logIn();
		View v = lijin();
		// The three header buttons open HuoDongH5 pages.
		int[] ids = { R.id.getsay, R.id.jifenduihuan, R.id.wodejifen };
		String[] pages = { "/member.php?act=mobile&do=exchange", "/article.php?act=mobile&do=detail&id=30",
				"/member.php?act=mobile&do=point" };
		for (int i = 0; i < 3; i++) {
			v.findViewById(ids[i]).performClick();
			Intent next = nextStarted();
			assertEquals(HuoDongH5.class.getName(), next.getComponent().getClassName());
			assertEquals(api.url() + pages[i], next.getStringExtra("h5"));
		}

		ListView list = (ListView) v.findViewById(R.id.mylist);
		// After claiming, each task's action opens its screen with the task image URL; the first
		// also carries guanzhu.
		Class<?>[] opens = { MainTabActivity.class, Wodezhushou.class, UploadAvastarActivity.class, HuoDongH5.class };
		for (int i = 0; i < 4; i++) {
			tapState(list, i, "进行中");
			row(list, i).findViewById(R.id.mybtn1).performClick();
			Intent next = nextStarted();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			assertEquals(api.url() + "/img/task" + (i + 1) + ".png", next.getStringExtra("h5"));
			if (i == 0) {
				assertTrue(next.hasExtra("guanzhu"));
			}
		}
		assertEquals("每日签到", text(row(list, 3), R.id.mybtn1));
	}
}
