/*
 * Drives the Forget screen against the test API server: a full reset with a requested code, then
 * the field checks done before any request.
 */
package cn.bratavia;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetTest extends AppCase {

	@Test
	public void resetSavesTokenOpensLoginAndNewPasswordLogsIn() throws Exception {
		Forget forget = start(Forget.class, null);
		((TextView) forget.findViewById(R.id.shoujinum)).setText(PHONE);
		forget.findViewById(R.id.getyanzheng).performClick();
		// The code request is asynchronous; the server records the code it issued, and the test
		// types that code back.
		waitFor(() -> api.lastCode(PHONE) != null);
		fill(forget, PHONE, api.lastCode(PHONE), "654321", "654321");
		forget.findViewById(R.id.ok).performClick();
		waitForToast("密码修改成功");
		// The saved token must be one the server issued, and Login must be the next screen.
		assertTrue(api.state().getJSONObject("tokens").has(prefs().getString("token", "")));
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

		// Logging in with the new password proves the server stored it.
		final Login login = start(Login.class, null);
		((TextView) login.findViewById(R.id.num)).setText(PHONE);
		((TextView) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.dengru).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAndMismatchedPasswordsToast() {
		Forget forget = start(Forget.class, null);
		// Each call fills one more field, so the toast names the first empty field; the last call
		// has a confirmation that differs.
		assertEquals(forget.getString(R.string.forget_input_phone), ok(forget, "", "", "", ""));
		assertEquals(forget.getString(R.string.forget_input_check_code), ok(forget, PHONE, "", "", ""));
		assertEquals(forget.getString(R.string.forget_input_new_pwd), ok(forget, PHONE, "123456", "", ""));
		assertEquals(forget.getString(R.string.forget_input_new_pwd_again), ok(forget, PHONE, "123456", "654321", ""));
		assertEquals(forget.getString(R.string.forget_two_pwd_is_deferent), ok(forget, PHONE, "123456", "654321", "654322"));
		// No failed check saves a token.
		assertEquals("", prefs().getString("token", ""));
	}

	private String ok(Forget forget, String phone, String code, String password, String again) {
		fill(forget, phone, code, password, again);
		// Clears earlier toasts so only this click's toast is read.
		ShadowToast.reset();
		forget.findViewById(R.id.ok).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void fill(Forget forget, String phone, String code, String password, String again) {
		((TextView) forget.findViewById(R.id.shoujinum)).setText(phone);
		((TextView) forget.findViewById(R.id.yanzhengma)).setText(code);
		((TextView) forget.findViewById(R.id.newpwd)).setText(password);
		((TextView) forget.findViewById(R.id.quereng)).setText(again);
	}
}
