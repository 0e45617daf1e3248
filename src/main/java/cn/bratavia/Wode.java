/*
 * Shows the signed-in user's profile page inside a support Fragment and lets the user replace the
 * avatar. When the view is created it reads the stored uid and token from the "birthday"
 * preferences. It then requests the profile JSON through a shared Volley queue and fills the name,
 * avatar, birthday and gender views, writing the same values back to preferences. Tapping the
 * avatar offers album or camera; either image goes through the system crop screen, and
 * onActivityResult saves the cropped bitmap to a fixed temp file and uploads it as a multipart
 * request. The other buttons start further screens, several of them a web page passed under the
 * "h5" extra.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.http.MultipartOldRequest;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.Picasso;
import com.util.Constant;
import com.util.DialogUtil;
import com.util.FileUtil;
import com.util.ImageUtil;
import com.util.MiJiaUtil;
import com.zidingyi.CircleTransform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every view registered as a listener in onCreateView, keyed by view id.
 */
public class Wode extends Fragment implements View.OnClickListener {
	Button btname;
	ImageView dayuan;
	Button wodea, wodeb, wodec;
	TextView wodejifen, wodeliping, wodepingjia, wodeguanzhu, xitong;
	/**
	 * Screen size in pixels, read in onCreateView; used to size the loading dialog and as the
	 * bound when selectImageAfter shrinks a picked image.
	 */
	int lcdHeight;
	int lcdWidth;
	LinearLayout changeinfo;
    
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells album, camera and
	 * crop results apart only by these values, so each must differ from the others.
	 */
	public static final int ACT_RESULT_ALBUM = 3;
	public static final int ACT_RESULT_CAMERA = 4;
	public static final int ACT_RESULT_CUT_IMG = 5;

	public static final String CATEMP_IMG = "cam_temp.png";
	/**
	 * Fixed file name under the SD root, used both as the camera's output file and as the file the
	 * cropped bitmap is saved to before upload, so each new pick overwrites the previous one.
	 */
	public static final String TEMP_IMG = "temp.png";

	public static final String SPLIT_STR = "Φ";
	ImageView touh;
	ImageView qianbi;
	TextView birthday, gender;
	/**
	 * Avatar URL from the last successful profile load.
	 */
	String face;
	/**
	 * The token comes from preferences and is appended to the profile URL; uid starts from
	 * preferences ("0" when absent) and is replaced by the server's uid on a successful profile
	 * load, so later uploads send that value.
	 */
	String token, uid;

	SharedPreferences share;

	/**
	 * Static, so it is shared across instances; it is reassigned from MiJiaUtil each time a view
	 * is created.
	 */
	static RequestQueue que;

