package cn.bratavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Base of the app's tests: the API stand-in on 127.0.0.1, Constant.root_url pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final String PHONE = "13800138000", PASSWORD = "123456";
	ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = ApiServer.start();
		Constant.root_url = api.url();
		Constant.cookieMap.clear();
	}

	@After
	public void stopApi() throws Exception {
		setQueue(null);
		api.stop();
	}

	/** Stops the app's request queue and puts q in its place. */
	static void setQueue(RequestQueue q) throws Exception {
		Field f = MiJiaUtil.class.getDeclaredField("que");
		f.setAccessible(true);
		RequestQueue que = (RequestQueue) f.get(null);
		if (que != null) {
			que.stop();
		}
		f.set(null, q);
	}

	/** URLs of the requests that the queue from network() has finished (answered, failed or cancelled). */
	final List<String> done = new CopyOnWriteArrayList<String>();

	/**
	 * Gives the app a request queue that holds each call to the API's name for delayMs, then answers it with body,
	 * or with the stand-in's answer when body is null.
	 */
	void network(final String name, final long delayMs, final String body) throws Exception {
		final BasicNetwork net = new BasicNetwork(new HurlStack());
		RequestQueue q = new RequestQueue(new NoCache(), request -> {
			if (request.getUrl().contains("/api/" + name + "?")) {
				try {
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					throw new VolleyError(e);
				}
				if (body != null) {
					return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
							Map.of("Content-Type", "application/json; charset=utf-8"), false);
				}
			}
			return net.performRequest(request);
		});
		q.addRequestFinishedListener(request -> done.add(request.getUrl()));
		q.start();
		setQueue(q);
	}

	int finished(String name) {
		int n = 0;
		for (String url : done) {
			n += url.contains("/api/" + name + "?") ? 1 : 0;
		}
		return n;
	}

	/** Lays the list out anew, as after a size change, which throws when its adapter changed without telling it. */
	void layout(View list) {
		list.layout(0, 0, 480, list.getHeight() + 1);
	}

	Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, moving the clock, until the condition holds (10 s at most). */
	void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	void waitForText(final View root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) root.findViewById(id)).getText().toString());
			}
		});
	}

	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(app(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the seed user in the way Login saves it: prefs "birthday" (token, useruid) and user.txt. */
	JSONObject logIn() throws Exception {
		Login login = start(Login.class, null);
		((TextView) login.findViewById(R.id.num)).setText(PHONE);
		((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.dengru).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !prefs().getString("token", "").isEmpty();
			}
		});
		return api.state();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	MainTabActivity main;

	/** Opens the 我的 tab and waits until Wode shows the user's record. */
	View wode() throws Exception {
		main = start(MainTabActivity.class, null);
		main.findViewById(R.id.xt_wode_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.fragments[4] != null && main.fragments[4].getView() != null
						&& !text(main.fragments[4].getView(), R.id.gender).isEmpty();
			}
		});
		while (nextStarted() != null) {
		}
		return main.fragments[4].getView();
	}

	android.content.SharedPreferences prefs() {
		return app().getSharedPreferences("birthday", Context.MODE_PRIVATE);
	}

	void writeUserTxt(String text) throws Exception {
		FileOutputStream out = app().openFileOutput("user.txt", Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
