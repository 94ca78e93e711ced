/*
 * Shows the claims stored in the local SQLite table mm_data as a list and keeps that table in step
 * with the web service. onCreate creates the tables, fills the list through ClaimAdopter, starts a
 * repeating timer and wires up the buttons. The refresh button runs JSONParse, which downloads
 * claims, replaces every row of mm_data and redraws the list through updateData. Each timer tick,
 * posted to the main thread, looks for rows whose Status is 1 and hands the shared db to SyncData
 * for upload. Tapping a row opens ClaimActivity with that row's Spot_ID, and the new button opens
 * NewCallActivity.
 */
package isc.app.autocareplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewMainActivity extends Activity {   

	/**
	 * JSON keys read from each element of the downloaded data array; every one is required, since
	 * getString throws when a key is missing.
	 */
	private static final String 
	TAG_Spot_ID = "Spot_ID",  
	TAG_Spot_Date = "Spot_Date", 
	TAG_Survey_No = "Survey_No",
	TAG_Veh_No = "Veh_No",
	TAG_DATA = "data",
	TAG_Claim_No="Claim_No",
	TAG_repairer_name="repairer_name",
	TAG_Make_model="Make_model",
	TAG_Insured="Insured",
	TAG_Insurers="Insurers";
    /**
     * Both ids come from the launching intent and are forwarded to each screen opened from here;
     * comp_id is also sent with the download request.
     */
    public String userId;
    public String  comp_id;
    Button refreshButton;
    Button newButton;    
	private ProgressDialog pDialog;
    Cursor cursor;
    Context context;
    ClaimAdopter claimListAdapter;
    ListView listViewSMS ;   
    /**
     * Shared handle to mmDB, reassigned by updateData and the clear listener and read by the timer
     * task and JSONParse.
     */
    SQLiteDatabase db;
    private ProgressDialog progress;
    
    /**
     * Set to false at the start of each timer tick and to true after an upload is started.
     */
    boolean isTaskCompleted=false;
    Timer timer;
    /**
     * Holds the array from the last successful download.
     */
    JSONArray Claim_data = null;
    
    // Clears the local claim list when the user confirms
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Reopens the database first; the delete empties mm_data, so updateData finds no
                // rows and detaches the adapter.
                db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);
                db.execSQL("delete FROM mm_data");
                updateData();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.listview_activity_main);          
        android.app.ActionBar bar = getActionBar();
        final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
        final BitmapDrawable bg = new BitmapDrawable(getResources(), bmp);
        // The bitmap repeats horizontally to span the action bar's width.
        bg.setTileModeX(Shader.TileMode.REPEAT);
        bar.setBackgroundDrawable(bg);        
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        
        String app_name=getString(R.string.app_name);        
        // Html.fromHtml turns this markup into a white, bold styled title.
        String tt = "<font color='#ffffff'><strong>" +app_name + "-Claim List"+  "</strong></font>";
        bar.setTitle(Html.fromHtml(tt));       
        
        userId = getIntent().getStringExtra("userId");
        comp_id = getIntent().getStringExtra("comp_id");
        
        context = this;   
        progress = new ProgressDialog(this);
        
        listViewSMS = (ListView)findViewById(R.id.listViewSMS);  
        db  =openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);  
        // Both tables are created before the first query below and before the timer starts,
        // because the timer queries mm_data on its first run, which happens immediately.
        db.execSQL("CREATE TABLE IF NOT EXISTS mm_data(Spot_ID VARCHAR,Spot_date VARCHAR, Survey_No VARCHAR,Veh_No VARCHAR, Claim_No VARCHAR,repairer_name VARCHAR, Make_model VARCHAR, Insured VARCHAR, Insurers VARCHAR, Status VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS mm_photo(refno VARCHAR,File_name VARCHAR);");
        cursor=db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC;" , null);   	    
	    // The adapter is set only when the table has at least one row; an empty table leaves the
	    // list without an adapter.
	    if(cursor.moveToFirst())
	    {
	    	 claimListAdapter = new ClaimAdopter(this, cursor);
	    	 listViewSMS.setAdapter(claimListAdapter);
	    }
	    
	    TextView t1  = (TextView)findViewById(R.id.timerstatus);
	    if (isTaskCompleted)
	     {
	        t1.setText(" ");
	     } else {
	        t1.setText(" ");
	     }  
	    
	    callAsynchronousTask();
	   
	    listViewSMS.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    { 
	    	public void onItemClick (AdapterView< ?> arg0, View v,int position, long arg3)
	    	{              
	    		// The refId comes from the Spot_ID text shown in the tapped row, not from the
	    		// position or the row id.
	    		TextView txtrefno = (TextView)v.findViewById(R.id.Spot_ID);
	    		String refId = txtrefno.getText().toString();                
	    		
	    		Intent Claimintent = new Intent(ListViewMainActivity.this, ClaimActivity.class);
	    		Claimintent .putExtra("userId", userId);
	    		Claimintent .putExtra("comp_id",comp_id);
	    		Claimintent.putExtra("refId",refId);
	    		startActivity(Claimintent);
	    	} 
	    });      
	    addListenerOnButton();
    } 
    
    @Override
    protected void onDestroy() {
        // The timer started in onCreate stops with this screen.
        timer.cancel();
        super.onDestroy();
    }
    
    public void addListenerOnButton() {
		 
		refreshButton = (Button) findViewById(R.id.refresh);		 
		refreshButton.setOnClickListener(new View.OnClickListener() {		 
			@Override
			public void onClick(View arg0) {
				
				AlertDialog.Builder builder;		
				builder = new AlertDialog.Builder(context);	
   		    	
				// An AsyncTask instance can execute only once, so each click creates a new
				// JSONParse.
				new JSONParse().execute();
				
			}			 
		});
		 newButton = (Button) findViewById(R.id.newButton);
		 newButton.setVisibility(View.VISIBLE);
		 newButton.setOnClickListener(new View.OnClickListener() {		 
				@Override
				public void onClick(View arg0) {						
					// Opens the new call screen with fixed values for refId, regNo and repformat,
					// plus the user and company ids.
					Intent NewCallintent = new Intent(ListViewMainActivity.this, NewCallActivity.class);    		
		    		NewCallintent.putExtra("refId","0");
		    		NewCallintent.putExtra("regNo","0");	   
		    		NewCallintent.putExtra("repformat",101);
		    		NewCallintent .putExtra("userId", userId);
		    		NewCallintent .putExtra("comp_id", comp_id);                     
		    		startActivity(NewCallintent);					
				}			 
			});
	  }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_claim, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// The custom animation pair replaces the default transition when going back.
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			break;
		case R.id.menu_setting:
			Intent intent = new Intent(this, SettingActivity.class);        	
            startActivity(intent);
			break;
		case R.id.menu_exit:
			// finish closes this screen, and System.exit then ends the whole process.
			finish();
		    System.exit(0);
			break;
		case R.id.menu_master:
			Intent intentMaster = new Intent(this, SetMaster.class);        	
	        startActivity(intentMaster);
			break;		
		
		default:
			// Unhandled items go to the framework, and its result is returned.
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

    public void updateData()
    {     
	    db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null); 
	    // This sorts by Survey_No, while onCreate sorts by Spot_ID. When the table is empty, the
	    // list is emptied.
	    cursor=db.rawQuery("SELECT * FROM mm_data ORDER BY Survey_No DESC" , null);   	    
	    if(cursor.moveToFirst())
	    {
	    	 // A new adapter is built over the new cursor each time, rather than swapping the
	    	 // cursor inside the old adapter.
	    	 claimListAdapter = new ClaimAdopter(this, cursor);
	    	 listViewSMS.setAdapter(claimListAdapter);
	    } 	          
	    else
	    	 listViewSMS.setAdapter(null);
	}
    
    @SuppressWarnings("deprecation")
	public final boolean isInternetOn() {
		// get Connectivity Manager object to check connection
	    boolean returnValue = true;
		ConnectivityManager connec = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	    NetworkInfo netInfo = connec.getActiveNetworkInfo();
	    if (netInfo == null || !netInfo.isConnected()) {   
	      Toast.makeText(this," Not Connected ",Toast.LENGTH_LONG).show();
		    returnValue = false;	    	  
	    }
	    return returnValue;
	}
    
   
	  public void callAsynchronousTask() {
	        // The Handler is built on the calling main thread, so runnables posted from the
	        // Timer's background thread run on the UI thread, where views, toasts and the adapter
	        // may be touched.
	        final Handler handler = new Handler();
	        
	        timer = new Timer();
	        
	        // One SyncData object is shared by every tick, so its Tstatus carries over between
	        // runs.
	        final SyncData syncdata = new SyncData();
            syncdata.userId=userId;
            	   
	        TimerTask doAsynchronousTask = new TimerTask() {       
	            @Override
	            public void run() {
	                handler.post(new Runnable() {
						public void run() {       
	                    	    isTaskCompleted=false;
		                	    TextView t1  = (TextView)findViewById(R.id.timerstatus);
		                	    if (isTaskCompleted)
		            	        {
		            	                t1.setText(" ");
		            	        } else {
		            	                t1.setText(" ");
		            	        }
		                	    
		                	    Toast.makeText(getBaseContext(), "Checking", Toast.LENGTH_LONG).show();
		            	        try {   
		            	        	// Only rows with Status 1 are candidates; downloaded rows are
		            	        	// inserted with 0, so a fresh download alone triggers no
		            	        	// upload.
		            	        	String query1 = "SELECT * FROM mm_data WHERE status=1";  
		            	            Cursor c=db.rawQuery(query1, null);         
			                	     if(c.moveToFirst()) 
			                	     {       
			                	     // Upload starts only when SyncData's Tstatus is End and the
			                	     // device is online; because of short-circuit evaluation, the
			                	     // connectivity check and its toast run only when Tstatus is
			                	     // End.
			                	     if (syncdata.Tstatus.equals("End") && isInternetOn()) {
			                	    	syncdata.webserviceurl = getString(R.string.WebServiceURL);
			            	            syncdata.userId=userId;                
			            	            // SyncData gets the same database handle this screen uses.
			            	            syncdata.db = db;
			            	            syncdata.doUpload();
		                	                
		            	                isTaskCompleted=true;
			                	                
			            	                t1  = (TextView)findViewById(R.id.timerstatus);
			            	                 if (isTaskCompleted)
			            	                 {
			            	                         t1.setText(" ");
			            	                 } else {
			            	                         t1.setText(" ");
			            	                 }   	      
		                                  }  
			                	          // The list is redrawn whenever rows with Status 1 exist,
			                	          // whether or not an upload was started.
			                	          updateData(); 

			                	     }  
			                	     c.close();
			                	     t1.setText(" ");
			            	          
		            	        } catch (Exception e) {
		            	               // Any exception raised in the tick, such as a database
		            	               // error, is caught here and shown as a toast with Timer
		            	               // Error appended.
		            	               Toast.makeText (getBaseContext(), e.getMessage()+" Timer Error",Toast.LENGTH_LONG).show();
		            	        }
	                   }
	                });
	            }
	        };
	        // The first run is immediate (delay 0) and then repeats every 500000 ms, about 8.3
	        // minutes.
	        timer.schedule(doAsynchronousTask, 0, 500000); //execute in every 500000 ms
	  }
	  
	  private class JSONParse extends AsyncTask<String, String, JSONObject> {        
	        private ProgressDialog pDialog;

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Created on the UI thread before doInBackground runs; because it is cancelable,
	            // the user can dismiss it while the request continues.
	            pDialog = new ProgressDialog(ListViewMainActivity.this);
	            pDialog.setMessage("Getting Data ...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(true);
	            pDialog.show();
	        }
	        @Override
	        protected JSONObject doInBackground(String... args) {
	            JSONParser jParser = new JSONParser();
	                         
	            // The endpoint path is appended to the base URL taken from resources.
	            String url = getString(R.string.WebServiceURL)+"/jsondata.asmx/master_data";
	            
	            // Runs on a background thread; a null result means nothing was received, and
	            // onPostExecute then leaves the table as it is.
	            JSONObject json = jParser.getJSONFromUrl(url, "LD",comp_id,"");             
	            return json;            
	        }
	        
	        @SuppressWarnings("unused")
			@Override
	        protected void onPostExecute(JSONObject json) {
	            pDialog.dismiss();	            
	            try {
	            	if(json != null){
	            		// All old rows are dropped before the new ones are inserted, so the table
	            		// mirrors the download; an empty data array leaves it empty.
	            		db.execSQL("delete FROM mm_data");

	            		// Getting array of claims
		                Claim_data = json.getJSONArray(TAG_DATA);   
		                int rce =     Claim_data.length();
		                	                			
		    			// If an element lacks a key, getString throws JSONException, the loop
		    			// stops, and rows inserted before that element stay in the table.
		    			for (int i = 0; i < Claim_data.length(); i++) {
		    				JSONObject c = Claim_data.getJSONObject(i);
		    				
		    				String Spot_ID = c.getString(TAG_Spot_ID);
		    				String Spot_Date = c.getString(TAG_Spot_Date);
		    				String Survey_No = c.getString(TAG_Survey_No);
		    				String Veh_No = c.getString(TAG_Veh_No);
		    				String Claim_No = c.getString(TAG_Claim_No);
		    				String repairer_name = c.getString(TAG_repairer_name);
		    				String Make_model = c.getString(TAG_Make_model);
		    				String Insured = c.getString(TAG_Insured);
		    				String Insurers = c.getString(TAG_Insurers);
		    			
		    				// Values are bound through placeholders in the table's column order,
		    				// and Status is fixed to 0.
		    				db.execSQL("INSERT INTO mm_data VALUES(?,?,?,?,?,?,?,?,?,'0');",
		    						new Object[] { Spot_ID, Spot_Date, Survey_No, Veh_No, Claim_No,
		    								repairer_name, Make_model, Insured, Insurers });             		                  
		    			}
		    			// Redraws the list from the new rows; it is reached only when every
		    			// element was read without an exception.
		    			updateData();
		    		}
	            	}catch (JSONException e) {
		                e.printStackTrace();
		    		}
	        }    
	    }	  
	 
}
