/*
 * Takes a keyword and opens MainTabActivity with a search URL built from it. onClick finishes on
 * back and rejects an empty trimmed keyword with a toast. Otherwise it URL-encodes the keyword as
 * UTF-8 and puts the full request URL in the "searchurl" extra, together with the extra that
 * selects tab 1 or tab 2.
 */
package cn.bratavia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.util.Constant;

/**
 * 搜索: a keyword searched among 套餐 or 统筹师.
 */
public class ShouSuo extends Activity implements OnClickListener {
	EditText keyword;
	Button thistaocan, thistongchoushi, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shousuo);
		keyword = (EditText) findViewById(R.id.keyword);
		thistaocan = (Button) findViewById(R.id.thistaocan);
		thistongchoushi = (Button) findViewById(R.id.thistongchoushi);
		back = (Button) findViewById(R.id.back);
		thistaocan.setOnClickListener(this);
		thistongchoushi.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		String key = keyword.getText().toString().trim();
		if ("".equals(key)) {
			Toast.makeText(this, getString(R.string.sousuo_key_word), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Encoding turns spaces and non-ASCII text into escapes, so the keyword stays one
			// query value. For example, a space becomes "+".
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent to = new Intent();
		to.setClass(this, MainTabActivity.class);
		if (v.getId() == R.id.thistaocan) {
			to.putExtra("searchurl", Constant.root_url
					+ "/api/index.php/home/api/product?city_id=1&isdesc=finer&pagenum=1&pagesize=10&onshelf=1&keyword="
					+ key);
			// MainTabActivity only checks whether "Tao" or "Ceshi" is present, choosing tab 1 or
			// tab 2. The int values 4 and 3 are not read there.
			to.putExtra("Tao", 4);
		} else {
			to.putExtra("searchurl", Constant.root_url
					+ "/api/index.php/home/api/Housekeeper?city_id=1&status=1&catid=4&isdesc=reviews&pagenum=1&pagesize=15&keyword="
					+ key);
			to.putExtra("Ceshi", 3);
		}
		startActivity(to);
	}
}
