/*
 * Checks that ShareActivity passes the caller's "content" and "url" on as a send intent wrapped in
 * a chooser and then finishes. Also checks that WBShareActivity is declared and stays open when
 * started with no extras.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;

import com.common.ShareActivity;

import org.junit.Test;

public class ShareTest extends AppCase {

	@Test
	public void shareHandsContentAndUrlToTheChooser() throws Exception {
		String url = api.url() + "/item.php?act=mobile&do=detail&id=1";
		Intent caller = new Intent().putExtra("content", "密嫁").putExtra("url", url);
		// The activity must resolve through the package manager, not merely exist as a class.
		assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), ShareActivity.class), 0));
		ShareActivity share = start(ShareActivity.class, caller);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("密嫁") && text.contains(url));
		assertTrue(share.isFinishing());
	}

	@Test
	public void weiboCallbackOpens() throws Exception {
		// This lookup throws if WBShareActivity is not declared, which fails the test.
		app().getPackageManager().getActivityInfo(new ComponentName(app(), WBShareActivity.class), 0);
		WBShareActivity wb = start(WBShareActivity.class, null);
		assertFalse(wb.isFinishing());
	}
}
