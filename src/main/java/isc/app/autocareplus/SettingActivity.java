/*
 * Shows and replaces the single user row in mm_user. onCreate fills the three fields from the
 * first row, if there is one. Submit deletes every row, inserts the values as entered, empty
 * strings included, and closes the screen, so afterward the table holds exactly one row.
 */
package isc.app.autocareplus;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Edits the one mm_user row (created by AutocareMasterActivity.usetelno) that the other screens
 * read their user id and company from.
 */
public class SettingActivity extends Activity {
	SQLiteDatabase db;
	EditText userId, comp_id, companyName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		userId = (EditText) findViewById(R.id.userid);
		comp_id = (EditText) findViewById(R.id.editText1);
		companyName = (EditText) findViewById(R.id.company_name);

		db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT * FROM mm_user", null);
		// On an empty table the fields stay blank; only the first row is ever read.
		if (c.moveToFirst()) {
			userId.setText(c.getString(c.getColumnIndex("userId")));
			comp_id.setText(c.getString(c.getColumnIndex("comp_id")));
			companyName.setText(c.getString(c.getColumnIndex("companyName")));
		}
		c.close();

		Button submitButton = (Button) findViewById(R.id.settingsubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deleting before inserting is what keeps the count at one, as
				// settingsSavedAreShownAndPassedOnByStart checks.
				db.execSQL("DELETE FROM mm_user");
				db.execSQL("INSERT INTO mm_user(userId, comp_id, companyName) VALUES(?,?,?)",
						new Object[] { userId.getText().toString(), comp_id.getText().toString(),
								companyName.getText().toString() });
				finish();
			}
		});
	}
}
