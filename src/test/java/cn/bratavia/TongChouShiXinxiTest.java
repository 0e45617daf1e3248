/*
 * Tests the planner detail screen opened with a "sid": the profile labels built from codes, the
 * stars lit from the rating, the reviews and the photo pager. It then checks the call, share,
 * follow and booking actions. Calling and booking go through an AlertDialog confirmed with its
 * negative button. Follow and booking need a login and are checked through toasts and through the
 * api's "follows" and "bookings" arrays.
 */
package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TongChouShiXinxiTest extends AppCase {
	/**
	 * The five star views, in order. A lit star has the starlight drawable as its background.
	 */
	static final int[] STARS = { R.id.xing1, R.id.xing2, R.id.xing3, R.id.xing4, R.id.xing5 };

	TongChouShiXinxi open(String sid, String name) throws Exception {
		TongChouShiXinxi a = start(TongChouShiXinxi.class, new Intent().putExtra("sid", sid));
		waitForText(a.getWindow().getDecorView(), R.id.name, name);
		return a;
	}

	/**
	 * Returns the resource id the view's background was created from, read through Robolectric's
	 * drawable shadow. It tells lit stars from unlit ones and the followed icon from the
	 * unfollowed one.
	 */
	int background(View root, int id) {
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	int litStars(TongChouShiXinxi a) {
		int n = 0;
		for (int id : STARS) {
			n += background(a.getWindow().getDecorView(), id) == R.drawable.starlight ? 1 : 0;
		}
		return n;
	}

	/**
	 * The confirming action sits on the negative button. Idling afterwards runs what the click
	 * posted to the main looper before the test goes on.
	 */
	void clickConfirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void detailShowsPlannerAndItsActions() throws Exception {
		TongChouShiXinxi a = open("1", "王晓婷");
		View root = a.getWindow().getDecorView();
		assertEquals("女", text(root, R.id.sex));
		assertEquals("3年", text(root, R.id.zhili));
		assertEquals("婚庆服务套餐", text(root, R.id.fengge));
		assertEquals("开朗", text(root, R.id.xingge));
		// Planner 1's rating lights four stars.
		assertEquals(4, litStars(a));
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.llPingJiaList)).getChildCount() == 3);
		View review = ((LinearLayout) a.findViewById(R.id.llPingJiaList)).getChildAt(0);
		assertEquals("赵丽", text(review, R.id.nameTitle1));
		assertEquals("策划很用心，婚礼当天一切顺利。", text(review, R.id.jianjie1));
		waitFor(() -> ((ViewPager) a.findViewById(R.id.mypage)).getAdapter() != null);
		assertEquals(3, ((ViewPager) a.findViewById(R.id.mypage)).getAdapter().getCount());

		a.findViewById(R.id.phone1).performClick();
		clickConfirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number from the planner's data is dialled directly as a tel: URI.
		assertEquals("tel:13911110001", call.getDataString());

		a.findViewById(R.id.share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("密嫁", share.getStringExtra("content"));
		assertEquals(api.url() + "/item.php?act=mobile&do=detail&id=1", share.getStringExtra("url"));

		a.findViewById(R.id.diyi).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Without a login, the follow tap only shows a toast. The phone2 booking opens Login with
		// "TongChouShiXinxi" as its param, and no booking is stored.
		a.findViewById(R.id.imgguanzhu).performClick();
		waitForToast("登入之后才能关注");
		a.findViewById(R.id.phone2).performClick();
		clickConfirm();
		Intent login = nextStarted();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("TongChouShiXinxi", login.getStringExtra("param"));
		assertEquals(0, api.state().getJSONArray("bookings").length());
	}

	@Test
	public void starsAndCodeLabels() throws Exception {
		// Planner 3 lights all five stars. Planner 4 shows the other sex label and three stars, so
		// different codes map to different labels.
		TongChouShiXinxi a = open("3", "张美玲");
		View root = a.getWindow().getDecorView();
		assertEquals(5, litStars(a));
		assertEquals("5年以上", text(root, R.id.zhili));
		assertEquals("婚宴酒店套餐", text(root, R.id.fengge));
		assertEquals("热心细致", text(root, R.id.xingge));

		a = open("4", "陈浩然");
		root = a.getWindow().getDecorView();
		assertEquals(3, litStars(a));
		assertEquals("男", text(root, R.id.sex));
		assertEquals("1年", text(root, R.id.zhili));
		assertEquals("婚庆用品套餐", text(root, R.id.fengge));
		assertEquals("简约理性", text(root, R.id.xingge));
	}

	@Test
	public void ratingWithoutTwoDigitsLightsItsStars() throws Exception {
		// Replaces the detail answer with a single-digit avgsort of "8", which must still light
		// four stars.
		network("bulterdetail", 0, "{\"retcode\":\"200\",\"data\":[{\"uid\":\"101\",\"name\":\"王晓婷\",\"tel\":\"1\","
				+ "\"sex\":\"77\",\"practice\":\"80\",\"skilled\":\"71\",\"character\":\"84\",\"face\":\"f\","
				+ "\"avgsort\":\"8\",\"followstatus\":\"0\"}]}");
		assertEquals(4, litStars(open("1", "王晓婷")));
	}

	@Test
	public void followAndUnfollowWhenLoggedIn() throws Exception {
		logIn();
		TongChouShiXinxi a = open("2", "李俊杰");
		View root = a.getWindow().getDecorView();
		// guanzhu1 is the not-followed icon. A tap switches it to guanzhu2 and stores one follow
		// holding the user's uid, the sid and the phone as the username.
		assertEquals(R.drawable.guanzhu1, background(root, R.id.imgguanzhu));

		a.findViewById(R.id.imgguanzhu).performClick();
		waitForToast("关注成功");
		assertEquals(R.drawable.guanzhu2, background(root, R.id.imgguanzhu));
		JSONArray follows = api.state().getJSONArray("follows");
		assertEquals(1, follows.length());
		assertEquals("1", follows.getJSONObject(0).getString("uid"));
		assertEquals("2", follows.getJSONObject(0).getString("sid"));
		assertEquals(PHONE, follows.getJSONObject(0).getString("username"));

		// Reopening the screen shows the followed state from the api. Tapping unfollows and
		// removes the record, and a third tap follows again.
		a = open("2", "李俊杰");
		root = a.getWindow().getDecorView();
		assertEquals(R.drawable.guanzhu2, background(root, R.id.imgguanzhu));
		a.findViewById(R.id.imgguanzhu).performClick();
		waitForToast("取消关注成功");
		assertEquals(R.drawable.guanzhu1, background(root, R.id.imgguanzhu));
		assertEquals(0, api.state().getJSONArray("follows").length());
		a.findViewById(R.id.imgguanzhu).performClick();
		waitForToast("关注成功");
		assertEquals(1, api.state().getJSONArray("follows").length());
	}

	@Test
	public void bookingAnswers() throws Exception {
		logIn();
		// A real name containing an ampersand and non-ASCII text must reach the booking's name
		// field unchanged.
		prefs().edit().putString("realname", "Tom & 林小雨").commit();
		TongChouShiXinxi a = open("2", "李俊杰");
		a.findViewById(R.id.phone2).performClick();
		clickConfirm();
		waitForToast("预约成功");
		JSONObject booking = api.state().getJSONArray("bookings").getJSONObject(0);
		assertEquals("2", booking.getString("sid"));
		assertEquals(PHONE, booking.getString("phone"));
		assertEquals("Tom & 林小雨", booking.getString("name"));
		// butlerid, butlername and butlerphone come from the planner's own record, not from the
		// sid.
		assertEquals("102", booking.getString("butlerid"));
		assertEquals("李俊杰", booking.getString("butlername"));
		assertEquals("13911110002", booking.getString("butlerphone"));

		// A second booking of the same planner is refused with a toast.
		a.findViewById(R.id.phone2).performClick();
		clickConfirm();
		waitForToast("您已预约过");

		// An unknown sid loads no planner, so the booking fails and the count stays at one.
		TongChouShiXinxi unknown = start(TongChouShiXinxi.class, new Intent().putExtra("sid", "99"));
		unknown.findViewById(R.id.phone2).performClick();
		clickConfirm();
		waitForToast("预约失败");
		assertEquals(1, api.state().getJSONArray("bookings").length());
	}
}
