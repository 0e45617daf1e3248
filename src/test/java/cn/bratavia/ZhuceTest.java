package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.javabean.MdFive;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZhuceTest extends AppCase {
	static final String NEW_PHONE = "13900139000";

	@Test
	public void registerOpensLoginAndNewUserLogsIn() throws Exception {
		Zhuce zhuce = start(Zhuce.class, null);
		String code = sendCode(zhuce, NEW_PHONE);
		fill(zhuce, NEW_PHONE, code, "abc123");
		zhuce.findViewById(R.id.zc).performClick();
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		JSONArray users = api.state().getJSONArray("users");
		assertEquals(NEW_PHONE, users.getJSONObject(users.length() - 1).getString("username"));
		assertEquals(MdFive.MD5("abc123"), users.getJSONObject(users.length() - 1).getString("password"));

		final Login login = start(Login.class, null);
		((TextView) login.findViewById(R.id.num)).setText(NEW_PHONE);
		((TextView) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.dengru).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void sendCodeCountsDownSixtySeconds() throws Exception {
		Zhuce zhuce = start(Zhuce.class, null);
		Button send = (Button) zhuce.findViewById(R.id.duanxing);
		sendCode(zhuce, NEW_PHONE);
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().matches("\\d+后重新获取"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals("发送验证码", send.getText().toString());
	}

	@Test
	public void emptyFieldsToast() {
		Zhuce zhuce = start(Zhuce.class, null);
		assertEquals("请输入手机号", click(zhuce, R.id.duanxing));
		assertEquals("请输入手机号", click(zhuce, R.id.zc));
		fill(zhuce, NEW_PHONE, "", "");
		assertEquals("请输入验证码", click(zhuce, R.id.zc));
		fill(zhuce, NEW_PHONE, "123456", "");
		assertEquals("请输入新密码", click(zhuce, R.id.zc));
		assertNull(api.lastCode(NEW_PHONE));
	}

	@Test
	public void wrongCodeAndTakenUsernameToast() throws Exception {
		Zhuce zhuce = start(Zhuce.class, null);
		String code = sendCode(zhuce, PHONE);
		fill(zhuce, PHONE, code + "9", "abc123");
		zhuce.findViewById(R.id.zc).performClick();
		waitForToast("验证码错误");
		fill(zhuce, PHONE, code, "abc123");
		zhuce.findViewById(R.id.zc).performClick();
		waitForToast("用户名已经存在");
		assertEquals(1, api.state().getJSONArray("users").length());
		assertEquals(MdFive.MD5(PASSWORD), api.state().getJSONArray("users").getJSONObject(0).getString("password"));
		assertNull(nextStarted());
	}

	private String sendCode(Zhuce zhuce, final String phone) throws Exception {
		((TextView) zhuce.findViewById(R.id.shoujihao)).setText(phone);
		zhuce.findViewById(R.id.duanxing).performClick();
		waitFor(() -> api.lastCode(phone) != null);
		return api.lastCode(phone);
	}

	private void fill(Zhuce zhuce, String phone, String code, String password) {
		((TextView) zhuce.findViewById(R.id.shoujihao)).setText(phone);
		((TextView) zhuce.findViewById(R.id.code)).setText(code);
		((TextView) zhuce.findViewById(R.id.newpwd)).setText(password);
	}

	private String click(Zhuce zhuce, int id) {
		ShadowToast.reset();
		zhuce.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
