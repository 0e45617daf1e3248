/*
 * Runs the settings screen. onCreate binds the views and registers this activity as the click
 * listener, so every tap arrives at the one switch in onClick. That switch does one of four
 * things: closes the screen, opens Allh5 with an "h5" extra holding an article URL under
 * Constant.root_url, clears the cache through DataCleanManager, or logs out. Logging out wipes the
 * "birthday" preferences and empties user.txt through saveYanzheng. The static getYanzheng reads
 * that same user.txt, so both methods depend on the shared file name.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.util.Constant;
import com.util.DataCleanManager;
import com.util.MiJiaUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 系统设置页面
 * 
 */
public class XitongShezhi extends Activity implements View.OnClickListener {

	RequestQueue que;
	Button btnBack;
	Button tuichu;
	TextView about;
	TextView yingsi;
	TextView zhaomu;
	TextView tongchoushizhaomu;
	TextView banbenhao;
	TextView qingchu;
	TextView fuwu;
	TextView tvCacheCount;
	TextView m_tvVersion;
	
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xitongshezhi);
		tuichu = (Button) findViewById(R.id.tuichu);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		
		about = (TextView) findViewById(R.id.about);
		yingsi = (TextView) findViewById(R.id.yingsi);
		zhaomu = (TextView) findViewById(R.id.zhaomu);
		tongchoushizhaomu = (TextView) findViewById(R.id.tongchoushizhaomu);
		
		banbenhao = (TextView) findViewById(R.id.banbenhao);
		qingchu = (TextView) findViewById(R.id.qingchu);
		tvCacheCount = (TextView) findViewById(R.id.tvCacheCount);
		fuwu = (TextView) findViewById(R.id.fuwu);
		
		m_tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The version label is the letter V followed directly by the static
		// MainTabActivity.version.
		m_tvVersion.setText("V"+MainTabActivity.version);
		
		
		
		que = MiJiaUtil.getVolleyQue(this);

		tuichu.setOnClickListener(this);
		about.setOnClickListener(this);
		yingsi.setOnClickListener(this);
		zhaomu.setOnClickListener(this);
		fuwu.setOnClickListener(this);
		tongchoushizhaomu.setOnClickListener(this);
		banbenhao.setOnClickListener(this);
		qingchu.setOnClickListener(this);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.about:
			// `i` is declared only in this case, but all cases of a switch share one scope, so the
			// later cases reuse it by plain assignment.
			Intent i = new Intent();
			i.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=4");
			i.setClass(this, Allh5.class);
			startActivity(i);
			break;
		case R.id.fuwu:
			 i = new Intent();
			i.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=41");
			i.setClass(this, Allh5.class);
			startActivity(i);
			break;
		case R.id.yingsi:
			 i = new Intent();
			i.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=5");
			i.setClass(this, Allh5.class);
			startActivity(i);
			break;
		case R.id.zhaomu:
			 i = new Intent();
			i.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=3");
			i.setClass(this, Allh5.class);
			startActivity(i);
			break;
		case R.id.tongchoushizhaomu:
			 i = new Intent();
			i.putExtra("h5", Constant.root_url + "/article.php?act=mobile&do=detail&id=2");
			i.setClass(this, Allh5.class);
			startActivity(i);
			break;
		case R.id.qingchu:
			DataCleanManager.clearAllCache(this);
			// The success toast shows no matter what clearAllCache did, because the call returns
			// nothing that is checked here.
			Toast.makeText(this, "清除成功!", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.tuichu:
			SharedPreferences share = super.getSharedPreferences("birthday",
					Activity.MODE_PRIVATE);
			// An Editor applies clear() before its puts at commit, whatever the call order. So
			// this commit leaves only token="", the next leaves only useruid="", and the last
			// leaves only istrue=false.
			share.edit().putString("token", "").clear().commit();
			share.edit().putString("useruid", "").clear().commit();
			share.edit().putBoolean("istrue", false).clear().commit();
			saveYanzheng("");
			// After the three commits no token key exists, so getString falls back to "". The test
			// therefore always passes, and the app returns to MainTabActivity.
			if (share.getString("token", "").equals("")) {
				i = new Intent();
				i.setClass(this, MainTabActivity.class);
				startActivity(i);
				finish();
			}
			break;
		}
	}

	

	

	/**
	 * 实现用户验证信息的存储
	 * 
	 * @param yanzheng
	 * @return boolean
	 */
	private boolean saveYanzheng(String yanzheng) {
		// MODE_PRIVATE replaces the whole file. Passing "" leaves user.txt at zero bytes.
		FileOutputStream fos = null;
		try {
			fos = this.getApplicationContext().openFileOutput("user.txt",
					Context.MODE_PRIVATE);
			fos.write(yanzheng.getBytes());
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening or writing the file threw, so the caller can tell a failed
		// write by the false result.
		return false;
	}
	
	/**
	 * 获取用户的登录验证信息
	 * 
	 * @param context
	 * @return String
	 */
	public static String getYanzheng(Context context) {
		FileInputStream fis = null;
		String xinxi = "";
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// Only the first line is read. A missing file is caught and returns "". An empty file,
			// as left by logout, makes readLine return null, so null is returned.
			fis = context.openFileInput("user.txt");
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			xinxi = br.readLine();
			fis.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xinxi;
	}
}
