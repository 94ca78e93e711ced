/*
 * Lets the user create or edit a vehicle claim survey, backed by a local SQLite database named
 * mmDB and a remote web service. onCreate reads the refId, userId and comp_id extras, opens the
 * database, fills the survey-type and insurer pickers, then either loads an existing mm_data row
 * or proposes the next Spot_ID. The submit button copies the form text into member fields and
 * starts JSONParse, whose background step sends those fields to the service. onPostExecute takes
 * the returned Spot_ID and Survey_No, saves the form locally through insert_data and returns to
 * ListViewMainActivity. Every query method uses the db handle opened in onCreate, so none of them
 * can run before it.
 */
package isc.app.autocareplus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCallActivity extends Activity {
	
	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;
	/**
	 * Fixed choices for the survey-type dropdown, bound by fill_dropdown in onCreate.
	 */
	String[] survey_type = { "Final","Spot"};

	/**
	 * Keys read from the web service reply: TAG_DATA names the array, and each element carries
	 * TAG_ID and TAG_SURVEY_NO.
	 */
	private static final String TAG_DATA = "data";
	private static final String TAG_ID = "Spot_ID";
	private static final String TAG_SURVEY_NO = "Survey_No";

	private String regNo;
	private String patientname;
	private String age;
	private String gender;
	private String address;
	private String mobileno;
	private String email;
	private String fees;

    private String totalamt;
    private String repformat;
    private String refdoc;
    private String Veh_No;
    private String Claim_No;
    private String Make_model;
	private String Insurers;
	private String Insured;
    private String survey_status;
    private String refId;
    private String userId;
    private String veh_no;
    private String company_code;
    private String labno;

	String[] lgender = { "Male", "Female"};

	private ProgressDialog progress;
	SQLiteDatabase db;
	Cursor cursor;
	static Context context;
	String urlString;
	private String mylocation;
	String Head_data="";
	private String testname;
	TextView  pmobileno,name1,age1,address1,email1,gender1,uid;
	private static final String BOUNDRY = " ";
	private static final String LINE_START = "--";
	private static final String LINE_END = "\r\n";
	String[] lmode = { "Cash", "Card", "NEFT"};
	private String paymode;
	private String billamt;
	private String discountamt;
	private String paidamt;
	private String jobno;
	String SystemId="";
	Button Btngetdata;
	Button closeButton;
	Button printButton;
	Button sigButton;
    String onlineId="";
    String docHdId="";
    ListView selectedTestviwe;
    private String comp_id;
    SelectedTestAdopter vselectedTest;
    /**
     * Holds the "data" array from the latest web service reply, set in JSONParse.onPostExecute.
     */
    JSONArray Claim_data = null;
    JSONArray patientData=null;
    private Rect r = new Rect();
    /** Called when the activity is first created. */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_newcall);
        ActionBar bar = getActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bmp);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        bar.setBackgroundDrawable(bitmapDrawable);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"- New Claim</strong></font>"));

        refId=getIntent().getStringExtra("refId");
        userId=getIntent().getStringExtra("userId");
        comp_id=getIntent().getStringExtra("comp_id");
        
        TextView t9=(TextView) findViewById(R.id.Spot_ID);
        // The pattern gives day/month/year with a 24-hour time, the same format insert_data stores
        // as Spot_date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String currentDateandTime = sdf.format(new Date());
        TextView vspot_date=(TextView) findViewById(R.id.Spot_Date);
        vspot_date.setText(currentDateandTime);
        
        context=this;
        progress = new ProgressDialog(this);
        
        t9.setText(refId);
        
		// Every query method in this class relies on the handle opened here, so all of them must
		// be called after this line.
		db = this.openOrCreateDatabase("mmDB",Context.MODE_PRIVATE, null);
		
		fill_dropdown(survey_type,"survey_type");
		fill_data("SELECT * FROM mm_insurer ORDER BY insName;","insName","Insurers");
		// A refId of "0" marks a new claim; any other value is looked up as an existing Spot_ID.
		if (!refId.equals("0"))
			show_data(refId);
		else
		{
			// Only shows a proposed Spot_ID; the id actually stored comes back from the server in
			// JSONParse.onPostExecute.
			gen_ref_no();
		}
		
        addListenerOnButton();
    }
    
    public void addListenerOnButton() {
    	
    	final  Button submitButton = (Button) findViewById(R.id.submit);
    	// Copies the form text into member fields on the UI thread, because doInBackground reads
    	// those fields on a worker thread and must not touch views.
    	submitButton.setOnClickListener(new View.OnClickListener() {
 
 			@Override
 			public void onClick(View view) {
                TextView vInsurers=(TextView) findViewById(R.id.Insurers);
                Insurers=vInsurers.getText().toString();
                TextView vInsured=(TextView) findViewById(R.id.Insured);
                Insured=vInsured.getText().toString();
                TextView vVeh_No=(TextView) findViewById(R.id.Veh_No);
                Veh_No=vVeh_No.getText().toString();
                TextView vClaim_No=(TextView) findViewById(R.id.Claim_No);
                Claim_No=vClaim_No.getText().toString();
                TextView vsurvey_type=(TextView) findViewById(R.id.survey_type);
                survey_status=vsurvey_type.getText().toString();
                TextView vMake_model=(TextView) findViewById(R.id.Make_model);
                Make_model=vMake_model.getText().toString();

    			// When offline, isInternetOn has already shown a toast and nothing is sent.
    			if (isInternetOn()) {
    				new JSONParse().execute();
    			}
    		}
    	});
		
    	// Returns to the list screen with the same three extras; finish() removes this screen so
    	// Back does not reopen it.
    	closeButton=(Button)findViewById(R.id.close);
    	closeButton.setOnClickListener(new View.OnClickListener() {
 
 			@Override
 			public void onClick(View view) {
   				Intent ListViewMain = new Intent(NewCallActivity.this,ListViewMainActivity.class);
 				ListViewMain.putExtra("userId", userId);
 				ListViewMain.putExtra("refId", refId);
 				ListViewMain.putExtra("comp_id", comp_id);
 				startActivity(ListViewMain);
 				finish();
 			}
 
 		});

    	printButton=(Button)findViewById(R.id.print);
    	// The print button is hidden, and its listener only closes the screen.
    	printButton.setVisibility(View.INVISIBLE);
    	printButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			finish();
    		}
    	});
    }
    /**
     * Returns false, after showing a toast, when there is no active network or it is not
     * connected; otherwise returns true.
     */
    public final boolean isInternetOn() {
	     boolean connected = true;
	         ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo netInfo = connec.getActiveNetworkInfo();
	         if( netInfo == null || !netInfo.isConnected()){ 
	        	 Toast.makeText( this,	" Not Connected ",	Toast.LENGTH_LONG).show();
	        	 connected = false;
	         } 
	         return connected;
	}
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_setting, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar up arrow closes the screen with a custom exit animation.
        case android.R.id.home:
            finish();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    } 
