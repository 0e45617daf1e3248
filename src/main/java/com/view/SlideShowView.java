/*
 * Carousel view. initSliderData builds one ImageView per map, loading its "link" image and opening
 * Allh5 with its "itemurl" on click, plus one dot per image. It then installs a fresh adapter and
 * starts the turn timer. turnTask advances the pager by one page, wrapping to the first, and
 * reposts itself every TIME_INTERVAL ms on the main-thread handler. Attaching to the window
 * restarts the timer and detaching stops it. The page-change listener keeps the focused dot in
 * step with the shown page. imageViews and dotViews are parallel lists of equal length.
 */
package com.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import cn.bratavia.Allh5;
import cn.bratavia.R;

import com.squareup.picasso.Picasso;

/**
 * 轮播图: one picture per page, a dot row, turns every 4 seconds.
 */
public class SlideShowView extends FrameLayout {
	private static final int TIME_INTERVAL = 4000;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dotViews = new ArrayList<ImageView>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable turnTask = new Runnable() {

		@Override
		public void run() {
			// With no images the pager is left alone, but the task still reposts itself and keeps
			// ticking until it is removed.
			if (imageViews.size() > 0) {
				// The modulo wraps the index. With 3 images, page 2 advances to (2+1)%3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
						% imageViews.size());
			}
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int pixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void initSliderData(List<Map<String, Object>> list) {
		// Removing any pending task first keeps a repeated call from running two timers at once.
		handler.removeCallbacks(turnTask);
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < list.size(); i++) {
			final Map<String, Object> data = list.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(getContext()).load((String) data.get("link"))
					.into(imageView);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object itemurl = data.get("itemurl");
					if (itemurl == null) {
						return;
					}
					Intent intent = new Intent(getContext(), Allh5.class);
					intent.putExtra("h5", itemurl.toString());
					// Starting an activity from a context that is not an activity needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(getContext() instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					getContext().startActivity(intent);
				}
			});
			imageViews.add(imageView);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			dotLayout.addView(dot, lp);
			dotViews.add(dot);
		}
		// A new adapter replaces the old one, so pages built from the previous data are rebuilt
		// from the new lists.
		viewPager.setAdapter(new SlideAdapter());
		viewPager.setCurrentItem(0, false);
		// showDot is called directly because setCurrentItem may not report a page selection when
		// the pager is already on page 0.
		showDot(0);
		handler.postDelayed(turnTask, TIME_INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setImageResource(
					i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clearing first avoids a second chain when the view is reattached. The timer restarts
		// only if slides exist.
		handler.removeCallbacks(turnTask);
		if (imageViews.size() > 0) {
			handler.postDelayed(turnTask, TIME_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt ImageViews, added on demand and removed in destroyItem, so
			// each view sits in the pager at most once.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
