/*
 * Tests XitongShezhi: the version label, the article entries opened in Allh5, clearing the cache
 * folder, and logging out. settings starts MainTabActivity first, so that the version static is
 * filled before the settings screen reads it.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppCase {

	XitongShezhi settings() {
		// Cleared so that the value has to come from starting MainTabActivity rather than from an
		// earlier test.
		MainTabActivity.version = null;
		start(MainTabActivity.class, null);
		return start(XitongShezhi.class, null);
	}

	@Test
	public void versionAndArticlePages() throws Exception {
		XitongShezhi settings = settings();
		assertEquals("V1.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
		int[] entries = { R.id.about, R.id.fuwu, R.id.yingsi, R.id.zhaomu, R.id.tongchoushizhaomu };
		// These are the article ids each entry puts in its h5 URL, in the same order as entries.
		String[] ids = { "4", "41", "5", "3", "2" };
		for (int i = 0; i < entries.length; i++) {
			settings.findViewById(entries[i]).performClick();
			Intent page = nextStarted();
			assertEquals(Allh5.class.getName(), page.getComponent().getClassName());
			assertEquals(api.url() + "/article.php?act=mobile&do=detail&id=" + ids[i], page.getStringExtra("h5"));
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		File dir = new File(app().getCacheDir(), "pictures");
		dir.mkdirs();
		assertTrue(new File(dir, "a.png").createNewFile());
		// A file in a nested folder and a file at the top level mean the clear must remove both.
		assertTrue(new File(app().getCacheDir(), "b.json").createNewFile());
		settings().findViewById(R.id.qingchu).performClick();
		assertEquals(0, app().getCacheDir().listFiles().length);
		assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheSavedLogin() throws Exception {
		// Writes the saved login that logIn would leave, without calling the api.
		prefs().edit().putString("token", "t1").putString("useruid", "1").putString("birthday", "1990-05-20").commit();
		writeUserTxt(PHONE + "&" + PASSWORD);
		XitongShezhi settings = settings();
		// Drops the main-tab intent from settings(), so the final check sees the intent that
		// logout starts.
		nextStarted();
		settings.findViewById(R.id.tuichu).performClick();
		assertEquals("", prefs().getString("token", ""));
		assertFalse(prefs().contains("useruid") || prefs().contains("birthday"));
		// After logout, user.txt holds no content.
		assertEquals(0, new File(app().getFilesDir(), "user.txt").length());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