/**
 * Called after a successful submit with the ids the server returned; it shows them in the form and
 * then saves the current field text into mm_data, keyed by Spot_ID. The local variables shadow the
 * member fields of the same names, so the values come from the views at this moment.
 */
public void insert_data(String Spot_ID,String Survey_No)
{
    TextView vSpot_ID=(TextView) findViewById(R.id.Spot_ID);
    vSpot_ID.setText(Spot_ID);
    TextView vSurvey_No=(TextView) findViewById(R.id.Survey_No);
    vSurvey_No.setText(Survey_No);
    TextView vInsurers=(TextView) findViewById(R.id.Insurers);
    String Insurers=vInsurers.getText().toString();
    TextView vInsured=(TextView) findViewById(R.id.Insured);
    String Insured=vInsured.getText().toString();
    TextView vVeh_No=(TextView) findViewById(R.id.Veh_No);
    String Veh_No=vVeh_No.getText().toString();
    TextView vClaim_No=(TextView) findViewById(R.id.Claim_No);
    String Claim_No=vClaim_No.getText().toString();
    TextView vsurvey_type=(TextView) findViewById(R.id.survey_type);
    String survey_type=vsurvey_type.getText().toString();
    TextView vMake_model=(TextView) findViewById(R.id.Make_model);
    String Make_model=vMake_model.getText().toString();
 
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    String currentDateandTime = sdf.format(new Date());

	try
	{	   
        String sqls="SELECT * FROM mm_data where Spot_ID=?;";
    	// Whether a row with this Spot_ID already exists decides between update and insert.
    	Cursor cursor = db.rawQuery(sqls, new String[] { Spot_ID });
        	         if (cursor.moveToFirst())
        	         {
        	        	 // The update path writes only Insurers, Insured, Veh_No, Claim_No, Make_model
        	        	 // and the survey type, which the insert below stores in repairer_name.
        	        	 // Spot_date and Survey_No keep their inserted values.
        	        	 String query="Update mm_data set Insurers= ?,Insured=?,"+
        	        			"Veh_No=?,Claim_No=?,repairer_name=?,Make_model=? where Spot_ID=?;";
      			       db.execSQL(query, new Object[] { Insurers, Insured, Veh_No, Claim_No, survey_type, Make_model, Spot_ID });
        	         }
        	         else
        	         {
        	        	 // The VALUES list is positional, so it must match the column order of
        	        	 // mm_data; the tenth value is the literal '0'.
        	        	 String query="INSERT INTO mm_data VALUES(?,?,?,?,?,"+
         			    		"?,?,?,?,'0');";
      			       db.execSQL(query, new Object[] { Spot_ID, currentDateandTime, Survey_No, Veh_No, Claim_No,
      			    		   survey_type, Make_model, Insured, Insurers });
        	         }
        	         cursor.close();
	}
	catch(Exception ex)
	{
		// Any SQL failure is shown as a toast and is not rethrown, so the caller still goes on to
		// the list screen.
		Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
	}
}
/**
 * Fills the form from the mm_data row whose Spot_ID equals refId; if no row matches, it shows
 * "Ref. No. Not Found" and leaves the fields as they were.
 */
