/*
 * Robolectric tests of the claim screen: it shows the stored details, completing a claim sets
 * status 1, closing it returns to the list, an unknown ref leaves the fields blank, destroying the
 * screen removes its location listener, and refresh fills the ref-number spinner either from the
 * local report file or from the server. The local web service is started before each test.
 * Connectivity is switched through the shadow ConnectivityManager to choose between the offline
 * path and the online path.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimTest {

	@Before
	public void setUp() throws Exception {
		App.startWebService();
	}

	@Test
	public void claimShowsItsDetailsAndCanBeCompleted() {
		// App.claim stores the claim with status "0" and opens it by tapping its row in the list.
		ClaimActivity claim = App.claim("c7", "100701");

		assertEquals("100701", App.text(claim, R.id.Spot_ID));
		assertEquals("CL-1", App.text(claim, R.id.Claim_No));
		assertEquals("National Insurance", App.text(claim, R.id.Insurers));
		assertEquals("Pending", App.text(claim, R.id.status));

		// Upload both changes the label on screen and writes status "1" to mm_data.
		claim.findViewById(R.id.Uploadbutton).performClick();
		assertEquals("Complete", App.text(claim, R.id.status));
		assertEquals("1", App.status("100701"));

		// Close finishes this screen and starts the list again.
		claim.findViewById(R.id.Closebutton).performClick();
		assertTrue(claim.isFinishing());
		assertEquals(ListViewMainActivity.class.getName(),
				shadowOf(claim).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownClaimShowsBlankFields() {
		App.list(App.home("u1", "c7"));
		// Built directly with a refId that mm_data does not hold.
		ClaimActivity claim = Robolectric.buildActivity(ClaimActivity.class,
				new Intent().putExtra("refId", "123456")).setup().get();

		assertEquals("Ref. No. Not Found", ShadowToast.getTextOfLatestToast());
		assertEquals("", App.text(claim, R.id.Veh_No));
		assertEquals("", App.text(claim, R.id.status));
	}

	@Test
	public void closingTheClaimStopsItsLocationUpdates() {
		App.list(App.home("u1", "c7"));
		// setup runs create, start and resume, after which a location listener must be registered;
		// destroy must remove it.
		ActivityController<ClaimActivity> claim = Robolectric.buildActivity(ClaimActivity.class,
				new Intent().putExtra("refId", "100702")).setup();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		claim.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refreshListsTheReportDataOfflineAndFromTheServer() throws Exception {
		ClaimActivity claim = App.claim("c8", "100801");
		File reportData = new File(Environment.getExternalStorageDirectory(), "data/report_data.xml");
		// A one-entry report file that the offline refresh reads.
		Files.write(reportData.toPath(), "<data><refno no=\"900801\"><reg_no>KA02XY9</reg_no></refno></data>".getBytes());
		Spinner refnos = (Spinner) claim.findViewById(R.id.spinner1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen take the offline path; the original network info
		// is kept so it can be restored later.
		shadowOf(cm).setActiveNetworkInfo(null);
		claim.findViewById(R.id.refresh).performClick();
		// Two spinner items, with the file's one refno second, shown as "number (reg_no)".
		assertEquals(2, refnos.getAdapter().getCount());
		assertEquals("900801 (KA02XY9)", refnos.getAdapter().getItem(1));

		String Spot_ID = App.serverClaim("c8", "GJ05CD7788");
		// The download makes Files/data/ when it is missing.
		for (File file : reportData.getParentFile().listFiles())
			file.delete();
		// The folder can only be removed once it is empty, hence the files are deleted first.
		reportData.getParentFile().delete();
		shadowOf(cm).setActiveNetworkInfo(online);
		claim.findViewById(R.id.refresh).performClick();
		// Waits until the second item is no longer the offline entry, that is, until the download
		// has replaced it.
		App.waitFor(() -> refnos.getAdapter().getCount() == 2 && !"900801 (KA02XY9)".equals(refnos.getAdapter().getItem(1)));

		// The online entry shows the new Spot_ID followed by "(c8/1)".
		assertEquals(Spot_ID + " (c8/1)", refnos.getAdapter().getItem(1));
		assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"data/report_data.xml").toPath())).contains("<dsa>GJ05CD7788</dsa>"));
		// The downloaded claim is also stored locally as pending, "0".
		assertEquals("0", App.status(Spot_ID));
	}
}
