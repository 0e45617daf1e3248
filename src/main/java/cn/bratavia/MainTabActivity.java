/*
 * Hosts five tabs in one fragment container. onCreate records the app version and screen size in
 * static fields, wires the five tab layouts to this listener and opens the tab chosen from the
 * launching intent's extras. Tapping a tab layout calls showTab, which creates each tab's fragment
 * lazily through newFragment and afterwards only hides and shows it. The three id arrays and the
 * ivs, tvs and fragments arrays are parallel and indexed 0 to 4. current holds the shown index and
 * is -1 before the first showTab.
 */
package cn.bratavia;

import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.Constant;

/**
 * 主界面: 首页 / 套餐 / 统筹师 / 礼金 / 我的 five tabs over one fragment container.
 */
public class MainTabActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Set in onCreate from the package's versionName. It stays null if the package lookup throws.
	 */
	public static String version;

	int[] layoutIds = { R.id.xt_index_layout, R.id.xt_taocan_layout,
			R.id.xt_tongchoushi_layout, R.id.xt_lijin_layout, R.id.xt_wode_layout };
	int[] ivIds = { R.id.xt_indexiv, R.id.xt_taocaniv, R.id.xt_tongchoushiiv,
			R.id.xt_lijiniv, R.id.xt_wodeiv };
	int[] tvIds = { R.id.xt_indextv, R.id.xt_taocantv, R.id.xt_tongchoushitv,
			R.id.xt_lijintv, R.id.xt_wodetv };
	ImageView[] ivs = new ImageView[5];
	TextView[] tvs = new TextView[5];
	Fragment[] fragments = new Fragment[5];
	int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xt_main);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Display display = getWindowManager().getDefaultDisplay();
		Constant.lcdWidth = display.getWidth();
		Constant.lcdHeight = display.getHeight();

		// The first color applies to views in the selected state and the second to all others.
		// showTab toggles the selected flag on each icon and label to switch between them.
		ColorStateList colors = new ColorStateList(new int[][] {
				{ android.R.attr.state_selected }, {} }, new int[] { 0xffe64a5e, 0xff999999 });
		for (int i = 0; i < 5; i++) {
			findViewById(layoutIds[i]).setOnClickListener(this);
			ivs[i] = (ImageView) findViewById(ivIds[i]);
			tvs[i] = (TextView) findViewById(tvIds[i]);
			tvs[i].setTextColor(colors);
		}

		// The extras pick the start tab: "Tao" opens index 1, and "Ceshi", "Yuyue" or "guanzhu"
		// open index 2; otherwise index 0 opens. "Tao" wins if several are present. Only whether
		// an extra is present is checked, not its value.
		int first = 0;
		if (getIntent().hasExtra("Tao")) {
			first = 1;
		} else if (getIntent().hasExtra("Ceshi") || getIntent().hasExtra("Yuyue")
				|| getIntent().hasExtra("guanzhu")) {
			first = 2;
		}
		showTab(first);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < 5; i++) {
			if (v.getId() == layoutIds[i]) {
				showTab(i);
			}
		}
	}

	Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return new TaoCan();
		case 2:
			return new HunLi();
		case 3:
			return new HuoDong();
		case 4:
			return new Wode();
		default:
			return new XiTang_index();
		}
	}

	// Each fragment is added once, then only shown or hidden.
	void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.realtabcontent, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < 5; i++) {
			ivs[i].setSelected(i == index);
			tvs[i].setSelected(i == index);
		}
		current = index;
	}
}
