/*
 * Robolectric tests of the claim list: how it labels each status, how refresh swaps the local
 * claims for the server's, and that a missing answer changes nothing. Each test starts the local
 * web service first. Each then reaches the list through App's settings, home and list helpers.
 * Claims inserted straight into mm_data appear only after updateData re-reads the table.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClaimListTest {

	@Before
	public void setUp() throws Exception {
		App.startWebService();
	}

	/**
	 * Builds a fresh row view for the position and reads one TextView out of it by id.
	 */
	private static String row(ListView view, int position, int id) {
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEveryClaimWithItsStatus() {
		ListViewMainActivity list = App.list(App.home("u1", "c3"));
		App.addClaim("100301", "0");
		App.addClaim("100302", "1");
		App.addClaim("100303", "2");
		list.updateData();

		ListView view = (ListView) list.findViewById(R.id.listViewSMS);
		Map<String, String> shown = new HashMap<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			shown.put(row(view, i, R.id.Spot_ID), row(view, i, R.id.status) + " " + row(view, i, R.id.Veh_No));
		// Stored statuses 0, 1 and 2 are expected to show as Pending, Complete and
		// Complete/Uploaded.
		assertEquals(Map.of("100301", "Pending KA01AB1234", "100302", "Complete KA01AB1234",
				"100303", "Complete/Uploaded KA01AB1234"), shown);
	}

	@Test
	public void refreshReplacesTheClaimsWithTheServersOnes() throws Exception {
		String first = App.serverClaim("c4", "MH12AA0001");
		App.serverClaim("c4", "MH12AA0002");
		ListViewMainActivity list = App.list(App.home("u1", "c4"));
		App.addClaim("999999", "0");

		list.findViewById(R.id.refresh).performClick();
		// Refresh works in the background, so the looper runs until the local-only claim is gone
		// and the first server claim is stored.
		App.waitFor(() -> App.status("999999") == null && App.status(first) != null);

		ListView view = (ListView) list.findViewById(R.id.listViewSMS);
		// Only the two server claims remain; the one created first is expected at position 1,
		// shown as Pending.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("MH12AA0001", row(view, 1, R.id.Veh_No));
		assertEquals("Pending", row(view, 1, R.id.status));
	}

	@Test
	public void refreshWithNoClaimsOnTheServerEmptiesTheList() throws Exception {
		ListViewMainActivity list = App.list(App.home("u1", "c4none"));
		App.addClaim("100402", "0");
		list.updateData();

		list.findViewById(R.id.refresh).performClick();
		// For a company with no claims on the server, refresh still removes the local ones.
		App.waitFor(() -> App.status("100402") == null);

		assertEquals(0, ((ListView) list.findViewById(R.id.listViewSMS)).getCount());
	}

	@Test
	public void noAnswerLeavesTheClaimsAlone() throws Exception {
		// An unknown page gives an HTTP error, so the parser returns null.
		assertNull(new JSONParser().getJSONFromUrl(App.url() + "/no_such_page", "LD", "c4", ""));
		ListViewMainActivity list = App.list(App.home("u1", "c4"));
		App.addClaim("100401", "0");

		// Reflection reaches the private task class, so onPreExecute followed by
		// onPostExecute(null) replays a failed download without any network call; the local claim
		// must keep status "0".
		Class<?> task = Class.forName(ListViewMainActivity.class.getName() + "$JSONParse");
		Constructor<?> create = task.getDeclaredConstructor(ListViewMainActivity.class);
		create.setAccessible(true);
		Object parse = create.newInstance(list);
		Method pre = task.getDeclaredMethod("onPreExecute");
		Method post = task.getDeclaredMethod("onPostExecute", JSONObject.class);
		pre.setAccessible(true);
		post.setAccessible(true);
		pre.invoke(parse);
		post.invoke(parse, (Object) null);

		assertEquals("0", App.status("100401"));
	}
}