	String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.wode, container, false);
		que = MiJiaUtil.getVolleyQue(getActivity());

		// This preference file holds every user field this class stores, not only the birthday.
		share = getActivity().getSharedPreferences("birthday",
				Context.MODE_PRIVATE);
		uid = share.getString("useruid", "0");
		token = share.getString("token", "");

		btname = (Button) view.findViewById(R.id.btname);
		btname.setOnClickListener(this);
		// Bound to the same R.id.touh view as touh, so the avatar loaded by getJson and the one
		// shown after an upload land in one ImageView.
		dayuan = (ImageView) view.findViewById(R.id.touh);

		wodea = (Button) view.findViewById(R.id.wodedd);
		wodea.setOnClickListener(this);
		wodeb = (Button) view.findViewById(R.id.wodeyy);
		wodeb.setOnClickListener(this);
		wodec = (Button) view.findViewById(R.id.wodexx);
		wodec.setOnClickListener(this);
		wodejifen = (TextView) view.findViewById(R.id.wodejifen);
		wodejifen.setOnClickListener(this);
		wodeliping = (TextView) view.findViewById(R.id.wodeliping);
		wodeliping.setOnClickListener(this);
		wodepingjia = (TextView) view.findViewById(R.id.wodepingjia);
		wodepingjia.setOnClickListener(this);
		wodeguanzhu = (TextView) view.findViewById(R.id.wodeguanzhu);
		wodeguanzhu.setOnClickListener(this);
		xitong = (TextView) view.findViewById(R.id.xitong);
		xitong.setOnClickListener(this);
		changeinfo = (LinearLayout) view.findViewById(R.id.changeinfo);
		changeinfo.setOnClickListener(this);

		touh = (ImageView) view.findViewById(R.id.touh);
		touh.setOnClickListener(this);

		qianbi = (ImageView) view.findViewById(R.id.qianbi);
		qianbi.setOnClickListener(this);

		birthday = (TextView) view.findViewById(R.id.birthday);
		gender = (TextView) view.findViewById(R.id.gender);

		// getJson is called only after every view is bound, because its response listener writes
		// into btname, dayuan, birthday and gender.
		url = Constant.root_url + "/api/index.php/home/api/user?token=" + token;
		getJson();

		lcdHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		lcdWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		return view;

	}

	/**
	 * Configures the global Universal Image Loader singleton, which must be initialised before
	 * ImageLoader.getInstance() can display images: a 2 MB LRU memory cache, a 50 MB disk cache of
	 * at most 100 files named by URL hash, and seven download threads served first in first out.
	 */
	private void initImageLoader(Context context) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 图像缩放类型
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler())
				.build();

		StorageUtils.getCacheDirectory(context);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
						// 配置图片缓存在内存中时的最大宽高
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(7)
				// 设置线程池数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))// 2M
				.memoryCacheSize(20 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);// 全局初始化此配置
	}

	/**
	 * Expects a body like {"retcode":"200","data":[{...}]} and reads only the first element of
	 * data. Any other retcode leaves the views as they were. A missing key throws JSONException,
	 * which is only printed, so views and preferences set before that key stay set. Network errors
	 * reach an empty listener.
	 */
	private void getJson() {

		StringRequest str = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {

				JSONObject json;
				try {
					json = new JSONObject(arg0);
					Log.e("-----", arg0);
					if (json.getString("retcode").equals("200")) {

						JSONObject ob = json.getJSONArray("data").getJSONObject(
								0);
						btname.setText(ob.getString("realname"));
						face = ob.getString("face");
						Picasso.with(dayuan.getContext())
								.load(face).transform(new CircleTransform())
								.into(dayuan);
						// Each value is committed in its own edit; the birthday is stored under
						// the key "dom".
						share.edit().putString("dom", ob.getString("birthday"))
								.commit();
						share.edit()
								.putString("realname", ob.getString("realname"))
								.commit();
						// The assignment inside the call also replaces the uid field, which the
						// avatar upload later sends.
						share.edit().putString("useruid", uid = ob.getString("uid"))
								.commit();
						share.edit()
								.putString("describe", ob.getString("describe"))
								.commit();
						share.edit().putString("gender", ob.getString("gender"))
								.commit();

						birthday.setText(ob.getString("birthday"));
						// Gender code "1" shows the male label, "2" the female label, and any
						// other value, including an empty string, the undisclosed label.
						if (ob.getString("gender").equals("1")) {
							gender.setText("男性");
						} else if (ob.getString("gender").equals("2")) {
							gender.setText("女性");
						} else {
							gender.setText("保密");
						}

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

	/**
	 * Used by the avatar dialog callback to read the label of the option that was tapped.
	 */
	String getText(TextView view) {
		return view.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touh:
			try {
				// The callback receives the tapped option view and chooses album or camera by
				// comparing its label with the same strings passed in; any exception while showing
				// the dialog is swallowed.
				DialogUtil.showTwo(new String[] { "相册", "拍照" }, getActivity(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.closeLoading();
								if ("相册".equals(getText((TextView) v))) {
									showAlbumChooser();
								} else if ("拍照".equals(getText((TextView) v))) {
									showCameraChooser();
								}
							}
						});
			} catch (Exception e) {

			}
			break;
		case R.id.wodejifen:
			// Points, gifts, reviews, appointments and messages all open HuoDongH5 and differ only
			// in the URL passed as "h5".
			Intent to7=new Intent();
			to7.putExtra("h5", Constant.root_url+"/member.php?act=mobile&do=point");
			to7.setClass(getActivity(), HuoDongH5.class);
			startActivity(to7);
			break;
		// The pencil icon and the changeinfo row both open Wodezhushou.
		case R.id.qianbi:
			Intent to1 = new Intent();
			to1.setClass(getActivity(), Wodezhushou.class);
			startActivity(to1);
			break;
		case R.id.changeinfo:
			Intent ht1=new Intent();
			ht1.setClass(getActivity(), Wodezhushou.class);
			startActivity(ht1);
			break;

		case R.id.wodedd:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), WodeDingdan.class);
			startActivity(intent1);
			break;

		case R.id.wodeyy:
			Intent to4=new Intent();
			to4.putExtra("h5" , Constant.root_url+"/member.php?act=mobile&do=plan");
			to4.setClass(getActivity(), HuoDongH5.class);
			startActivity(to4);
			break;

		case R.id.wodexx:
			Intent to5=new Intent();
			to5.putExtra("h5" , Constant.root_url+"/member.php?act=mobile&do=pm");
			to5.setClass(getActivity(), HuoDongH5.class);
			startActivity(to5);
			break;

		case R.id.wodeliping:
			Intent ht=new Intent();
			ht.putExtra("h5", Constant.root_url+"/member.php?act=mobile&do=exchange&op=my&status=3");
			ht.setClass(getActivity(), HuoDongH5.class);
			startActivity(ht);
			break;

		case R.id.wodepingjia:
			Intent to6=new Intent();
			to6.putExtra("h5", Constant.root_url+"/review.php?act=mobile&do=review&op=my");
			to6.setClass(getActivity(), HuoDongH5.class);
			startActivity(to6);
			break;

		case R.id.wodeguanzhu:
			Intent to2 = new Intent();
			to2.setClass(getActivity(), WodeGuanzhu.class);
			startActivity(to2);
			break;

		case R.id.xitong:
			Intent to = new Intent();
			to.setClass(getActivity(), XitongShezhi.class);
			startActivity(to);
			break;

		}
	}

	void showAlbumChooser() {

		// The picked image comes back as a Uri in the result's getData(), which onActivityResult
		// turns into a File.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, Wode.ACT_RESULT_ALBUM);
	}

	void showCameraChooser() {
		try {

			// The camera writes the full photo into TEMP_IMG through EXTRA_OUTPUT; if no camera
			// activity can be started, the exception ends in a "cannot open camera" toast.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					FileUtil.get().getSDFileRoot() + "/"
							+ TEMP_IMG)));
			startActivityForResult(intent, Wode.ACT_RESULT_CAMERA);
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Every branch here runs only on a successful result.
			// The album branch needs data because the picked image arrives as its Uri.
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (requestCode == ACT_RESULT_ALBUM) {
					File file = FileUtil.get().getFile(getActivity(),
							data.getData());
					showCutImg(file, 200);
				}
			}
			// This branch does not check data, because the photo is read back from TEMP_IMG rather
			// than from the result intent.
			if (resultCode == Activity.RESULT_OK && requestCode == ACT_RESULT_CAMERA) {
				showCutImg(new File(FileUtil.get().getSDFileRoot() + "/"
						+ TEMP_IMG), 200);
			}

			// The cropped bitmap arrives in the "data" extra because showCutImg asks for
			// return-data.
			if (resultCode == Activity.RESULT_OK && data != null
					&& requestCode == ACT_RESULT_CUT_IMG) {

				Bundle extras = data.getExtras();
				Bitmap bitmap = extras.getParcelable("data");
				String path = FileUtil.get().getSDFileRoot()
						+ "/" + TEMP_IMG;

				// Saving overwrites TEMP_IMG, and that same file is then sent as the "photo" part
				// of the multipart request.
				ImageUtil.get().saveBitmap(bitmap, path,
						Bitmap.CompressFormat.PNG);
				// The local url shadows the profile URL field; uid is sent both in the query and
				// as a form field next to the token.
				String url = Constant.root_url + "/api/index.php/home/api/face?uid=" + uid;
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("uid", uid);
				// The loading dialog is closed on every answer and on a network error.
				MiJiaUtil.showLoading(getActivity(), "图片上传中....",lcdWidth,lcdHeight);
				MultipartOldRequest strReq = new MultipartOldRequest(url,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								MiJiaUtil.cancelDialog();
								Toast.makeText(touh.getContext(), "请检查网络是否连接!", Toast.LENGTH_LONG).show();
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								MiJiaUtil.cancelDialog();
								// A null body only closes the dialog, with no message to the user.
								if (arg0 != null) {
									try {
										JSONObject jsonObject = new JSONObject(
												arg0);
										if (jsonObject.getString("retcode").equals("200")) {
											
											String imgUrl = jsonObject.getString("data");
											if(!imgUrl.contains("://")) {
											    imgUrl = "http://" + imgUrl;
											}
											//这里是更新缓存用的
											Picasso.with(touh.getContext()).invalidate(imgUrl);
											
											Picasso.with(touh.getContext())
													.load(imgUrl).transform(new CircleTransform())
													.into(touh);
											
											System.out.println(arg0 + "=====================" + imgUrl);
										} else {
											Toast.makeText(touh.getContext(), "图片上传失败", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(touh.getContext(), "图片上传失败", Toast.LENGTH_LONG).show();
									}
								}
							}
						}, "photo", new File(FileUtil.get().getSDFileRoot()
						+ "/" + TEMP_IMG), params);
				que.add(strReq);

			}
		} catch (Exception ex) {
			// Any exception in the whole method, such as a crop result without extras, ends in the
			// same upload-failed toast.
			Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True for null and for text that is only whitespace; for example "  " trims to length 0.
	 */
	public boolean isBlank(String str) {
		return (str == null || str.trim().length() == 0);
	}

	/**
	 * True only when the connectivity service exists and its active network is non-null and
	 * reports itself available; otherwise false.
	 */
	public boolean isNet(Context context) {
		boolean netStatus = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				netStatus = true;
			}
		}
		return netStatus;
	}

	/**
	 * Decodes the file, shrinks it to fit the screen size, rotates it by the angle ImageUtil reads
	 * from the file, and overwrites the same file as PNG. With a network, the upload runs on a new
	 * thread and its result string reaches the UI only as a message to uploadImgHandler under the
	 * "result" key.
	 */
	protected void selectImageAfter(final File file) throws Exception {
		Bitmap bit = ImageUtil.get().getFileBitmap(file.getAbsolutePath());
		bit = ImageUtil.get().reduce(bit, lcdWidth,
				lcdHeight, true);
		bit = ImageUtil.get().rotate(bit,
				ImageUtil.get().getAngle(file.getAbsolutePath()));
		ImageUtil.get().saveBitmap(bit, file.getAbsolutePath(),
				Bitmap.CompressFormat.PNG);
		if (isNet(this.getActivity())) {
			MiJiaUtil.showLoading(this.getActivity(),"图片上传中....",lcdWidth,lcdHeight);
			new Thread() {

				public void run() {
					try {
						String url = Constant.root_url + "/api/index.php/home/api/face?uid=" + uid;
						Bundle bundle = new Bundle();
						bundle.putString("result", FileUtil.get().upload(url, file));
						Message message = new Message();
						message.setData(bundle);
						uploadImgHandler.sendMessage(message);
						System.out.println(message + "这是上传的图片");
					} catch (Exception e) {
					}
				}
			}.start();

		} else {
			Toast.makeText(getActivity(), "请检查网络是否连接!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Loads a bitmap from imgUrl off the main thread and posts it to the given handler with what =
	 * 1 and the bitmap in obj; if loading throws, no message is sent.
	 */
	public class LoadImageThead extends Thread {
		private String imgUrl;
		Bitmap bitmap;
		Handler mHandler;

		public LoadImageThead(String imgUrl, Handler handler) {
			this.imgUrl = imgUrl;
			this.mHandler = handler;
		}

		public void run() {
			try {
				this.bitmap = FileUtil.get().getBitmap(this.imgUrl);
				sendMessage();
			} catch (Exception localException) {

			}
		}

		private void sendMessage() {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = this.bitmap;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Closes the loading dialog on every message; only what == 1 carries a Bitmap in obj, the form
	 * LoadImageThead sends, which is then shown on the avatar.
	 */
	Handler uploadImgHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeLoading();
           
			switch (msg.what) {
			case 1:

				Bitmap bitmap = (Bitmap) msg.obj;
				touh.setImageBitmap(bitmap);
				break;

			}

		}
	};

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 100 by 100 pixels, returned as a
	 * bitmap in the result intent; the result comes back to onActivityResult under
	 * ACT_RESULT_CUT_IMG.
	 */
	public void showCutImg(File file, int size) {
		Intent 	intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1); 
		
		
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACT_RESULT_CUT_IMG);

	}
}
