package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebPagesTest extends AppCase {

	String page() {
		return api.url() + "/h5/page.html";
	}

	ShadowWebView web(HuoDongH5 h5) {
		return shadowOf((WebView) h5.findViewById(R.id.mywebview));
	}

	@Test
	public void allh5LoadsItsUrlAndFollowsLinksInside() {
		Allh5 h5 = start(Allh5.class, new Intent().putExtra("h5", page()));
		WebView view = (WebView) h5.findViewById(R.id.itiswebview);
		assertEquals(page(), shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, api.url() + "/h5/next.html"));
		assertEquals(api.url() + "/h5/next.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void huoDongNeedsLoginWithoutUserTxt() {
		HuoDongH5 h5 = start(HuoDongH5.class, new Intent().putExtra("h5", page()));
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(web(h5).getLastLoadedUrl());
		assertTrue(h5.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void huoDongPostsLoginOnceThenKeepsCookiesAndLoads() throws Exception {
		writeUserTxt(PHONE + "&" + PASSWORD);
		HuoDongH5 h5 = start(HuoDongH5.class, new Intent().putExtra("h5", page()));
		assertNull(nextStarted());
		assertNull(web(h5).getLastLoadedUrl());
		String loginUrl = Constant.root_url + "/member.php?act=mobile&do=login&rand=D3KH2";
		CookieManager.getInstance().setCookie(loginUrl, "a=1");
		CookieManager.getInstance().setCookie(loginUrl, "b=2");
		WebView view = (WebView) h5.findViewById(R.id.mywebview);
		web(h5).getWebViewClient().onPageFinished(view, loginUrl);
		Map<String, String> cookies = new HashMap<String, String>();
		for (Map.Entry<String, String> e : Constant.cookieMap.entrySet()) {
			cookies.put(e.getKey().trim(), e.getValue());
		}
		assertEquals(Map.of("a", "1", "b", "2"), cookies);
		assertEquals(page(), web(h5).getLastLoadedUrl());

		HuoDongH5 again = start(HuoDongH5.class, new Intent().putExtra("h5", page()));
		assertEquals(page(), web(again).getLastLoadedUrl());
	}

	@Test
	public void huoDongWithoutLoginNeededLoadsAtOnce() {
		HuoDongH5 h5 = start(HuoDongH5.class, new Intent().putExtra("h5", page()).putExtra("isNeedLogin", false));
		assertNull(nextStarted());
		assertEquals(page(), web(h5).getLastLoadedUrl());
	}
}
