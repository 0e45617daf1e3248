package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppCase {

	@Test
	public void loginSavesTokenAndOpensMain() throws Exception {
		logIn();
		assertEquals("1", prefs().getString("useruid", ""));
		assertEquals("1990-05-20", prefs().getString("birthday", ""));
		assertEquals(PHONE + "&" + PASSWORD, Login.getYanzheng(app()));
		assertTrue(api.state().getJSONObject("tokens").has(prefs().getString("token", "")));
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
