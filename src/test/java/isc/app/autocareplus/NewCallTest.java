/*
 * Robolectric tests of the new-claim form. Submitting sends the claim to the server and stores it
 * locally under the server's Spot_ID; a stored id is updated rather than duplicated; nothing is
 * sent while offline; loaded master data feeds the insurer suggestions. The helpers open the form
 * from the list's New button and fill every field the form needs. serverClaims reads back what the
 * server holds for one company. The local web service is started before each test.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCallTest {

	@Before
	public void setUp() throws Exception {
		App.startWebService();
	}

	/**
	 * Clicks New on the list and checks that the screen it starts is the new-claim form.
	 */
	private static NewCallActivity newClaim(ListViewMainActivity list) {
		list.findViewById(R.id.newButton).performClick();
		return App.next(list, NewCallActivity.class);
	}

	private static void fill(NewCallActivity form) {
		((TextView) form.findViewById(R.id.Insurers)).setText("Oriental Insurance");
		((TextView) form.findViewById(R.id.Insured)).setText("A. Rao");
		((TextView) form.findViewById(R.id.Veh_No)).setText("TN09XY4321");
		((TextView) form.findViewById(R.id.Claim_No)).setText("CL-77");
		((TextView) form.findViewById(R.id.Make_model)).setText("Honda City");
		((TextView) form.findViewById(R.id.survey_type)).setText("Spot");
	}

	private static JSONObject serverClaims(String comp_id) {
		// Asks master_data for a company's claims with type "LD" and an empty filter; the server's
		// stored rows come back in "data".
		return new JSONParser().getJSONFromUrl(App.url() + "/jsondata.asmx/master_data", "LD", comp_id, "");
	}

	@Test
	public void newClaimIsSentAndStoredUnderTheServersSpotId() throws Exception {
		ListViewMainActivity list = App.list(App.home("u1", "c5"));
		// With 41 stored, the form proposes 42, one more than the stored id.
		App.addClaim("41", "0");
		NewCallActivity form = newClaim(list);
		assertEquals("42", App.text(form, R.id.Spot_ID));
		// The first ten characters of the date field must be today in dd/MM/yyyy.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), App.text(form, R.id.Spot_Date).substring(0, 10));
		fill(form);

		form.findViewById(R.id.submit).performClick();
		// Submitting works in the background, so the looper runs until the form finishes.
		App.waitFor(() -> form.isFinishing());

		JSONObject stored = serverClaims("c5").getJSONArray("data").getJSONObject(0);
		String Spot_ID = stored.getString("Spot_ID");
		assertEquals("TN09XY4321", stored.getString("Veh_No"));
		// The toast names the Survey_No that the server assigned.
		assertEquals("New Survey No is " + stored.getString("Survey_No"), ShadowToast.getTextOfLatestToast());
		assertEquals("0", App.status(Spot_ID));
		assertEquals(ListViewMainActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newClaimUnderAStoredSpotIdUpdatesThatClaim() throws Exception {
		ListViewMainActivity list = App.list(App.home("u1", "c5up"));
		// One more than the server's latest Spot_ID, e.g. 17 gives 18, stored locally so that the
		// form proposes it.
		String next = String.valueOf(Integer.parseInt(App.serverClaim("c5up", "X")) + 1);
		App.addClaim(next, "0");
		NewCallActivity form = newClaim(list);
		fill(form);

		form.findViewById(R.id.submit).performClick();
		App.waitFor(() -> form.isFinishing());

		Cursor c = App.db().rawQuery("SELECT Veh_No, repairer_name, Make_model FROM mm_data WHERE Spot_ID=?", new String[] { next });
		c.moveToFirst();
		// The stored row must now hold the form's values, with the survey type kept in
		// repairer_name.
		assertEquals("TN09XY4321 Spot Honda City", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		NewCallActivity form = newClaim(App.list(App.home("u1", "c5off")));
		fill(form);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: submit must stop at its connectivity check.
		shadowOf(cm).setActiveNetworkInfo(null);

		form.findViewById(R.id.submit).performClick();

		assertEquals(" Not Connected ", ShadowToast.getTextOfLatestToast());
		// Neither the server nor mm_data holds the claim afterward.
		assertEquals(0, serverClaims("c5off").getJSONArray("data").length());
		assertNull(App.status(App.text(form, R.id.Spot_ID)));
	}

	@Test
	public void masterDataLoadsTheInsurersThatNewClaimsSuggest() {
		AutocareMasterActivity home = App.home("u1", "c6");
		// The options menu must be built before one of its items can be clicked in Robolectric.
		home.onCreateOptionsMenu(new RoboMenu(home));
		shadowOf(home).clickMenuItem(R.id.menu_master);
		SetMaster master = App.next(home, SetMaster.class);
		master.findViewById(R.id.getdata).performClick();
		// Pressed twice, yet the count stays 4, because each load clears the table first.
		master.findViewById(R.id.getdata).performClick();
		assertEquals("4 insurers loaded", ShadowToast.getTextOfLatestToast());

		NewCallActivity form = newClaim(App.list(home));
		ListAdapter suggestions = ((AutoCompleteTextView) form.findViewById(R.id.Insurers)).getAdapter();
		// Five suggestions: "Select" first, then the four loaded insurers.
		assertEquals(5, suggestions.getCount());
		assertEquals("Select", suggestions.getItem(0));
		assertEquals("National Insurance", suggestions.getItem(1));
		assertTrue(suggestions.getItem(4).toString().startsWith("United India"));
	}
}
