/*
 * A runnable walkthrough rather than a check. It starts IndexActivity as a first-time user and
 * swipes through the guide pages until MainTabActivity is started, then opens the package and
 * planner tabs. At each stop, show runs the main looper, prints the view tree and writes a PNG of
 * the window into target/screenshots. Native graphics mode and a fixed 360x640dp xhdpi screen give
 * the images real pixels at a known size.
 */
package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Start command (not a test): launches the app as a first-time user, prints each screen and saves screenshots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppCase {
	/**
	 * An absolute path, so the location printed at the end can be used from any working directory.
	 */
	final File dir = new File("target/screenshots").getAbsoluteFile();

	@Test
	public void start() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Lets 1.1 s of main-looper time pass before the guide pager's adapter is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		final ViewPager pager = (ViewPager) index.findViewById(R.id.mypage);
		assertNotNull("guide pages not shown", pager.getAdapter());
		show(index, "guide");
		// Three swipes; the assertion below expects the last one to have started MainTabActivity.
		for (int i = 0; i < 3; i++) {
			drag(index, pager);
		}
		Intent next = nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		final ViewPager slides = (ViewPager) main.findViewById(R.id.viewPager);
		// The slide pager is only ready once its adapter has at least one page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return slides.getAdapter() != null && slides.getAdapter().getCount() > 0;
			}
		});
		show(main, "main");
		tab(main, R.id.xt_taocan_layout, R.id.wodelist, "taocan");
		tab(main, R.id.xt_tongchoushi_layout, R.id.xlist, "tongchoushi");
		System.out.println("Screenshots (guide, main, taocan, tongchoushi .png) are in " + dir);
	}

	/** One swipe from right to left across the pager, then lets it settle. */
	void drag(Activity activity, ViewPager pager) throws Exception {
		draw(activity);
		// The drag runs along the vertical middle of the pager.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// The drag goes down at 90% of the width, then ten moves 10 ms apart, each 8% further
		// left, then up at 10% after 110 ms. With w = 720, for example, x runs from 648 down to
		// 72.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Up to 40 steps of 20 ms, drawing each time because drawing runs the pager's scroller.
		// The loop stops early once the guide activity finishes.
		for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			draw(activity);
		}
	}

	void tab(MainTabActivity main, int tab, final int list, String name) throws Exception {
		main.findViewById(tab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) main.findViewById(list);
				// Header and footer views count as adapter items, so the list counts as loaded
				// only when it holds more items than those.
				return l != null && l.getAdapter() != null
						&& l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount();
			}
		});
		show(main, name);
	}

	void show(Activity activity, String name) throws Exception {
		// Thirty rounds of 50 ms looper time, each with a short real sleep, give background loads
		// time to post their results before the capture.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void print(View v, String indent) {
		// GONE views and their whole subtrees are left out of the printout.
		if (v.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		try {
			line.append(v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId()));
		} catch (RuntimeException e) {
			line.append(" #").append(Integer.toHexString(v.getId()));
		}
		if (v instanceof TextView) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		System.out.println(line);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	/** Lays the window out at the screen size and draws it (drawing also runs the pagers' scrollers). */
	Bitmap draw(Activity activity) {
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to the full screen size, because no real window lays
		// it out.
		decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, m.widthPixels, m.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
}
