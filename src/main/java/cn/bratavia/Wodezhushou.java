/*
 * Edits the user profile kept in the "birthday" preferences file. onCreate fills the name,
 * description and birthday fields and the gender spinner from the stored values, and the submit
 * button calls tijiao. tijiao sends the edited values plus the stored token as a GET query through
 * the shared Volley queue. Only when retcode is "200" does it write them back to preferences and
 * close the screen; otherwise it shows the server's retdesc. The spinner position doubles as the
 * gender code, so the spinner's entries must stay in code order 0, 1, 2.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile edit screen: name, description, gender and birthday, prefilled from prefs "birthday".
 */
public class Wodezhushou extends Activity implements View.OnClickListener {

	EditText nicheng, describe, mybirthday;
	Spinner myspinner;
	Button tijiao, back;
	SharedPreferences share;
	RequestQueue que;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodezhushou);
		share = getSharedPreferences("birthday", MODE_PRIVATE);
		que = MiJiaUtil.getVolleyQue(this);
		nicheng = (EditText) findViewById(R.id.nicheng);
		describe = (EditText) findViewById(R.id.describe);
		mybirthday = (EditText) findViewById(R.id.mybirthday);
		myspinner = (Spinner) findViewById(R.id.myspinner);
		tijiao = (Button) findViewById(R.id.tijiao);
		back = (Button) findViewById(R.id.back);
		tijiao.setOnClickListener(this);
		back.setOnClickListener(this);

		nicheng.setText(share.getString("realname", ""));
		describe.setText(share.getString("describe", ""));
		mybirthday.setText(share.getString("dom", ""));
		// A stored gender of "1" or "2" selects that spinner position. Anything else, including
		// the default "0", selects position 0.
		String gender = share.getString("gender", "0");
		if (gender.equals("1")) {
			myspinner.setSelection(1);
		} else if (gender.equals("2")) {
			myspinner.setSelection(2);
		} else {
			myspinner.setSelection(0);
		}
	}

	private void tijiao() {
		final String realname = nicheng.getText().toString();
		final String des = describe.getText().toString();
		final String dom = mybirthday.getText().toString();
		// The spinner position is sent as the gender code and also stored as such, which is why
		// onCreate can restore it directly as a position.
		final String gender = String.valueOf(myspinner.getSelectedItemPosition());
		String url;
		// Each free-text value is UTF-8 URL-encoded, so characters such as & or spaces cannot
		// split the query. Gender needs no encoding because it is a single digit.
		try {
			url = Constant.root_url + "/api/index.php/home/api/edituser?token="
					+ URLEncoder.encode(share.getString("token", ""), "UTF-8")
					+ "&realname=" + URLEncoder.encode(realname, "UTF-8")
					+ "&describe=" + URLEncoder.encode(des, "UTF-8")
					+ "&gender=" + gender
					+ "&birthday=" + URLEncoder.encode(dom, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		StringRequest str = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					if (json.getString("retcode").equals("200")) {
						// Preferences are updated only after the server accepts the change, so a
						// rejected edit leaves the stored profile as it was.
						share.edit().putString("realname", realname).putString("describe", des)
								.putString("gender", gender).putString("dom", dom).commit();
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), json.getString("retdesc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		que.add(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tijiao:
			tijiao();
			break;
		default:
			break;
		}
	}
}
