package cn.bratavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: UploadAvastarActivity picks, crops and uploads an avatar. */
public class UploadAvastarTest extends AppCase {

	@Test
	public void cameraCropUploadShowsRoundedAvatar() throws Exception {
		logIn();
		UploadAvastarActivity up = start(UploadAvastarActivity.class, null);
		up.findViewById(R.id.tvPhoto).performClick();
		IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(UploadAvastarActivity.ACT_RESULT_ALBUM, pick.requestCode);

		up.findViewById(R.id.tvCamrea).performClick();
		IntentForResult camera = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(UploadAvastarActivity.ACT_RESULT_CAMERA, camera.requestCode);
		shadowOf(up).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(up).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(UploadAvastarActivity.ACT_RESULT_CUT_IMG, crop.requestCode);

		shadowOf(up).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitFor(() -> api.state().getJSONArray("users").getJSONObject(0).getString("face").contains("/upload/1_"));
		ImageView touh = (ImageView) up.findViewById(R.id.touh);
		waitFor(() -> touh.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) touh.getDrawable()).getBitmap());
	}

	@Test
	public void failedCropAndUploadsCloseTheDialogAndTell() throws Exception {
		UploadAvastarActivity up = start(UploadAvastarActivity.class, null);
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		up.onActivityResult(UploadAvastarActivity.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, new Intent());
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		up.onActivityResult(UploadAvastarActivity.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped);
		waitForToast("图片上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		api.stop();
		up.onActivityResult(UploadAvastarActivity.ACT_RESULT_CUT_IMG, Activity.RESULT_OK, cropped);
		waitForToast("请检查网络是否连接!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
