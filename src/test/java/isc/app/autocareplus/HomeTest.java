/*
 * Robolectric tests of the launcher screen: first-run copying of the data templates, the demand
 * for a user row, and how saved settings reach both the screen and the Start intent. No web
 * service is needed here. Each test starts from an empty database and storage.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeCopiesTemplatesAndShowsTheUser() {
		// App.home stores a user row through settings; a second home screen is then built to see
		// how it looks with the row already present.
		App.home("u1", "c1");
		AutocareMasterActivity home = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();

		// All three template files must exist on external storage and be non-empty.
		for (String name : new String[] { "report_data.xml", "report_master.xml", "master.xml" })
			assertTrue(name, new File(Environment.getExternalStorageDirectory(), "data/" + name).length() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "iscData").isDirectory());
		assertEquals("u1", App.text(home, R.id.userid));
		// The company name is shown with the "Registered to " prefix.
		assertEquals("Registered to Acme Surveys", App.text(home, R.id.company_name));
	}

	@Test
	public void withoutAUserRowHomeAsksForOne() {
		// A fresh database has no user row.
		AutocareMasterActivity home = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();

		assertEquals("Invalid User Details", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// While the row is missing, Start also leads to settings, and nothing else is queued after
		// it.
		home.findViewById(R.id.startButton).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void settingsSavedAreShownAndPassedOnByStart() {
		AutocareMasterActivity home = App.home("u1", "c1");
		// Tapping the user id opens settings filled with the stored values.
		home.findViewById(R.id.userid).performClick();
		SettingActivity settings = App.next(home, SettingActivity.class);
		assertEquals("c1", ((EditText) settings.findViewById(R.id.editText1)).getText().toString());
		((EditText) settings.findViewById(R.id.userid)).setText("u2");
		((EditText) settings.findViewById(R.id.editText1)).setText("c2");
		((EditText) settings.findViewById(R.id.company_name)).setText("Beta Motors");
		settings.findViewById(R.id.settingsubmit).performClick();
		// Submit closes settings.
		assertTrue(settings.isFinishing());

		home.findViewById(R.id.startButton).performClick();
		// Start passes the new userId and comp_id as intent extras.
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(ListViewMainActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("u2", start.getStringExtra("userId"));
		assertEquals("c2", start.getStringExtra("comp_id"));
		assertEquals("Registered to Beta Motors", App.text(home, R.id.company_name));
		// Saving replaced the row rather than adding a second one.
		assertEquals(1, App.db().rawQuery("SELECT * FROM mm_user", null).getCount());
	}
}
