package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the 我的 tab (Wode). */
public class WodeTest extends AppCase {
	@Test
	public void showsUserAndOpensEntries() throws Exception {
		logIn();
		View v = wode();
		assertEquals("林小雨", text(v, R.id.btname));
		assertEquals("1990-05-20", text(v, R.id.birthday));
		assertEquals("女性", text(v, R.id.gender));
		assertEquals("1990-05-20", prefs().getString("dom", ""));
		assertEquals("林小雨", prefs().getString("realname", ""));
		assertEquals("期待一场温馨的婚礼", prefs().getString("describe", ""));
		assertEquals("2", prefs().getString("gender", ""));
		assertEquals("1", prefs().getString("useruid", ""));

		int[] ids = { R.id.wodedd, R.id.wodeguanzhu, R.id.xitong, R.id.qianbi, R.id.changeinfo, R.id.wodejifen,
				R.id.wodeyy, R.id.wodexx, R.id.wodeliping, R.id.wodepingjia };
		Class<?>[] opens = { WodeDingdan.class, WodeGuanzhu.class, XitongShezhi.class, Wodezhushou.class,
				Wodezhushou.class, HuoDongH5.class, HuoDongH5.class, HuoDongH5.class, HuoDongH5.class, HuoDongH5.class };
		String[] pages = { null, null, null, null, null, "/member.php?act=mobile&do=point", "/member.php?act=mobile&do=plan",
				"/member.php?act=mobile&do=pm", "/member.php?act=mobile&do=exchange&op=my&status=3",
				"/review.php?act=mobile&do=review&op=my" };
		for (int i = 0; i < ids.length; i++) {
			v.findViewById(ids[i]).performClick();
			Intent next = nextStarted();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			assertEquals(pages[i] == null ? null : api.url() + pages[i], next.getStringExtra("h5"));
		}
	}

	@Test
	public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
		logIn();
		View v = wode();
		v.findViewById(R.id.touh).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		LinearLayout options = (LinearLayout) chooser.findViewById(R.id.llbk);
		assertEquals("相册", ((TextView) options.getChildAt(0)).getText().toString());
		assertEquals("拍照", ((TextView) options.getChildAt(1)).getText().toString());
		options.getChildAt(0).performClick();
		assertFalse(chooser.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Wode.ACT_RESULT_ALBUM, pick.requestCode & 0xffff);

		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		main.fragments[4].onActivityResult(Wode.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, crop);
		waitFor(() -> api.state().getJSONArray("users").getJSONObject(0).getString("face").contains("/upload/1_"));
		JSONObject uploads = api.state().getJSONObject("uploads");
		assertEquals(1, uploads.length());
	}

	Intent cropped() {
		return new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void answersAfterLeavingTheScreenDoNotCrash() throws Exception {
		logIn();
		network("user", 300, null);
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		c.get().findViewById(R.id.xt_wode_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.get().fragments[4].onActivityResult(Wode.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped());
		c.pause().stop().destroy();
		waitFor(() -> finished("user") == 1 && finished("face") == 1);
		assertEquals("林小雨", prefs().getString("realname", ""));
	}

	@Test
	public void uploadWithOnlyATokenSavedGoesToTheLoadedUid() throws Exception {
		logIn();
		prefs().edit().remove("useruid").commit();
		network("face", 0, null);
		wode();
		main.fragments[4].onActivityResult(Wode.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped());
		waitFor(() -> finished("face") == 1);
		assertTrue(done.get(done.size() - 1).endsWith("/api/face?uid=1"));
	}

	@Test
	public void failedUploadsCloseTheDialogAndTell() throws Exception {
		MainTabActivity m = start(MainTabActivity.class, null);
		m.findViewById(R.id.xt_wode_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.fragments[4].onActivityResult(Wode.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped());
		waitForToast("图片上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		api.stop();
		m.fragments[4].onActivityResult(Wode.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped());
		waitForToast("请检查网络是否连接!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void genderBranches() throws Exception {
		logIn();
		String[] labels = { "保密", "男性" };
		for (int g = 0; g < 2; g++) {
			wode().findViewById(R.id.changeinfo).performClick();
			Wodezhushou edit = start(Wodezhushou.class, nextStarted());
			((Spinner) edit.findViewById(R.id.myspinner)).setSelection(g);
			edit.findViewById(R.id.tijiao).performClick();
			waitFor(() -> edit.isFinishing());
			assertEquals(labels[g], text(wode(), R.id.gender));
		}
	}
}
