/*
 * Captures a finger-drawn signature and writes it as a PNG for the claim named by the "refId"
 * extra. The bitmap and its canvas are created lazily by newBitmap on the first touch or on save,
 * sized to the surface at that moment, because the view has no size yet during onCreate. Touch
 * events draw into the canvas, and lastX/lastY carry the previous point from one event to the next
 * so that moves join into lines. Save writes the bitmap and closes the screen.
 */
package isc.app.autocareplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the surveyor's signature: finger strokes on the drawing surface, saved as
 * iscData/<refId>/sig.png on external storage, which ReportActivity.upload_sig sends.
 */
public class DrawingActivity extends Activity {
	private ImageView surface;
	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * One paint serves every point and line: 4 px, black, anti-aliased.
	 */
	private final Paint paint = new Paint();
	/**
	 * Position of the previous touch event; a move draws from here to the new point.
	 */
	private float lastX, lastY;
	private String refId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawing_activity);
		refId = getIntent().getStringExtra("refId");
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);

		surface = (ImageView) findViewById(R.id.drawingSurface);
		surface.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (canvas == null)
					newBitmap(v.getWidth(), v.getHeight());
				// Any other action, such as a down or an up, draws a single dot, so a tap leaves a
				// mark; because lastX/lastY are then reset, a new stroke does not join the
				// previous one.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
				else
					canvas.drawPoint(event.getX(), event.getY(), paint);
				lastX = event.getX();
				lastY = event.getY();
				surface.invalidate();
				// Returning true consumes the down event, which keeps the following move events
				// coming to this listener.
				return true;
			}
		});

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Saving before any drawing still creates a white bitmap, so a blank signature
				// file is written.
				if (canvas == null)
					newBitmap(surface.getWidth(), surface.getHeight());
				File folder = new File(Environment.getExternalStorageDirectory() + "/iscData/" + refId);
				folder.mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(new File(folder, "sig.png"));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					Toast.makeText(getBaseContext(), "Signature Saved", Toast.LENGTH_SHORT).show();
					// The screen closes only after a successful write; on an IOException it stays
					// open with the message shown.
					finish();
				} catch (IOException e) {
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void newBitmap(int width, int height) {
		// Math.max keeps each side at least 1 because createBitmap rejects zero sizes; a surface
		// not laid out yet (0x0) gives a 1x1 bitmap.
		bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		// A new ARGB_8888 bitmap is fully transparent, so it is filled white to give the PNG a
		// white background.
		bitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(bitmap);
		surface.setImageBitmap(bitmap);
	}
}
