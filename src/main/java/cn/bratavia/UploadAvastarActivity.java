/*
 * Lets the user replace an avatar by picking an album image or taking a photo, cropping it to a
 * 200x200 square, and uploading it. onActivityResult routes the results by request code: album and
 * camera results go to the crop step, and the crop result is saved and posted as a multipart
 * upload. The file TEMP_IMG under the SD root is shared by all steps: the camera writes it, the
 * cropped bitmap overwrites it, and the upload reads it. A successful reply triggers a background
 * download of the returned URL, which is shown in touh through uploadImgHandler.
 */
package cn.bratavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.http.MultipartOldRequest;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.FileUtil;
import com.util.ImageUtil;
import com.util.MiJiaUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvastarActivity extends Activity implements View.OnClickListener{
	public final static String SPLIT_STR = "Φ";
	/**
	 * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
	 */
	public final static int ACT_RESULT_ALBUM = 3;
	public final static int ACT_RESULT_CAMERA = 4;
	public final static int ACT_RESULT_CUT_IMG = 5;
	final public static String TEMP_IMG = "temp.png";
	public final static String CATEMP_IMG = "cam_temp.png";
	SharedPreferences share;
	Button btnBack;
	TextView tvCamrea;
	TextView tvPhoto;
	/**
	 * Static, so it is shared by all instances and reassigned on each onCreate.
	 */
	static RequestQueue que;
	String uid;
	ImageView touh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_avastar);
		que = MiJiaUtil.getVolleyQue(this);
		 share = getSharedPreferences("birthday", Activity.MODE_PRIVATE);
		// Falls back to "0" when no uid is stored; this value goes into both the upload URL and
		// its form fields.
		uid = share.getString("useruid","0");
		initView();
	}
	
	void initView() {
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);//返回
		touh = (ImageView)findViewById(R.id.touh);
		tvCamrea = (TextView) findViewById(R.id.tvCamrea);
		tvCamrea.setOnClickListener(this);
		tvPhoto = (TextView) findViewById(R.id.tvPhoto);
		tvPhoto.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tvCamrea:
			showCameraChooser();
			break;
		case R.id.tvPhoto:
			showAlbumChooser();
			break;
		default:
			break;
		}
	}
	
	// 显示相册
	 void showAlbumChooser() {
		Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
		albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(albumIntent, ACT_RESULT_ALBUM);
	}

	// 启动摄像头
	 void showCameraChooser() {
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to the temp file rather than returning it in the
			// result, so the camera branch does not need data.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.get().getSDFileRoot() + "/" + TEMP_IMG)));
			startActivityForResult(cameraIntent, ACT_RESULT_CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && data != null && requestCode == ACT_RESULT_ALBUM) {
				// The album result carries only a content Uri in data, so data must be non-null
				// and is turned into a File before cropping.
				showCutImg(FileUtil.get().getFile(this, data.getData()),200);
			}
			if (resultCode == RESULT_OK && requestCode == ACT_RESULT_CAMERA) {
				showCutImg(new File(FileUtil.get().getSDFileRoot() + "/" + TEMP_IMG),200);
			}
			if (resultCode == RESULT_OK && data != null && requestCode == ACT_RESULT_CUT_IMG) {
				// Works because the crop intent sets return-data, which puts the cropped Bitmap in
				// the "data" extra.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				// Overwrites the temp file with the crop, so the multipart request below uploads
				// the cropped image and not the original.
				ImageUtil.get().saveBitmap(bitmap, FileUtil.get().getSDFileRoot() + "/" + TEMP_IMG, Bitmap.CompressFormat.PNG);
				String url = Constant.root_url+"/api/index.php/home/api/face?"+"uid="+uid;
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", "YOUR_API_TOKEN");
				params.put("uid", uid);
				// The dialog is closed in both the error and success listeners.
				MiJiaUtil.showLoading(this, "图片上传中....", Constant.lcdWidth, Constant.lcdHeight);
		    	MultipartOldRequest strReq = new MultipartOldRequest(url,new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						MiJiaUtil.cancelDialog();
						Toast.makeText(UploadAvastarActivity.this, "请检查网络是否连接!", Toast.LENGTH_LONG).show();
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							MiJiaUtil.cancelDialog();
							if(arg0 != null){
								 JSONObject jsonObject = new JSONObject(arg0);
								 // The loading dialog is closed on every answer; any retcode other
								 // than "200" is shown as a failed upload.
								 if(jsonObject.getString("retcode").equals("200")){
									 String imgUrl = jsonObject.getString("data");
									 if(!imgUrl.contains("://")){
										 imgUrl = "http://"+imgUrl;
									 }
									 Uri uri = Uri.parse(imgUrl);  
									 // Drops any Picasso cache entry for this URL, since a new
									 // avatar can come back under the same address.
									 Picasso.with(UploadAvastarActivity.this.getApplicationContext()).invalidate(uri);
									 // The download runs off the main thread; its bitmap returns
									 // through uploadImgHandler.
									 new LoadImageThead(imgUrl, uploadImgHandler).start();
								 } else {
									 Toast.makeText(UploadAvastarActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
								 }
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UploadAvastarActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
						}
					}
		    	}, "photo", new File(FileUtil.get().getSDFileRoot() + "/" + TEMP_IMG), params);
		    	que.add(strReq);
			}
		} catch (Exception e) {
			Toast.makeText(this, "图片上传失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * update touh.
	 */
	Handler uploadImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The value 1 is the only what that LoadImageThead sends.
			case 1:
				 Bitmap bitmap=(Bitmap) msg.obj;
				 Bitmap bitmapNew = FileUtil.get().getRoundedCornerBitmap(bitmap);
				 touh.setImageBitmap(bitmapNew);
				break;
			default:
				break;
			}
		}
	};	
	
	public boolean isBlank(String str) {
		// Whitespace counts as blank, e.g. "  " trims to length 0 and returns true.
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}
		
		/**
		 * 判断是否有网络连接
		 */
		public boolean isNet(Context context) {
			// Stays false when there is no ConnectivityManager or active network, or when that
			// network is unavailable.
			boolean isNet = false;

			ConnectivityManager cn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cn != null) {
				NetworkInfo net = cn.getActiveNetworkInfo();
				if (net != null && net.isAvailable()) {
					isNet = true;
				}
			}
			return isNet;
		}

	// 裁剪图片
	public void showCutImg(File file, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", true);
		// aspectX and aspectY of 1 force a square crop frame.
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		// Output is 200x200 whatever size is passed in.
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACT_RESULT_CUT_IMG);
	}
	
	// 网络图片加载
	public class LoadImageThead extends Thread {
		private String imgUrl;
		Handler mHandler;
		Bitmap bitmap;
		public LoadImageThead(String imgUrl,Handler mHandler) {
			this.imgUrl = imgUrl;
			this.mHandler = mHandler;
		}

		@Override
		public void run() {
			try {
				// Any exception skips sendMessage, so on failure no message is sent and the
				// current image stays.
				bitmap = FileUtil.get().getBitmap(imgUrl);
				sendMessage();
			} catch (Exception e) {
			}
		
		}
		
		private void sendMessage() {
			Message msg = new Message();
			// Must match case 1 in uploadImgHandler.
			msg.what = 1;
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}
	}
}
