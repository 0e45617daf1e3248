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
}
