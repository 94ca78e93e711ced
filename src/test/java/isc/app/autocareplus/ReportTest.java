package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() throws Exception {
		App.startWebService();
	}

	/** The claim screen's Report button for a stored claim. */
	private static ReportActivity report(String Spot_ID) {
		ClaimActivity claim = App.claim("c10", Spot_ID);
		claim.findViewById(R.id.reportbutton).performClick();
		return App.next(claim, ReportActivity.class);
	}

	@Test
	public void reportRowsComeFromTheMasterAndSubmittedValuesComeBack() {
		ReportActivity report = report("101001");
		Intent opened = report.getIntent();
		assertEquals("104", opened.getStringExtra("repformat"));
		TableLayout rows = (TableLayout) report.findViewById(R.id.tableLayout1);
		assertEquals(5, rows.getChildCount());
		assertEquals("KA01AB1234", ((EditText) report.findViewById(R.id.vehcileNo)).getText().toString());
		((EditText) report.findViewById(601)).setText("45000");
		((Spinner) report.findViewById(603)).setSelection(2);
		((EditText) report.findViewById(R.id.chassis)).setText("MA3EXA1");
		((EditText) report.findViewById(R.id.cashReceived)).setText("500");
		report.findViewById(R.id.submit).performClick();
		assertTrue(new File(App.claimFolder("101001"), "101001.txt").isFile());

		ReportActivity again = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
		assertEquals("45000", ((EditText) again.findViewById(601)).getText().toString());
		assertEquals("Replace", ((Spinner) again.findViewById(603)).getSelectedItem());
		assertEquals("MA3EXA1", ((EditText) again.findViewById(R.id.chassis)).getText().toString());
		assertEquals("500", ((EditText) again.findViewById(R.id.cashReceived)).getText().toString());
	}

	@Test
	public void shortRefIdBuildsNoRows() {
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("refId", "12345").putExtra("repformat", "104")).setup().get();

		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TableLayout) report.findViewById(R.id.tableLayout1)).getChildCount());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signatureIsSavedWhereTheReportUploadsItFrom() {
		ReportActivity report = report("101101");
		report.findViewById(R.id.sigtbutton).performClick();
		DrawingActivity drawing = App.next(report, DrawingActivity.class);
		View surface = drawing.findViewById(R.id.drawingSurface);
		touch(surface, MotionEvent.ACTION_DOWN, 10, 10);
		touch(surface, MotionEvent.ACTION_MOVE, 60, 10);
		touch(surface, MotionEvent.ACTION_UP, 60, 10);
		drawing.findViewById(R.id.saveBtn).performClick();

		assertTrue(drawing.isFinishing());
		Bitmap sig = BitmapFactory.decodeFile(new File(App.claimFolder("101101"), "sig.png").getPath());
		assertEquals(surface.getWidth(), sig.getWidth());
		assertEquals(Color.BLACK, sig.getPixel(30, 10));
		assertEquals(Color.WHITE, sig.getPixel(30, 40));
	}

	@Test
	public void uploadSendsTheReportAndTheSignature() throws Exception {
		ReportActivity report = report("101201");
		File sig = new File(App.claimFolder("101201"), "sig.png");
		sig.getParentFile().mkdirs();
		Files.write(sig.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10 });

		File sentText = new File(App.SERVER_FILES, "101201/101201.txt");
		File sentSig = new File(App.SERVER_FILES, "101201/sig.png");
		sentText.delete();
		sentSig.delete();
		report.findViewById(R.id.upload).performClick();
		App.waitFor(() -> sentText.isFile() && sentSig.isFile());
		assertArrayEquals(Files.readAllBytes(new File(App.claimFolder("101201"), "101201.txt").toPath()),
				Files.readAllBytes(sentText.toPath()));
		assertArrayEquals(Files.readAllBytes(sig.toPath()), Files.readAllBytes(sentSig.toPath()));
	}
}
