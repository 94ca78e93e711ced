package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	@Test
	public void capturedPictureIsSavedInTheClaimFolderAndShown() {
		ClaimActivity claim = App.claim("c9", "100901");
		claim.findViewById(R.id.photobutton).performClick();
		AndroidCustomGalleryActivity gallery = App.next(claim, AndroidCustomGalleryActivity.class);
		GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
		assertEquals(0, grid.getAdapter().getCount());

		gallery.findViewById(R.id.captureBtn).performClick();
		Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		File[] saved = App.claimFolder("100901").listFiles();
		assertEquals(1, saved.length);
		assertEquals(".jpg", saved[0].getName().substring(saved[0].getName().length() - 4));
		assertEquals(1, grid.getAdapter().getCount());
		ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}
}