public void show_data(String refId)
{
	   String sqls="SELECT * FROM mm_data WHERE Spot_ID=?";
	   Cursor cursor = db.rawQuery(sqls, new String[] { refId });

	   if (cursor.moveToFirst())
	   {
	   		String Status = cursor.getString(cursor.getColumnIndex("Status"));
	   		
			 String Spot_ID = cursor.getString(cursor.getColumnIndex("Spot_ID"));
			 TextView vSpot_ID=(TextView) findViewById(R.id.Spot_ID);
			 vSpot_ID.setText(Spot_ID);
			 
			 String lSpot_Date = cursor.getString(cursor.getColumnIndex("Spot_date"));
			 TextView vSpot_Date=(TextView) findViewById(R.id.Spot_Date);
			 vSpot_Date.setText(lSpot_Date);
			
			 String Survey_No = cursor.getString(cursor.getColumnIndex("Survey_No"));
			 TextView vSurvey_No=(TextView) findViewById(R.id.Survey_No);
			 vSurvey_No.setText(Survey_No);
			
			 String Veh_No = cursor.getString(cursor.getColumnIndex("Veh_No"));
			 TextView vVeh_No=(TextView) findViewById(R.id.Veh_No);
			 vVeh_No.setText(Veh_No);
			
			 String Claim_No = cursor.getString(cursor.getColumnIndex("Claim_No"));
			 TextView vClaim_No=(TextView) findViewById(R.id.Claim_No);
			 vClaim_No.setText(Claim_No);

              // repairer_name is the column where insert_data stores the survey type.
              String repairer_name = cursor.getString(cursor.getColumnIndex("repairer_name"));
             TextView vrepairer_name=(TextView) findViewById(R.id.repairer_name);
             vrepairer_name.setText(repairer_name);

			 String Make_model = cursor.getString(cursor.getColumnIndex("Make_model"));
			 TextView vMake_model=(TextView) findViewById(R.id.Make_model);
			 vMake_model.setText(Make_model);
			
			 String Insured = cursor.getString(cursor.getColumnIndex("Insured"));
			 TextView vInsured=(TextView) findViewById(R.id.Insured);
			 vInsured.setText(Insured);

            String Insurers = cursor.getString(cursor.getColumnIndex("Insurers"));
            TextView vInsurers=(TextView) findViewById(R.id.Insurers);
            vInsurers.setText(Insurers);

	   }
	   else
	   {
		   Toast.makeText(getBaseContext(), "Ref. No. Not Found", Toast.LENGTH_SHORT).show();
	   }
	   cursor.close();
}

/**
 * Takes the first row of mm_data sorted by Spot_ID descending and adds one: if the top row's
 * Spot_ID is "41", the field shows 42. An empty table gives 1.
 */
