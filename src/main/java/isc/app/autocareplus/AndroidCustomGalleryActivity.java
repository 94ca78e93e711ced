/*
 * Lets the user browse the photos of one claim and add new ones from the camera. onCreate resolves
 * the claim's folder from the "refId" extra, creates it and fills the grid. The capture button
 * launches the camera app, and onActivityResult writes the returned image into that folder as a
 * JPEG and rebuilds the grid. showImages is the one place that reads the folder, so both the first
 * display and every new photo go through it, and folder must be set before it runs.
 */
package isc.app.autocareplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures in iscData/<refId>/ on external storage and adds the ones the camera takes.
 */
public class AndroidCustomGalleryActivity extends Activity {
	/**
	 * Request code passed with the camera intent; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private File folder;
	private GridView imagegrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String refId = getIntent().getStringExtra("refId");
		// With no refId extra, getStringExtra returns null and string concatenation makes the last
		// path segment the text "null".
		folder = new File(Environment.getExternalStorageDirectory() + "/iscData/" + refId);
		// mkdirs creates every missing parent too; its false result, returned when the folder
		// already exists, is ignored.
		folder.mkdirs();
		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		showImages();

		Button captureBtn = (Button) findViewById(R.id.captureBtn);
		captureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// ACTION_IMAGE_CAPTURE sent without an output URI returns only a small thumbnail
			// Bitmap in the "data" extra, so that reduced image is what gets saved.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			try {
				// createTempFile picks a unique IMG_….jpg name inside folder, so a new capture
				// never overwrites an earlier one.
				FileOutputStream out = new FileOutputStream(File.createTempFile("IMG_", ".jpg", folder));
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			showImages();
		}
	}

	private void showImages() {
		List<File> pictures = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files) {
				String name = file.getName().toLowerCase();
				// The name is lower-cased first, so ".JPG" and ".Png" match too; sig.png, which
				// DrawingActivity writes to the same iscData/<refId>/ folder, is listed as well.
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
					pictures.add(file);
			}
		imagegrid.setAdapter(new ArrayAdapter<File>(this, R.layout.galleryitem, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when the grid offers one and inflates a new ImageView
				// only otherwise.
				ImageView view = (ImageView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.galleryitem, parent, false));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves each dimension while decoding: a 1600x1200 file becomes an
				// 800x600 bitmap, a quarter of the pixels in memory.
				options.inSampleSize = 2;
				view.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
				return view;
			}
		});
	}
}
