/*
 * Shows one claim record from the local SQLite table mm_data, keyed by the Spot_ID passed in as
 * refId, and lets the user move on to the photo gallery, report, list and settings screens. The
 * refresh path downloads an XML list from the web service on a worker thread, saves it to external
 * storage, then parses it on the UI thread, filling the spinner and inserting any refno not yet
 * stored. Upload marks the shown row with status '1', the value setData_sql shows as Complete and
 * the timer task selects for SyncData. onCreate must set up the buttons and open the database
 * before count_photo and setData_sql run, since both depend on those fields. GPS and network
 * listeners are registered in onCreate and removed in onDestroy.
 */
package isc.app.autocareplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClaimActivity extends Activity {
	static final String KEY_SEGMENT = "Spot_ID";
	Button photoButton;
	Button sigButton;
	Button closeButton;
	Button refreshButton;
	/**
	 * Opened by create_db in onCreate; every query here goes through this handle, and
	 * callAsynchronousTask hands the same handle to SyncData.
	 */
	SQLiteDatabase db;
	/**
	 * userId, comp_id and refId come from the launching intent and are forwarded unchanged to the
	 * screens opened from here.
	 */
	public String userId;
	public String comp_id;
	public String refId;
	Button reportButton;
	Button uploadButton;
	private ProgressDialog progress;
	/**
	 * Passed to requestLocationUpdates: updates come at most every 1000 ms and only after a move
	 * of at least 1 meter.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
	protected LocationManager locationManager;
	protected LocationManager locationManager_net;
	private double longitude = 0;
	private double latitude = 0;
	private LocationManager lm;
	private String provider;
	/**
	 * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
	 */
	private LocationListener gpsListener = new MyLocationListener(), netListener = new MyLocationListener_net();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras are read first because count_photo and setData_sql below both key on refId.
		userId = getIntent().getStringExtra("userId");
		comp_id = getIntent().getStringExtra("comp_id");
		refId = getIntent().getStringExtra("refId");
		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_claim);
		ActionBar bar = getActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		// Repeats the menubutton bitmap horizontally so it spans the full bar width.
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bar.setBackgroundDrawable(bitmapDrawable);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		// The title goes through Html.fromHtml so it renders as bold white text.
		bar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>" + getString(R.string.app_name) + "- Claim Details" + "</strong></font>"));
		progress = new ProgressDialog(this);
		// Must run before setData_sql, which changes the visibility of the button fields assigned
		// here.
		addListenerOnButton();
		// The database has to be open before count_photo and setData_sql query it.
		create_db();
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
				gpsListener);
		// The network provider is used as a fallback only if GPS is off when the screen is
		// created.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager_net = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			locationManager_net.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
					netListener);
		}
		count_photo();
		setData_sql(refId);
	}
	@Override
	protected void onDestroy() {
		// locationManager_net is the same service, so this stops both kinds of update.
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(netListener);
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_claim, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes with a custom animation, settings replaces this screen, and exit ends the
		// whole process through System.exit(0).
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			break;
		case R.id.menu_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_exit:
			finish();
			System.exit(0);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	public void onProviderEnabled(String provider)
	{
		Log.w("", "PROVIDOR " + provider + " ENABLED!");
	}
	public void onProviderDisabled(String provider)
	{
		Log.w("", "PROVIDOR " + provider + " DISABLED!");
	}
	public void onLocationChanged(Location newlocation)
	{
		// Stores the latest fix in the latitude and longitude fields.
		longitude = newlocation.getLongitude();
		latitude = newlocation.getLatitude();
		Log.d("", "lat: " + latitude + " longi: " + longitude);
	}
	/**
	 * Takes the last known fix from GPS if it is enabled, otherwise from the network provider, and
	 * reverse-geocodes it through getAddress. Returns "" when there is no fix or anything throws,
	 * and shows toasts along the way.
	 */
	protected String showCurrentLocation()
	{
		String cLocation = "";
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			provider = lm.getBestProvider(criteria, false);
			Location location = null;
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Toast.makeText(this, "GPS_PROVIDER", Toast.LENGTH_LONG).show();
			}
			else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				location = locationManager_net.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Toast.makeText(this, "NETWORK_PROVIDER", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, "Enable location settings", Toast.LENGTH_LONG).show();
			}
			if (location != null) {
				String Text = String.format
						("Current Location \n Longitude: %1$s \n Latitude: %2$s", location.getLongitude(), location.getLatitude());
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				cLocation = getAddress(lat, lng);
				Toast.makeText(this, Text,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage() + " error", Toast.LENGTH_LONG).show();
		}
		// Still "" unless a fix was found and geocoded.
		return cLocation;

	}
	/**
	 * Returns the sub-locality of the first geocoder result. An IOException leaves the
	 * single-space default, and getSubLocality can itself return null. An empty result list makes
	 * get(0) throw, which the caller's catch reports as a toast.
	 */
	public String getAddress(double lat, double lng) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		String add = " ";
		try {
			Address obj = geocoder.getFromLocation(lat, lng, 1).get(0);
			add = obj.getSubLocality();
		} catch (IOException e) {
		}
		return add;
	}
	/**
	 * Wires every button and the spinner; the click handlers read the text views at click time, so
	 * they see whatever setData_sql last displayed.
	 */
	public void addListenerOnButton()
	{
		photoButton = (Button) findViewById(R.id.photobutton);
		photoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				Intent Galleryintent = new Intent(ClaimActivity.this, AndroidCustomGalleryActivity.class);
				TextView t1 = (TextView) findViewById(R.id.Spot_ID);
				// The extra is the Spot_ID currently on screen, a CharSequence, not the refId
				// field.
				Galleryintent.putExtra("refId", t1.getText());
				Galleryintent.putExtra("userId", userId);
				Galleryintent.putExtra("comp_id", comp_id);
				startActivity(Galleryintent);
			}
		});
		reportButton = (Button) findViewById(R.id.reportbutton);
		// Starts hidden; the spinner listener and setData_sql also keep it INVISIBLE.
		reportButton.setVisibility(View.INVISIBLE);
		
		reportButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			
				// The location is resolved on the UI thread before the intent is built, then
				// passed on as "mylocation".
				String mylocation = showCurrentLocation();
				
				TextView t = (TextView) findViewById(R.id.textView8);
				refId.substring(5, 6);
				Intent Reportintent = new Intent(ClaimActivity.this, ReportActivity.class);
				TextView t1 = (TextView) findViewById(R.id.Spot_ID);
				Reportintent.putExtra("refId", t1.getText());
				TextView t2 = (TextView) findViewById(R.id.Veh_No);
				Reportintent.putExtra("regNo", t2.getText());
				Reportintent.putExtra("repformat", "104");
				Reportintent.putExtra("userId", userId);
				Reportintent.putExtra("mylocation", mylocation);
				
				startActivity(Reportintent);
			}
		});
		refreshButton = (Button) findViewById(R.id.refresh);
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// When online, postData downloads and then calls readxml itself; when offline,
				// readxml reparses the file saved by the last download.
				if (isInternetOn()) {
					postData();

				} else {
					readxml("Drop");
				}
			}

		});
		// ------upload to server------
		uploadButton = (Button) findViewById(R.id.Uploadbutton);

		uploadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Refreshes the pcount column for refId from the photo folder before the status
				// change.
				count_photo();
				
				String pcount = "0";
				if(pcount.equals("-"))
					pcount = "0";
				int photo_count = Integer.parseInt(pcount);
				if (photo_count >= 0) 
				{
					TextView t9 = (TextView) findViewById(R.id.Spot_ID);

					// Looks up the row for the Spot_ID on screen; only an existing row is moved to
					// status '1', which setData_sql shows as Complete and the timer task picks up
					// for SyncData.
					Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?", new String[] { t9.getText().toString() });
					if (c.moveToFirst()) {
						db.execSQL("UPDATE mm_data SET status='1' WHERE Spot_ID=?", new Object[] { t9.getText().toString() });
						TextView t1 = (TextView) findViewById(R.id.status);
						String stat = t1.getText().toString();
						// Only a Pending label is changed; Complete or Complete/Uploaded stay as
						// they are.
						if (stat.equals("Pending")) {
							stat = "Complete";
							uploadButton.setVisibility(View.VISIBLE);
						}
						t1.setText(stat);
					}
					c.close();
				} else {
					Toast.makeText(arg0.getContext(), "Minimum Photo Count Should be 9! Current Photo count is " + pcount, Toast.LENGTH_LONG).show();
				}
			}
		});
		// ------Cancel------
		closeButton = (Button) findViewById(R.id.Closebutton);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent ListViewMain = new Intent(ClaimActivity.this, ListViewMainActivity.class);
				ListViewMain.putExtra("userId", userId);
				ListViewMain.putExtra("refId", refId);
				ListViewMain.putExtra("comp_id", comp_id);
				startActivity(ListViewMain);
				// finish removes this screen from the back stack, so Back from the list does not
				// return here.
				finish();
			}
		});
		Spinner sp1 = (Spinner) findViewById(R.id.spinner1);
		sp1.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				// Position 0 is the "Select" placeholder that readxml puts first, so only a real
				// reference shows the photo button.
				if (position > 0) {
					photoButton.setVisibility(View.VISIBLE);
					reportButton.setVisibility(View.INVISIBLE);
				} else {
					reportButton.setVisibility(View.INVISIBLE);
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		// Returning true consumes every touch, so a view using this listener ignores taps.
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};
	private static View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes only the D-pad center key; returning false lets every other key reach the
			// view.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Shows an indeterminate progress dialog, downloads on a new thread because Android forbids
	 * network I/O on the main thread, then posts back to the UI thread to parse the result and
	 * dismiss the dialog.
	 */
	public void postData() {
		progress.setMessage("Downloading.....) ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		new Thread(new Runnable() {
			public void run() {
				String ecap_path = URLEncoder.encode(comp_id);
				// Only comp_id is URL-encoded; userId goes into the query string as it is.
				String urlString = getString(R.string.WebServiceURL) + "/report_data.aspx?userid=" + userId + "&cam_path=" + ecap_path;
				try {
					URL url = new URL(urlString);

					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("User-Agent", "");
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);

					urlConnection.connect();

					int statusCode = urlConnection.getResponseCode();
					// Only an HTTP 200 writes the file; any other status or an IOException keeps
					// the previous file, and readxml below still parses that one.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null)
							sb.append(line + "\n");
						String sResponse = sb.toString();
						// This is the same external path that readxml reads.
						String extStorageDirectory = Environment.getExternalStorageDirectory() + "/data/";
						File file = new File(extStorageDirectory);
						File del_file = getBaseContext().getFileStreamPath("report_data.xml");
						if (del_file.exists()) {
							del_file.delete();
						}
						file.mkdirs();
						File outputFile = new File(file, "report_data.xml");

						// FileOutputStream truncates an existing report_data.xml, so the saved
						// copy is always replaced whole.
						FileOutputStream fos = new FileOutputStream(outputFile);
						fos.write(sResponse.getBytes());
						fos.close();
					}
				} catch (IOException e) {
				}
				// Runs whether or not the download succeeded, so the dialog is always dismissed.
				runOnUiThread(new Runnable() {
					public void run() {

						readxml("Drop");
						progress.dismiss();
					}
				});
			}
		}).start();

	}
	/**
	 * Parses every refno element of the saved file. Each one adds a spinner entry and is passed to
	 * insert_data. Any failure, such as a missing file or bad XML, ends in a toast before
	 * setAdapter, so the spinner keeps its old items.
	 */
	public void readxml(String readtype) {

		try {
			String fname = Environment.getExternalStorageDirectory() + "/data/report_data.xml";
			File xmlFile = new File(fname);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// keep DTDs and external entities in the downloaded file from being resolved
			try {
				docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc;
			doc = docBuilder.parse(xmlFile);
			Element root = doc.getDocumentElement();
			NodeList items = root.getElementsByTagName("refno");

			Spinner sp1 = (Spinner) findViewById(R.id.spinner1);
			List<String> list = new ArrayList<String>();
			// Placeholder at position 0, which the spinner listener treats as no selection.
			list.add("Select");
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				Element element = (Element) items.item(i);

				String attvalue = element.getAttribute("no");
				String refNo = element.getAttribute("no");
				
				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++) {
					Node property = properties.item(j);
					String name = property.getNodeName();
					// For example, no="R1" with reg_no text AB12 gives "R1 (AB12)", an empty
					// reg_no gives "R1 ( )", and no reg_no child leaves just "R1".
					if (name.equalsIgnoreCase("reg_no"))
					{
						if (property.hasChildNodes()) {
							String ret_txt = property.getFirstChild().getNodeValue();
							attvalue = attvalue + " (" + ret_txt + ")";
						} else {
							attvalue = attvalue + " ( )";
						}
					}
				}
				// Gets the bare attribute value, not the decorated spinner label.
				insert_data(item, refNo);
				list.add(attvalue);
			}
			
			ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);

			adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			sp1.setAdapter(adp1);

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Collects eight child element texts, matched by case-insensitive name, and inserts a row only
	 * if refNo is not stored yet. A missing child leaves its field as "". A child that is present
	 * but empty has no first child, so the call throws, the catch shows a toast, and no row is
	 * inserted for that refno.
	 */
	public void insert_data(Node item, String refNo) {
		try {
			String bankname="";
			String regno="";
			String dsa="";
			String contno="";
			String address="";
			String make="";
			String applicont="";
			String rtype="";
			NodeList properties = item.getChildNodes();
			for (int j = 0; j < properties.getLength(); j++) {
				Node property = properties.item(j);
				String name = property.getNodeName();
				if (name.equalsIgnoreCase("bank_name"))
					bankname = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("reg_no"))
					regno=property.getFirstChild().getNodeValue();
				if(name.equalsIgnoreCase("dsa"))
					dsa = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("cont_no"))
					contno = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("address"))
					address = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("make"))
					make = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("applicont"))
					applicont = property.getFirstChild().getNodeValue();
				if (name.equalsIgnoreCase("rtype"))
					rtype = property.getFirstChild().getNodeValue();
			}
			Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?", new String[] { refNo });
			// Rows already present are left alone, so the local status and pcount survive a
			// refresh.
			if (!c.moveToFirst()) {
				// Values bind by position: Spot_ID first, then the eight fields, then status fixed
				// at '0' (shown as Pending), so this list must follow the column order of mm_data.
				db.execSQL("INSERT INTO mm_data VALUES(?,?,?,?,?,?,?,?,?,'0');",
						new Object[] { refNo, bankname, regno, dsa, contno, address, make, applicont, rtype });
			}
			c.close();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Loads the row for SpotNo and fills the detail views by column name. Status "0" becomes
	 * Pending and "1" Complete, both with upload visible; "2" becomes Complete/Uploaded with
	 * upload hidden. Any other value is shown as it is and upload visibility is left unchanged. A
	 * missing row gives a toast and blank fields.
	 */
	public void setData_sql(String SpotNo)
	{
		String selQuery = "SELECT * FROM mm_data WHERE Spot_ID=?";
		// String.valueOf turns a null SpotNo into the text "null", which is then matched as an
		// ordinary key.
		Cursor cursor = db.rawQuery(selQuery, new String[] { String.valueOf(SpotNo) });
		if (cursor.moveToFirst()) {
			String status = cursor.getString(cursor.getColumnIndex("Status"));
			String Spot_ID = cursor.getString(cursor.getColumnIndex("Spot_ID"));
			TextView vSpot_ID = (TextView) findViewById(R.id.Spot_ID);
			vSpot_ID.setText(Spot_ID);
			String Spot_Date = cursor.getString(cursor.getColumnIndex("Spot_date"));
			TextView vSpot_Date = (TextView) findViewById(R.id.Spot_Date);
			vSpot_Date.setText(Spot_Date);
			String Survey_No = cursor.getString(cursor.getColumnIndex("Survey_No"));
			TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
			vSurvey_No.setText(Survey_No);
			String Veh_No = cursor.getString(cursor.getColumnIndex("Veh_No"));
			TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
			vVeh_No.setText(Veh_No);
			String Claim_No = cursor.getString(cursor.getColumnIndex("Claim_No"));
			TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
			vClaim_No.setText(Claim_No);
			String repairer_name = cursor.getString(cursor.getColumnIndex("repairer_name"));
			TextView vrepairer_name = (TextView) findViewById(R.id.repairer_name);
			vrepairer_name.setText(repairer_name);
			String Make_model = cursor.getString(cursor.getColumnIndex("Make_model"));
			TextView vMake_model = (TextView) findViewById(R.id.Make_model);
			vMake_model.setText(Make_model);
			String Insured = cursor.getString(cursor.getColumnIndex("Insured"));
			TextView vInsured = (TextView) findViewById(R.id.Insured);
			vInsured.setText(Insured);
			String Insurers = cursor.getString(cursor.getColumnIndex("Insurers"));
			TextView vInsurers = (TextView) findViewById(R.id.Insurers);
			vInsurers.setText(Insurers);

			TextView txtstatus = (TextView) findViewById(R.id.status);
			photoButton.setVisibility(View.VISIBLE);
			reportButton.setVisibility(View.INVISIBLE);

			if (status.equals("0")) {
				status = "Pending";
				uploadButton.setVisibility(View.VISIBLE);
			} else if (status.equals("1")) {
				status = "Complete";
				uploadButton.setVisibility(View.VISIBLE);
			}
			if (status.equals("2")) {
				status = "Complete/Uploaded";
				uploadButton.setVisibility(View.INVISIBLE);
			}
			txtstatus.setText(status);

		} else {
			Toast.makeText(getBaseContext(), "Ref. No. Not Found", Toast.LENGTH_SHORT).show();
			setDataBlank();
		}
		cursor.close();
	}
	/**
	 * Clears the detail fields and the status label; the Spot_ID view keeps its previous text.
	 */
	public void setDataBlank() {
		String Spot_Date = "";
		TextView vSpot_Date = (TextView) findViewById(R.id.Spot_Date);
		vSpot_Date.setText(Spot_Date);
		String Survey_No = "";
		TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
		vSurvey_No.setText(Survey_No);
		String Veh_No = "";
		TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
		vVeh_No.setText(Veh_No);
		String Claim_No = "";
		TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
		vClaim_No.setText(Claim_No);
		String repairer_name = "";
		TextView vrepairer_name = (TextView) findViewById(R.id.repairer_name);
		vrepairer_name.setText(repairer_name);
		String Make_model = "";
		TextView vMake_model = (TextView) findViewById(R.id.Make_model);
		vMake_model.setText(Make_model);

		String Insured = "";
		TextView vInsured = (TextView) findViewById(R.id.Insured);
		vInsured.setText(Insured);
		String Insurers = "";
		TextView vInsurers = (TextView) findViewById(R.id.Insurers);
		vInsurers.setText(Insurers);
		TextView txtstatus = (TextView) findViewById(R.id.status);
		txtstatus.setText(Insurers);
	}
	public void create_db() {
		// Opens or creates the app-private database "mmDB"; the queries in this class expect table
		// mm_data to exist in it.
		db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);

	}
	/**
	 * Each timer tick runs on the Timer's own thread but posts its work through a Handler bound to
	 * the calling thread's Looper, so the database and SyncData calls run there. An upload is
	 * attempted only when at least one row has status 1 and a network is connected, and any
	 * exception is dropped silently.
	 */
	public void callAsynchronousTask() {
		final Handler handler = new Handler();
		Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE status=1", null);
							if (c.moveToFirst()) {
								if (isInternetOn()) {
									SyncData syncdata = new SyncData();
									syncdata.webserviceurl = getString(R.string.WebServiceURL);
									syncdata.db = db;
									syncdata.doUpload();
								}
							}
						} catch (Exception e) {

						}
					}
				});
			}
		};
		// Delay 0 runs the first check at once, then again every 50000 ms.
		timer.schedule(doAsynchronousTask, 0, 50000); // execute every 50 seconds
	}
	public final boolean isInternetOn() {
		boolean status = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, and it counts as offline just as a disconnected
		// one does.
		NetworkInfo netInfo = connec.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			// Shows a toast on every call, including each timer tick that reaches this check.
			Toast.makeText(this, " Connected ", Toast.LENGTH_LONG).show();
			status = true;
		} else {
			Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
			status = false;
		}
		return status;
	}
	/**
	 * Counts every entry in the external iscData/<refId> folder, subfolders included, and writes
	 * the count to pcount as text. For example, 3 entries store '3'. If the folder is absent
	 * nothing is written, and a null listFiles result throws into the catch.
	 */
	public void count_photo() {
		try {
			String path = Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/";
			File directory = new File(path);
			if (directory.exists()) {
				File[] files = directory.listFiles();

				int i = 0;
				for (File file : files) {
					i = i + 1;
				}
				db.execSQL("UPDATE mm_data SET pcount=? WHERE Spot_ID=?", new Object[] { String.valueOf(i), String.valueOf(refId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles GPS updates registered in onCreate. The fix is only formatted into a local string;
	 * the one visible effect is a toast when the user turns GPS on.
	 */
	private class MyLocationListener implements LocationListener
	{
		public void onLocationChanged(Location location)
		{
			String message = String.format("New Location \n Longitude: %1$s \n Latitude: %2$s", location.getLongitude(), location.getLatitude());
		}
		public void onStatusChanged(String s, int i, Bundle b) {
		}
		public void onProviderDisabled(String s) {
		}
		public void onProviderEnabled(String s) {
			Toast.makeText(ClaimActivity.this, "Provider enabled by the user. GPS turned on", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Handles network-provider updates, registered only when GPS was off at onCreate. Its one
	 * visible effect is a toast when the network provider is turned on.
	 */
	private class MyLocationListener_net implements LocationListener
	{
		public void onLocationChanged(Location location)
		{
			String message = String.format("New Location \n Longitude: %1$s \n Latitude: %2$s", location.getLongitude(), location.getLatitude());
		}
		public void onStatusChanged(String s, int i, Bundle b) {
		}
		public void onProviderDisabled(String s) {
		}
		public void onProviderEnabled(String s) {

			Toast.makeText(ClaimActivity.this, "Provider enabled by the user. Network turned on", Toast.LENGTH_LONG).show();
		}
	}
}