private void gen_ref_no()
{
		   int i_ref_no=1;
		   String sqls="SELECT * FROM mm_data ORDER BY Spot_ID DESC;";
	   Cursor cursor = db.rawQuery(sqls, null);
	   if (cursor.moveToFirst())
	   {
		 String ref_no = cursor.getString(cursor.getColumnIndex("Spot_ID"));
		 i_ref_no=Integer.parseInt(ref_no)+1;
	   }
	   cursor.close();
	   	TextView vSpot_ID=(TextView) findViewById(R.id.Spot_ID);
		vSpot_ID.setText(String.valueOf(i_ref_no));
}

/**
 * Builds an autocomplete list that starts with the placeholder "Select", followed by one entry per
 * row of field_name. For example, two rows in mm_insurer give three entries. Only the fill_type
 * "Insurers" has a target view here.
 */
private void fill_data(String sql,String field_name,String fill_type)
{
	List<String> list = new ArrayList<String>();
	list.add("Select");

	Cursor cursor = db.rawQuery(sql, null);
	if (cursor.moveToFirst()) {
		do {
			list.add(cursor.getString(cursor.getColumnIndex(field_name)));
		} while (cursor.moveToNext());
	}
	cursor.close();
	
	ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,R.layout.autocompdropdown, list);
	AutoCompleteTextView text1 = null;

	if(fill_type.equals("Insurers"))
	{
		text1 = (AutoCompleteTextView) findViewById(R.id.Insurers);
	}

	text1.setAdapter(adp1);
}

/**
 * Binds a fixed string array to an autocomplete view; only the fill_type "survey_type" has a
 * target here.
 */
private void fill_dropdown(String[] starray,String fill_type)
{
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,starray);
	AutoCompleteTextView text1 = null;
	
	if(fill_type.equals("survey_type"))
	{
		text1 = (AutoCompleteTextView) findViewById(R.id.survey_type);
	}

	text1.setAdapter(adapter);
}
/**
 * Returns the parsed value, such as 12.5 for "12.5", and 0.0 when the text is not a number.
 */
public static double isNumeric(String str) 
{  
  try  
  {  
    return Double.parseDouble(str);  
  }  
  catch(NumberFormatException nfe)  
  {  
    return 0.00;  
  }  
}
	/**
	 * Sends the submitted claim to the web service off the UI thread, then handles the reply on
	 * the UI thread while a progress dialog is shown.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
	private ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(NewCallActivity.this);
		pDialog.setMessage("Updating Data ...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		JSONParser jParser = new JSONParser();
		// The endpoint is the base URL from the WebServiceURL string resource with the new_data
		// path appended.
		String url=getString(R.string.WebServiceURL)+"/jsondata.asmx/new_data";
		// Sends the member fields set by the submit listener, plus the userId and comp_id extras
		// taken from the launching intent.
		JSONObject json = jParser.getJSONFromUrl_new(url, Insurers,Insured,Veh_No,Claim_No,Make_model,survey_status,userId,comp_id);
		return json;
	}

    @Override
	protected void onPostExecute(JSONObject json) {
		pDialog.dismiss();
		try {
            // A null reply only dismisses the dialog, so the user stays on the form with nothing
            // saved.
            if (json != null){
                    Claim_data = json.getJSONArray(TAG_DATA);
                    int len=Claim_data.length();
                String Spot_ID="";
                String survey_no="";
                JSONObject c;

                    // Each pass overwrites Spot_ID and survey_no, so only the last element's
                    // values are used. With an empty array, both stay "" and insert_data runs with
                    // an empty id.
                    for (int i = 0; i < len; i++) {
				        c = Claim_data.getJSONObject(i);

				        Spot_ID = c.getString(TAG_ID);
				        survey_no = c.getString(TAG_SURVEY_NO);

                    }

                // The form is saved locally before navigating away, because finish() ends this
                // activity and its views.
                insert_data(Spot_ID,survey_no);
                Toast.makeText(getBaseContext(), "New Survey No is "+survey_no, Toast.LENGTH_LONG).show();
                Intent ListViewMain = new Intent(NewCallActivity.this,ListViewMainActivity.class);
                ListViewMain.putExtra("userId", userId);
                ListViewMain.putExtra("refId", refId);
                ListViewMain.putExtra("comp_id", comp_id);
                startActivity(ListViewMain);
                NewCallActivity.this.finish();
            }
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
}
