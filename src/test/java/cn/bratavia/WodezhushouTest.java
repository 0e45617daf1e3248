package cn.bratavia;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Job 21: Wodezhushou edits the profile; Wode then shows it. */
public class WodezhushouTest extends AppCase {

	@Test
	public void editSavesAndWodeShowsIt() throws Exception {
		logIn();
		wode().findViewById(R.id.qianbi).performClick();
		Wodezhushou edit = start(Wodezhushou.class, nextStarted());
		assertEquals("林小雨", text(edit.getWindow().getDecorView(), R.id.nicheng));
		assertEquals("期待一场温馨的婚礼", text(edit.getWindow().getDecorView(), R.id.describe));
		assertEquals("1990-05-20", text(edit.getWindow().getDecorView(), R.id.mybirthday));
		Spinner spinner = (Spinner) edit.findViewById(R.id.myspinner);
		assertEquals(2, spinner.getSelectedItemPosition());

		((TextView) edit.findViewById(R.id.nicheng)).setText("林大雨");
		((TextView) edit.findViewById(R.id.describe)).setText("简单就好");
		((TextView) edit.findViewById(R.id.mybirthday)).setText("1991-06-01");
		spinner.setSelection(1);
		edit.findViewById(R.id.tijiao).performClick();
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		JSONObject user = api.state().getJSONArray("users").getJSONObject(0);
		assertEquals("林大雨", user.getString("realname"));
		assertEquals("简单就好", user.getString("describe"));
		assertEquals("1991-06-01", user.getString("birthday"));
		assertEquals("1", user.getString("gender"));
		assertEquals("林大雨", prefs().getString("realname", ""));
		assertEquals("1991-06-01", prefs().getString("dom", ""));

		View v = wode();
		assertEquals("林大雨", text(v, R.id.btname));
		assertEquals("1991-06-01", text(v, R.id.birthday));
		assertEquals("男性", text(v, R.id.gender));
	}
}
