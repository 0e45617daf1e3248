/*
 * An activity that shows the web page named by the "h5" extra and can log the user into the site
 * first. Saved credentials come from the first line of the private file user.txt. If there are
 * none and login is needed (the default), it opens Login and finishes. If login is needed and
 * Constant.cookieMap is empty, it posts the credentials to the site's login form, and the
 * page-finished callback copies the session cookies into cookieMap and then loads the target URL.
 * In all other cases the target loads directly, and a spinner is shown until a page reaches full
 * progress.
 */
package cn.bratavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.javabean.MdFive;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class HuoDongH5 extends Activity {

	WebView mywebview,mywebview2;
	Button mbtnBack;
	String loadUrl;
	/**
	 * Static, so the last credentials read are shared by every instance.
	 */
	static String mobilenum, userpwd;
	RequestQueue que;
	ProgressDialog press;
	boolean istrue = false;
	private boolean isNeedLogin = true;
	/**
	 * Marks a pending login post, so the next finished page triggers the load of loadUrl.
	 */
	boolean isFirstLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongh5);
		mywebview = (WebView) this.findViewById(R.id.mywebview);
		mbtnBack = (Button) findViewById(R.id.back);
		mbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent to = getIntent();
		loadUrl = to.getStringExtra("h5");
		isNeedLogin = to.getBooleanExtra("isNeedLogin", true);
		que = MiJiaUtil.getVolleyQue(this);
		press = new ProgressDialog(HuoDongH5.this);
		press.setMessage("正在加载中....");
		press.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		press.show();
		String xinxi = "";
		// Only the first line is read. A missing file leaves xinxi as "", and an empty file makes
		// readLine return null, so both count as having no credentials.
		try {
			FileInputStream fileInputStream = getApplicationContext()
					.openFileInput("user.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(
					fileInputStream);
			BufferedReader buffer = new BufferedReader(inputStreamReader);
			xinxi = buffer.readLine();
			fileInputStream.close();
			inputStreamReader.close();
			buffer.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (xinxi == null || xinxi.equals("")) {
			if (isNeedLogin) {
				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				startActivity(intent);
				press.dismiss();
				finish();
				return;
			}
		}

		if (isNeedLogin) {
			// The stored line is expected as "mobile&password", so the split must yield at least
			// two parts.
			String[] all = xinxi.split("&");
			mobilenum = all[0];
			userpwd = all[1];
			Date date = new Date();
			String time = new SimpleDateFormat("yyyyMMddhhmmssms").format(date);
			Log.e("sss", time);
			String pwd = MdFive.MD5(userpwd);
			String sign = mobilenum + time + pwd;
			MdFive.MD5(sign);
			// Values are URI-encoded so an & or = inside the number or password cannot break the
			// form fields.
			String loginBody = "&username=" + Uri.encode(mobilenum) + "&password="
					+ Uri.encode(userpwd) + "&dosubmit=Yes";
			String loginUrl = Constant.root_url
					+ "/member.php?act=mobile&do=login&rand=D3KH2";
			HashMap<String, String> loginParams = new HashMap<String, String>();
			loginParams.put("username", mobilenum);
			loginParams.put("password", userpwd);
			// cookieMap is shared through Constant. An empty map means no session cookies were
			// captured yet, so the login form is posted before the target page.
			if (Constant.cookieMap.size() == 0 && isNeedLogin) {
				isFirstLogin = true;
				mywebview.postUrl(loginUrl, EncodingUtils.getBytes(loginBody,
						"UTF-8"));
			} else {
				mywebview.loadUrl(loadUrl);
			}
		} else {
			mywebview.loadUrl(loadUrl);
		}
		mywebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				istrue = true;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Cookies are copied only while the map is empty. "a=1; b=x=y" splits on ";" and
				// then on the first "=", giving a→1 and b→x=y. When cookies arrive, the map is
				// filled here, so isFirstLogin ends true and loadUrl is loaded once. With no
				// cookies, only a pending login triggers that load.
				CookieManager cookieManager = CookieManager.getInstance();
				String cookieStr = cookieManager.getCookie(url);
				// 登陆后保存cookies
				if (null != cookieStr) {
					isFirstLogin = false;
					if (Constant.cookieMap.size() == 0) {
						isFirstLogin = true;
						String[] tmpCookies = cookieStr.split(";");
						for (int i = 0; i < tmpCookies.length; i++) {
							String[] pair = tmpCookies[i].split("=", 2);
							String param = pair[0].trim();
							String paramVal = pair.length > 1 ? pair[1] : "";
							Constant.cookieMap.put(param, paramVal);
							Log.e("4444444", param);
						}
					}
					if (isFirstLogin && Constant.cookieMap.size() > 0) {
						isFirstLogin = false;
						mywebview.loadUrl(loadUrl);
					}
				} else {
					if (isFirstLogin) {
						isFirstLogin = false;
						mywebview.loadUrl(loadUrl);
					}
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
		istrue = false;
		// Wide viewport with overview mode fits the page to the screen width. JavaScript and pinch
		// zoom with built-in controls are enabled.
		WebSettings webSettings = mywebview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mywebview.getSettings().setSupportZoom(true);
		mywebview.getSettings().setBuiltInZoomControls(true);
		mywebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Fires for every page, including the login post, so the first page to complete
				// hides the spinner.
				if (newProgress == 100) {
					press.dismiss();
				}
			}
		});
	}

	// 重载KeyDown()方法，拦截KEYCODE_BACK事件，并判断webView是否能够返回，如果能就让webView返回上一级网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish() the key still falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 如果按回退键
			if (mywebview.canGoBack()) {
				mywebview.goBack(); // 执行webView的back动作
				return true;
			} else {
				finish(); // 关闭页面
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// webviewClient,能确保方法在webView上在跳转时仍旧可用，必须要有下面的代码，否则会启动系统浏览器
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Keeps navigation inside the WebView like the anonymous client, but without the cookie
		 * handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
