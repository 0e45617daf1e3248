package cn.bratavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class WodeGuanzhuTest extends AppCase {

	void follow(String sid, String name) throws Exception {
		TongChouShiXinxi a = start(TongChouShiXinxi.class, new Intent().putExtra("sid", sid));
		waitForText(a.getWindow().getDecorView(), R.id.name, name);
		a.findViewById(R.id.imgguanzhu).performClick();
		waitFor(() -> api.state().getJSONArray("follows").toString().contains("\"sid\":\"" + sid + "\""));
	}

	@Test
	public void listsFollowedPlanners() throws Exception {
		logIn();
		follow("3", "张美玲");
		follow("1", "王晓婷");

		WodeGuanzhu a = start(WodeGuanzhu.class, null);
		ListView list = (ListView) a.findViewById(R.id.mylist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张美玲", text(row, R.id.name));
		assertEquals("12", text(row, R.id.dianping));
		assertEquals("49", text(row, R.id.guanzhu));

		while (nextStarted() != null) {
		}
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = nextStarted();
		assertEquals(TongChouShiXinxi.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("sid"));
	}

	@Test
	public void noFollowsToastsEmpty() throws Exception {
		logIn();
		WodeGuanzhu a = start(WodeGuanzhu.class, null);
		waitForToast("数据为空");
		assertNull(((ListView) a.findViewById(R.id.mylist)).getAdapter());
	}
}
