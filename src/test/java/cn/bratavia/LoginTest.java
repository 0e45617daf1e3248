/*
 * Robolectric tests of the Login screen. A good login stores the user id, the birthday, the
 * phone&password pair and a token that the api state also holds, then opens the main tabs. When
 * the caller passes a "param" extra, Login finishes instead. Bad input is checked through the
 * toast each submit leaves, and the links are checked through the activity each one starts.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

	@Test
	public void loginSavesTokenAndOpensMain() throws Exception {
		logIn();
		assertEquals("1", prefs().getString("useruid", ""));
		assertEquals("1990-05-20", prefs().getString("birthday", ""));
		assertEquals(PHONE + "&" + PASSWORD, Login.getYanzheng(app()));
		// The saved token must be a key in the api's "tokens" object, so a token made up on the
		// device would fail here.
		assertTrue(api.state().getJSONObject("tokens").has(prefs().getString("token", "")));
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void badInputToastsAndSendsNothing() throws Exception {
		Login login = start(Login.class, null);
		assertEquals("手机号不能为空", submit(login, "", PASSWORD));
		assertEquals("密码不能为空", submit(login, PHONE, ""));
		// Ten digits is one short of a phone number, so this is rejected before any request is
		// made.
		assertEquals("请输入正确的手机号", submit(login, "1380013800", PASSWORD));
		// A well-formed number with the wrong password reaches the api, and the refusal toast
		// arrives later, so it is awaited rather than read from submit's return value.
		submit(login, PHONE, "654321");
		waitForToast("用户名或者密码输入有误");
		assertEquals("", prefs().getString("token", ""));
		assertEquals(0, api.state().getJSONObject("tokens").length());
		assertNull(nextStarted());
	}

	@Test
	public void callerParamFinishesInsteadOfOpeningMain() throws Exception {
		final Login login = start(Login.class, new Intent().putExtra("param", "thisyvyue"));
		submit(login, PHONE, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertFalse(prefs().getString("token", "").isEmpty());
		assertNull(nextStarted());
	}

	@Test
	public void linksOpenRegisterForgetAndMain() {
		Login login = start(Login.class, null);
		login.findViewById(R.id.zc).performClick();
		assertEquals(Zhuce.class.getName(), nextStarted().getComponent().getClassName());
		login.findViewById(R.id.wj).performClick();
		assertEquals(Forget.class.getName(), nextStarted().getComponent().getClassName());
		login.findViewById(R.id.back).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Returns the text of the toast the click left. Because the toast record is reset first, a
	 * click that shows no toast returns nothing rather than an earlier message.
	 */
	private String submit(Login login, String phone, String password) {
		((TextView) login.findViewById(R.id.num)).setText(phone);
		((TextView) login.findViewById(R.id.password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.dengru).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
