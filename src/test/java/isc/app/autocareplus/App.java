package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/** Drives the app the way a surveyor does, from the launcher screen. */
final class App {
	static final File SERVER_FILES = new File("target/stub-data");

	static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.WebServiceURL);
	}

	static void startWebService() throws Exception {
		WebService.start(Uri.parse(url()).getPort(), SERVER_FILES);
	}

	/** Home on a fresh install: with no user row it opens settings, where the row is entered. */
	static AutocareMasterActivity home(String userId, String comp_id) {
		AutocareMasterActivity home = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();
		SettingActivity settings = next(home, SettingActivity.class);
		((EditText) settings.findViewById(R.id.userid)).setText(userId);
		((EditText) settings.findViewById(R.id.editText1)).setText(comp_id);
		((EditText) settings.findViewById(R.id.company_name)).setText("Acme Surveys");
		settings.findViewById(R.id.settingsubmit).performClick();
		return home;
	}

	static ListViewMainActivity list(AutocareMasterActivity home) {
		home.findViewById(R.id.startButton).performClick();
		return next(home, ListViewMainActivity.class);
	}

	/** Starts the activity that the given one asked for last, checking that it is of this type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A pending claim stored as Spot_ID, opened by tapping it in the claim list. */
	static ClaimActivity claim(String comp_id, String Spot_ID) {
		ListViewMainActivity list = list(home("u1", comp_id));
		addClaim(Spot_ID, "0");
		list.updateData();
		ListView view = (ListView) list.findViewById(R.id.listViewSMS);
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		return next(list, ClaimActivity.class);
	}

	/** The text a screen shows in the view with this id. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("mmDB", 0, null);
	}

	static void addClaim(String Spot_ID, String status) {
		db().execSQL("INSERT INTO mm_data VALUES(?,'01/08/2026 10:00','S/1','KA01AB1234','CL-1','City Motors',"
				+ "'Swift','R. Kumar','National Insurance',?)", new Object[] { Spot_ID, status });
	}

	static String status(String Spot_ID) {
		Cursor c = db().rawQuery("SELECT Status FROM mm_data WHERE Spot_ID=?", new String[] { Spot_ID });
		return c.moveToFirst() ? c.getString(0) : null;
	}

	/** Files/iscData/<refId>/ */
	static File claimFolder(String refId) {
		return new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
	}

	/** A claim stored on the web service through the app's own parser; returns its Spot_ID. */
	static String serverClaim(String comp_id, String Veh_No) throws Exception {
		JSONObject answer = new JSONParser().getJSONFromUrl_new(url() + "/jsondata.asmx/new_data", "Oriental Insurance",
				"A. Rao", Veh_No, "CL-9", "Honda City", "Final", "u1", comp_id);
		return answer.getJSONArray("data").getJSONObject(0).getString("Spot_ID");
	}

	/** Runs the main looper until done holds, while background threads work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
