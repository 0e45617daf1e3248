/*
 * Runs a password reset screen that talks to the server through two signed GET requests on one
 * Volley queue. Tapping getyanzheng sends the number to sendphonecode and starts a 60-second
 * countdown; tapping ok checks the fields and sends number, hashed new password, code and
 * timestamp to forget. On success the returned token is saved to the "birthday" preferences and
 * Login is opened. The canSendCode flag and conTimer are shared between the click handler, the
 * countdown callbacks and onDestroy.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.javabean.MdFive;
import com.umeng.socialize.utils.Log;
import com.util.Constant;
import com.util.MiJiaUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forget extends Activity implements View.OnClickListener{
    EditText shoujinum,yanzhengma,newpwd,quereng;
    RequestQueue que;
    Button ok;
    TextView getyanzheng;
    /**
     * Set false when a code request goes out and back to true only when the number was empty or
     * the countdown ends, so repeat taps in between send nothing.
     */
    boolean canSendCode = true;
    /**
     * Rebuilt on every getyanzheng tap; kept in a field so onDestroy can cancel it.
     */
    CountDownTimer conTimer;
    SharedPreferences share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget);
        shoujinum = (EditText) findViewById(R.id.shoujinum);
        yanzhengma = (EditText) findViewById(R.id.yanzhengma);
        newpwd = (EditText) findViewById(R.id.newpwd);
        quereng = (EditText) findViewById(R.id.quereng);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        share = getSharedPreferences("birthday", MODE_PRIVATE);//私有数据
        getyanzheng = (TextView) findViewById(R.id.getyanzheng);
        getyanzheng.setOnClickListener(this);
        que = MiJiaUtil.getVolleyQue(this);
    }
    private void getJson() {

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Fourteen digits, year down to second, used both as a request parameter and inside the
        // signature.
        String datetime = simpleDateFormat.format(date);
        String num = shoujinum.getText().toString();
        String yanzheng = yanzhengma.getText().toString();
        // Only this hash of the new password is sent; the plain text is used just for the empty
        // and match checks below.
        String mima = MdFive.MD5(newpwd.getText().toString());
        String remima=quereng.getText().toString();

        // With number N, password hash H, code C and time T the hashed string is N+H+N+C+T, the
        // number appearing twice because it fills both username and mobile.
        String sign = MdFive.MD5(num+mima+num+yanzheng+datetime);
        // Checks run in this order and stop at the first empty or mismatched field, which gets its
        // toast; no request is sent then.
        if("".equals(num)){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_input_phone), Toast.LENGTH_LONG).show();
        }else if("".equals(yanzheng)){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_input_check_code), Toast.LENGTH_LONG).show();
        }else if("".equals(newpwd.getText().toString())){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_input_new_pwd), Toast.LENGTH_LONG).show();
        }else if("".equals(remima)){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_input_new_pwd_again), Toast.LENGTH_LONG).show();
        }else if(!remima.equals(newpwd.getText().toString())){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_two_pwd_is_deferent), Toast.LENGTH_LONG).show();
        }else{

            final String url = Constant.root_url + "/api/index.php/home/api/forget?username=" + num
                    + "&"+"password=" + mima
                    + "&"+"mobile=" + num
                    + "&code="+yanzheng
                    + "&"+"datetime=" + datetime
                    + "&sign=" + sign;

            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonO = new JSONObject(response);
                        // Any retcode other than "200" is ignored and shows no message.
                        if(jsonO.getString("retcode").equals("200")){
                            JSONArray array = jsonO.getJSONArray("data");

                            // Each entry in data saves its token and starts Login, so a one-entry
                            // array gives one save and one launch.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                share.edit().putString("token", json.getString("token")).commit();

                                Intent intent = new Intent();
                                intent.setClass(Forget.this, Login.class);
                                Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                                startActivity(intent);
                            }
                        }

                    } catch (JSONException e) {
                        // Thrown for a reply that is not JSON or lacks retcode, data or token,
                        // which leads to the failure toast.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Called on network failure or an error HTTP status.
                    Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
                }

            });
            que.add(stringRequest);

        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getyanzheng:

                // Ticks every 1000 ms for 60000 ms; with 45000 ms left the label reads "45"
                // followed by the forget_get_code_after text.
                conTimer = new CountDownTimer(60000,1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        getyanzheng.setEnabled(false);
                        getyanzheng.setText(millisUntilFinished / 1000 + getString(R.string.forget_get_code_after));
                    }

                    @Override
                    public void onFinish() {
                        getyanzheng.setEnabled(true);
                        // Ending the countdown is what allows the next code request.
                        canSendCode = true;
                        getyanzheng.setText(getString(R.string.forget_get_code));
                    }

                };
                // The timer is only started when a number is entered; with an empty field it is
                // built but never run.
                if(!shoujinum.getText().toString().equals("")){
                    conTimer.start();
                }


                if(canSendCode){
                    canSendCode = false;
                    getJsonYanzhengma();
                }


                break;
            case R.id.ok:
                getJson();

                break;
        }

    }
    private void getJsonYanzhengma() {

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime = simpleDateFormat.format(date);
        String sign;

        if(shoujinum.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), getString(R.string.forget_input_phone), Toast.LENGTH_LONG).show();
            // Resetting the flag lets the next tap try again after the user types a number.
            canSendCode = true;
        }else {
            String mobile = shoujinum.getText().toString();
            // The signature is the hash of the number followed directly by the timestamp.
            sign = MdFive.MD5(mobile + datetime);
            String url = Constant.root_url + "/api/index.php/home/api/sendphonecode?mobile=" + mobile
                    + "&"+"datetime=" + datetime
                    + "&"+ "sign=" + sign;

            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // The reply is only logged; the user sees nothing unless the request fails.
                    Log.e("yyyyyyyyyyyyyyyyyyyy",response);


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
                }

            });
            que.add(stringRequest);

        }
	    }

    @Override
    protected void onDestroy() {
        // conTimer stays null until getyanzheng is first tapped, and cancelling stops further
        // ticks from touching the view once the activity is gone.
        if (conTimer != null) {
            conTimer.cancel();
        }
        super.onDestroy();
    }
}
