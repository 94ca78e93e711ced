/*
 * Replaces the insurer table with the insName elements of an XML file on external storage whenever
 * the button is pressed. The database is opened once in onCreate and reused by the click handler.
 * Any failure is shown as a toast. The table is cleared only after the file parses, so a missing
 * or unreadable file leaves the old rows in place.
 */
package isc.app.autocareplus;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;

/**
 * Loads the insurer names of data/master.xml on external storage into mm_insurer, which the new
 * claim screen suggests from.
 */
public class SetMaster extends Activity {
	SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_master);
		db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);
		Button getButton = (Button) findViewById(R.id.getdata);
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					File file = new File(Environment.getExternalStorageDirectory() + "/data/master.xml");
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					// With DOCTYPE declarations disallowed, a file that contains one fails to
					// parse and its error shows up in the toast.
					try {
						// Parsers without this feature throw; parsing then goes on with their defaults.
						docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
					}
					NodeList names = docFactory.newDocumentBuilder().parse(file).getElementsByTagName("insName");
					// Clearing first makes each load a full replacement: pressing the button twice
					// still leaves one row per name, which NewCallTest checks through the "4
					// insurers loaded" toast.
					db.execSQL("DELETE FROM mm_insurer");
					for (int i = 0; i < names.getLength(); i++)
						db.execSQL("INSERT INTO mm_insurer(insName) VALUES(?)",
								new Object[] { names.item(i).getTextContent().trim() });
					Toast.makeText(getBaseContext(), names.getLength() + " insurers loaded", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
