/*
 * Shows and saves a vehicle report form. onCreate takes the reference id, registration number,
 * report format, user and location from the intent. report_data_master then adds one table row per
 * item of the matching format element in report_master.xml, and refills the form from any saved
 * record. The record is one '~'-separated text file under iscData/<refId>/. writedata writes it
 * through generateFile, and readFile and readdata read it back in the same field order. Uploads
 * post that file and then sig.png on two background threads, so the toasts show fixed text before
 * any server answer arrives.
 */
package isc.app.autocareplus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the report identifiers in fields because the file helpers and the upload threads read
 * refId directly instead of taking it as a parameter.
 */
public class ReportActivity extends Activity{
	private String mylocation;
	private String userId;
	/**
	 * refId names both the record folder iscData/<refId> and the record file <refId>.txt.
	 * repformat picks the XML element "a" + repformat.
	 */
	private String refId,regNo,repformat;
	Button sigButton;
	Button closeButton;
	/**
	 * Holds the process-wide HttpsURLConnection socket factory captured just before
	 * usePlatformTrust replaces it.
	 */
	private SSLSocketFactory defaultSSLSocketFactory = null;
	/**
	 * Holds the hostname verifier an upload connection had before PLATFORM_VERIFIER was set on it.
	 */
	private HostnameVerifier defaultHostnameVerifier = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An action bar feature must be requested before setContentView adds content, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR); 
		setContentView(R.layout.activity_report);
		final ActionBar actionBar = getActionBar();
		// The menubutton bitmap repeats along X so one image fills the whole action bar width.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
        // Html.fromHtml turns the font and strong tags into a white bold title that reads "<app
        // name>-Report".
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"-Report"+ "</strong></font>"));	
        // A missing extra gives null. report_data_master needs refId to be non-null, and any
        // exception it hits ends up in its toast.
        refId = getIntent().getStringExtra("refId");
        regNo = getIntent().getStringExtra("regNo");
        repformat = getIntent().getStringExtra("repformat");
        userId = getIntent().getStringExtra("userId");
        mylocation = getIntent().getStringExtra("mylocation");
        final TextView  refId1 = (TextView) findViewById(R.id.refId);
        refId1.setText(refId);
        final TextView  vehcileNo1 = (TextView) findViewById(R.id.vehcileNo);
        vehcileNo1.setText(regNo);
        final TextView  placeName = (TextView) findViewById(R.id.place);
        placeName.setText(mylocation);
        // Runs after setContentView because it looks up views by id. It builds the dynamic rows
        // before readdata fills them.
        report_data_master();
		addListenerOnButton();
	}

		/**
		 * Wires the four buttons. The signature and close buttons both finish this screen after
		 * starting the next one.
		 */
		public void addListenerOnButton() {
		 
		Button submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				// generateFile already shows its own "Data Saved" toast, so a submit shows the
				// message twice.
				writedata();
				Toast.makeText(getBaseContext(), "Data Saved", Toast.LENGTH_SHORT).show();
			}
		});

		Button uploadButton = (Button) findViewById(R.id.upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				// Saves first so the uploaded file holds the values currently on screen.
				writedata();
				// upload returns right after starting its thread, so "Report Uploaded" appears
				// before the request has finished or even started.
				String Message = upload();
				Toast.makeText(getBaseContext(), Message, Toast.LENGTH_SHORT).show();
				// The signature upload runs on its own thread, so both requests may be in flight
				// at the same time.
				Message = upload_sig();
				Toast.makeText(getBaseContext(), Message, Toast.LENGTH_SHORT).show();
			}
		});
		
		sigButton = (Button) findViewById(R.id.sigtbutton);
        sigButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) {
				// Passes refId and userId on. finish drops this screen, and the form is rebuilt
				// from the saved file when it is opened again.
				Intent sigintent = new Intent(ReportActivity.this, DrawingActivity.class);
				sigintent.putExtra("refId", refId);
				sigintent.putExtra("userId", userId);
				startActivity(sigintent);
				finish();     
			}
	     });       
        
		closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) {
				// Returns to ClaimActivity with the same user and reference id.
				Intent Claimintent = new Intent(ReportActivity.this, ClaimActivity.class);
				Claimintent.putExtra("userId", userId);
				Claimintent.putExtra("refId", refId);
				startActivity(Claimintent);
				finish();     
			}
	     });       
        
	}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			// Inflate the menu; this adds items to the action bar.
			getMenuInflater().inflate(R.menu.activity_claim, menu);
			return true;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean retval;
			switch (item.getItemId()) {			
			// Up/home closes the screen, and overridePendingTransition then sets the exit
			// animation.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
				retval = true;
				break;
			case R.id.menu_setting:
				Intent intent = new Intent(ReportActivity.this, SettingActivity.class);
				startActivity(intent);
				finish();
				retval = true;
				break;

			// Finishes and then ends the whole process, so the following lines never run.
			case R.id.menu_exit:
				finish();
				System.exit(0);
				retval = true;
				break;
							
			// Any other item goes to the framework's default handling.
			default:
				retval = super.onOptionsItemSelected(item);
			}

			return retval;
		}

	  /**
	   * Parses /data/report_master.xml on external storage and takes the first element named "a" +
	   * repformat. For example, repformat "3" gives "a3", and a null repformat gives "anull". Each
	   * child with at least one value becomes a row. Any exception stops the build and shows its
	   * message; rows already added stay on screen.
	   */
	  public void report_data_master(){
			try {
				// throws for a reference id shorter than six characters
				refId.substring(5,6);

			
				  String report_file = "report_master.xml";
				  String filePath = Environment.getExternalStorageDirectory() + "/data/"+ report_file;
				  File file = new File(filePath);		  	
				 //document object 
			    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			    try {
			    	// This feature makes the parser reject any document with a DOCTYPE
			    	// declaration. A parser that does not know it throws
			    	// ParserConfigurationException, which is ignored, and parsing goes on without
			    	// it.
			    	docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			    } catch (ParserConfigurationException e) {
			    	// feature not supported by this parser
			    }
			    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			    Document doc = docBuilder.parse(file);
	   
				Element doe = doc.getDocumentElement();  
			    NodeList items = doe.getElementsByTagName("a"+repformat);  
			    // When no such element exists, item is null and the next line throws, which ends
			    // in the toast below.
			    Node item = items.item(0);
	            // The child list includes whitespace text nodes, and i counts them too. Such nodes
	            // have no children, so they add no row. With an indented file laid out as text,
	            // item, text, item, the rows get ids 601 and 603.
	            NodeList s_items = item.getChildNodes(); 
	            for (int i = 0; i < s_items.getLength(); i++) {
	            	Node s_item = s_items.item(i);	            	
	            	NodeList properties = s_item.getChildNodes();
	                List<String> list = new ArrayList<String>();
	                String itemLabel = "";	                
					// The same table is fetched on every pass; every row goes into tableLayout1.
					TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
	            	// read the name and v1 ... v5 child elements
	                for (int j = 1; j < (properties.getLength() ); j+=2) {
	                	Node property = properties.item(j);
	                	String name = property.getNodeName();
	                	 String retText;
	                	// getFirstChild is null for an empty element, so an empty name or value
	                	// element throws and stops the whole build.
	                	if (name.equalsIgnoreCase("name")) { 
			                    itemLabel = property.getFirstChild().getNodeValue();		                      		                     
			             }
	                	else if (name.equalsIgnoreCase("v1")) { 
		                    retText = property.getFirstChild().getNodeValue();
		                    // Values are added in document order, so the dropdown lists v1 to v5
		                    // in the order they appear.
		                    list.add(retText);
		             }
	                	else if (name.equalsIgnoreCase("v2")) { 		                    
				                    retText = property.getFirstChild().getNodeValue();
			                    list.add(retText);
			             }
	                	else if (name.equalsIgnoreCase("v3")) { 		                    
			                    retText = property.getFirstChild().getNodeValue();
		                    list.add(retText);
		             }
	                	else if (name.equalsIgnoreCase("v4")) { 		                    
			                    retText = property.getFirstChild().getNodeValue();
		                    list.add(retText);
		             }
	                	else if (name.equalsIgnoreCase("v5")) { 		                    
			                    retText = property.getFirstChild().getNodeValue();
		                    list.add(retText);
		             }
	             }
	                // Items with no v values get no row. One value makes an editable field, and
	                // two or more make a dropdown.
	                if (list.size() >= 1) {
	                	createTableRow(tl,itemLabel,list,600+i);
	                }
	        }		          	
      	// Runs only after every row exists, so readdata can find each dynamic widget by its id.
      	String Body = readFile(refId + ".txt");
      	readdata(Body);
	    }catch(Exception e)
	    {	
	       
	         Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
	    }	
	  }
	
	  /**
	   * Builds one row: a label 100 pixels wide, then either an EditText filled with the single
	   * value or a Spinner over the list. Only the widget that is added receives the id mid, so
	   * findViewById(mid) finds exactly that one.
	   */
	  public void createTableRow(TableLayout tl, String Label, List<String> list, int mid)
	  {
		  TableRow tr = new TableRow(this);
	      TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
	      TableRow.LayoutParams lp1 = new TableRow.LayoutParams(100,TableRow.LayoutParams.WRAP_CONTENT);
	      tr.setLayoutParams(lp);
	      TextView tvLeft= new TextView(this);
    	  tvLeft.setLayoutParams(lp1);
    	  tvLeft.setText(Label);
    	  Spinner sp1 = new Spinner(this);
    	  EditText txt1 = new EditText(this);
    	  sp1.setLayoutParams(lp);
    	  sp1.setFocusable(true);
    	  sp1.setFocusableInTouchMode(true);
    	  sp1.requestFocus();
      	  // readdata later looks up saved text in this adapter to restore the spinner's selection.
      	  ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list);
      	  adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      	  sp1.setAdapter(adp1);
	      tr.addView(tvLeft);  
	      // With a single value, that value becomes the field's starting text, and the user may
	      // overwrite it.
	      if (list.size() == 1) {
	    	  txt1.setId(mid);
	    	  txt1.setText(list.get(0));
	    	  tr.addView(txt1);      	          
	      } else {
	    	  sp1.setId(mid);
	    	  tr.addView(sp1);
	      }
	      // MATCH_PARENT width makes each row span the whole table.
	      tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

	  }
	  
	  /**
	   * Builds the record in this order: registration, chassis, engine, make, colour, km, then one
	   * field per dynamic widget in id order, then place, our km and cash. For example, a spinner
	   * on "Select" followed by a field holding "OK" adds "-~OK~".
	   */
	  public void writedata()
	  {
		 
		  // The record's file name comes from this view's text, which onCreate set to the refId
		  // field that generateFile uses for the folder.
		  TextView  refId = (TextView) findViewById(R.id.refId);
		  EditText vehcileNo = (EditText)findViewById(R.id.vehcileNo);
		  EditText chassis = (EditText)findViewById(R.id.chassis);
		  EditText engNo = (EditText)findViewById(R.id.engNo);
		  EditText make = (EditText)findViewById(R.id.make);
		  EditText Vehcolour = (EditText)findViewById(R.id.Vehcolour);
		  EditText VehKM = (EditText)findViewById(R.id.VehKM);
		  EditText place = (EditText)findViewById(R.id.place);
		  EditText ourKm = (EditText)findViewById(R.id.ourKm);
		  EditText cashReceived = (EditText)findViewById(R.id.cashReceived);
		  
		  // Each of the six fixed fields is followed by '~', so the dynamic fields start right
		  // after them.
		  String result = vehcileNo.getText().toString() + "~" +
				  			chassis.getText().toString() + "~" +
				  			engNo.getText().toString() + "~" +
				  			make.getText().toString() + "~" +
				  			Vehcolour.getText().toString() + "~" +
				  			VehKM.getText().toString() + "~";
		  String Text;
		  EditText Ensp;
		  Spinner nsp;
		  // Walks ids upward from 601, so the record's field order follows the order of the XML
		  // children. A view in this range that is neither a Spinner nor an EditText adds nothing.
		  for (int i = 601 ; i < 900 ;i++)
		  {
			  if (findViewById(i) instanceof Spinner)
				{
					 nsp = (Spinner)  findViewById(i);
					if (nsp != null)
					{ 
						Text = nsp.getSelectedItem().toString();
						// The "Select" placeholder is saved as "-" for both widget types.
						if (Text.equalsIgnoreCase("Select") ) {
							result = result + "-" + "~";	
						}
						else {
							result = result + Text + "~";
						}
					}
				}
			  if (findViewById(i) instanceof EditText)
				{
					 Ensp = (EditText)  findViewById(i);
					if (Ensp != null)
					{ 
						Text = Ensp.getText().toString();
						if (Text.equalsIgnoreCase("Select") ) {
							result = result + "-" + "~";	
						}
						else {
							result = result + Text + "~";
						}
					}
				}
							
		  }
		  // The last three fields have no '~' after the final one.
		  result = result + place.getText().toString() + "~" +
				  			ourKm.getText().toString() + "~" +
				  			cashReceived.getText().toString();

		  generateFile(refId.getText().toString()+ ".txt", result);
	  }
	  
		/**
		 * Reverses writedata. An empty body, which readFile returns when there is no record,
		 * leaves the form as built. The index reads need the record to hold at least as many
		 * fields as the screen has widgets.
		 */
		public void readdata(String Body)
		{ 
			String mBody[];
			if (!Body.equalsIgnoreCase("")) {
				// String.split drops trailing empty strings. A record whose last fields are empty
				// therefore gives a shorter array, and the reads below then throw back into
				// report_data_master's catch.
				mBody = Body.split("~");
				TextView  refId = (TextView) findViewById(R.id.refId);
				EditText vehcileNo = (EditText)findViewById(R.id.vehcileNo);
				vehcileNo.setText(mBody[0]);
				EditText chassis = (EditText)findViewById(R.id.chassis);
				chassis.setText(mBody[1]);
				EditText engNo = (EditText)findViewById(R.id.engNo);
				engNo.setText(mBody[2]);
				EditText make = (EditText)findViewById(R.id.make);
				make.setText(mBody[3]);
				EditText Vehcolour = (EditText)findViewById(R.id.Vehcolour);
				Vehcolour.setText(mBody[4]);
				EditText VehKM = (EditText)findViewById(R.id.VehKM);
				VehKM.setText(mBody[5]);
				// Starts after the six fixed fields and moves forward once per dynamic widget in
				// id order, matching writedata.
				int counter = 6;
				EditText Ensp;
				Spinner nsp;
				int spinnerPosition;
				
				for (int i = 601; i < 900;i++) {
					if (findViewById(i) instanceof Spinner)
					{
						 nsp = (Spinner)  findViewById(i);
						if (nsp  != null)
						{ 
					      // createTableRow always gives spinners an ArrayAdapter<String>, so this
					      // cast holds for rows built there.
					      ArrayAdapter<String> myAdap = (ArrayAdapter<String>) nsp.getAdapter();
						  // getPosition returns -1 when the stored text is not one of the items. A
						  // value saved as "-" is looked up as "-", not as "Select".
						  spinnerPosition = myAdap.getPosition(mBody[counter]);
						  nsp.setSelection(spinnerPosition);
						  counter++;
						}
					}
					if (findViewById(i) instanceof EditText)
					{
						 Ensp = (EditText)  findViewById(i);
						if (Ensp != null)
						{ 
							Ensp.setText(mBody[counter]);
							counter++;
						}
					}
				}
				  // The last three fields follow the dynamic ones, so counter must already point
				  // past all of them.
				  EditText place = (EditText)findViewById(R.id.place);
				  place.setText(mBody[counter]);
				  counter++;
				  EditText ourKm = (EditText)findViewById(R.id.ourKm);
				  ourKm.setText(mBody[counter]);
				  counter++;
				  EditText cashReceived = (EditText)findViewById(R.id.cashReceived);
				  cashReceived.setText(mBody[counter]);
			}
	  }// end of fun
	  
	  
	   /**
	    * Writes sBody to iscData/<refId>/sFileName on external storage and creates the folder when
	    * it is missing. An IOException shows its message instead of the "Data Saved" toast.
	    */
	   public void generateFile(String sFileName, String sBody) {
	        try {
	            File root = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId );
	            if (!root.exists()) {
	                root.mkdirs();
	            }
	   
	            File gpxfile = new File(root, sFileName);
	            // new FileWriter truncates the file, and append here is Writer.append, so each
	            // save replaces the whole record.
	            FileWriter writer = new FileWriter(gpxfile);
	            writer.append(sBody);
	            writer.flush();
	            writer.close();
	            Toast.makeText(this, "Data Saved", Toast.LENGTH_SHORT).show();
	        } catch (IOException e) {
	            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	            e.printStackTrace();
	        } 
	    }// end of fun
	   
	   /**
	    * Returns "" when the file is missing. Otherwise it returns the lines joined by '\n'.
	    */
	   public String readFile(String sFileName) {
           // Uses the same folder as generateFile, so a saved record is found under the same
           // refId.
           File sdcard = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
    	    File file = new File(sdcard,sFileName);
    	    //read text from file
    	    String lsString = "";
    	    if (file.exists()) {
	    	    StringBuilder text = new StringBuilder();
	    	    	 
	    	    try {
	    	        BufferedReader br = new BufferedReader(new FileReader(file));
	    	        String line;
	    	 
	    	        // readLine strips line endings, so one '\n' is added back after each line.
	    	        while ((line = br.readLine()) != null) {
	    	            text.append(line);
	    	            text.append('\n');
	    	        }
	    	        br.close();
	    	        // The record ends with no newline, so the one added after its last line goes.
	    	        if (text.length() > 0)
	    	            text.setLength(text.length() - 1);
	    	    }
	    	    catch (IOException e) {
	    	    	// After a read failure, the text gathered before it is still returned, keeping
	    	    	// its trailing newline.
	    	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	    	    }
	    	    lsString = text.toString();
    	    }
    	    return lsString;		    	 
	    }// end of fun
	   
	   /**
	    * These build the upload trailer. BOUNDRY is a single space, so the header ends in
	    * "boundary= " and the trailer line is "-- --" followed by CRLF.
	    */
	   private static final String LINE_END= "\r\n";
		   private static final String LINE_START = "--";
		   private static final String BOUNDRY = " ";

		   /**
		    * Stores the current default socket factory, then builds a TLS SSLContext. Its
		    * TrustManagerFactory is initialised with a null KeyStore, which selects the platform's
		    * default certificate store. The context's factory becomes the process-wide default for
		    * every HttpsURLConnection opened after this. On failure the stack trace is printed and
		    * the previous default stays.
		    */
		   private void usePlatformTrust() {
		               // Use the platform trust managers to validate certificate chains
		               // Android use X509 cert
		               
		                       // Install the platform trust managers
		                       try {
		                               defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		                               TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		                               tmf.init((KeyStore) null);
		                               TrustManager[] trustManagers = tmf.getTrustManagers();
		                               SSLContext sc = SSLContext.getInstance("TLS");
		                               sc.init(null, trustManagers, new java.security.SecureRandom());
		                               HttpsURLConnection.setDefaultSSLSocketFactory(sc
		                                               .getSocketFactory());
		                       } catch (Exception e) {
		                               e.printStackTrace();
		                       }
		       }
	     /**
	      * Checks each host by passing it to whatever default hostname verifier HttpsURLConnection
	      * has at the moment of the check.
	      */
	     static final HostnameVerifier PLATFORM_VERIFIER = new HostnameVerifier() {
	    	   	public boolean verify(String hostname, SSLSession session) {
	    	   			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    	   	}
	   };
		
	   /**
	    * Posts iscData/<refId>/<refId>.txt on a new thread and returns at once. For refId "R12345"
	    * the URL ends in "/image_data.aspx?fpath=R12345&fname=R12345.txt". The body is the raw
	    * file bytes followed by the trailer, with no part headers. Errors are only printed.
	    */
	   protected String upload()
		{
			
			final Thread t = new Thread() {
			    public void run() {
				   HttpURLConnection conn = null;
				   try {
			            String uploadPath = Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/" + refId + ".txt";
			            String mUrl = getString(R.string.WebServiceURL) + "/image_data.aspx?fpath=" + refId + "&fname=";
			            String fName = refId + ".txt";
			            mUrl = mUrl + fName;
			            URL url = new URL(mUrl);
			            boolean platformTrust = true;
			            File file = new File(uploadPath);
			            // A missing file throws here, before any connection opens, so conn stays
			            // null for the response step.
			            InputStream fileInputStream = new FileInputStream(file);
				        // platformTrust is always true, so every https request installs the
				        // platform context and the verifier above.
				        if (url.getProtocol().toLowerCase().equals("https")) {
			                    if (!platformTrust) {
			                            conn = (HttpsURLConnection) url.openConnection();
			                    } else {
			                            usePlatformTrust();
			                            final HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			                            defaultHostnameVerifier = https.getHostnameVerifier();
			                            https.setHostnameVerifier(PLATFORM_VERIFIER);
			                            conn = https;
			                    }
			            } else {
			                    		conn = (HttpURLConnection) url.openConnection();
			            }
				    	// setDoOutput must be set before getOutputStream for the POST to carry a
				    	// body.
				    	conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
			            conn.setRequestMethod("POST");
			            conn.setRequestProperty("Connection", "Keep-Alive");
			            conn.setRequestProperty("Content-Type",
									"multipart/form-data;boundary=" + BOUNDRY);
			            
			            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				  		// available() serves as the size for chunks of up to 8096 bytes. For a
				  		// 10000-byte local file the chunks are 8096 and then 1904. An empty file
				  		// sends only the trailer.
				  		int  bytesAvailable = fileInputStream.available();
						int maxBufferSize = 8096;
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte buffer[] = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						long total = 0;
						while (bytesRead > 0) { 
						        total += bytesRead;
							dos.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}	
						dos.writeBytes(LINE_END);
						dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);
						// close streams
						fileInputStream.close();
						dos.flush();
						dos.close();
				            
				           
					} catch (Exception e) { 
						e.printStackTrace();
					}
				   // A separate try lets the response be read even after a write failure. When
				   // conn is null, getResponseCode throws and the exception is printed.
				   try {
				      // getResponseCode waits for the server on this worker thread, never on the
				      // UI thread.
				      int serverResponseCode = conn.getResponseCode();
				      switch (serverResponseCode)
				       {
				            case HttpURLConnection.HTTP_OK:
				           String success_str = "";
				         try {
				             DataInputStream inStream = new DataInputStream(conn.getInputStream());
				           StringBuffer responseString = new StringBuffer("");
				                      String inputLine;  
							// DataInputStream.readLine strips line breaks, so the response lines
							// are joined without separators. Only a 200 response is read; other
							// codes fall through the switch.
							while((inputLine = inStream.readLine())!= null) {
							        responseString.append(inputLine);}
				               success_str = responseString.toString();
				             
				         } catch (Exception e) {
				             e.printStackTrace();
				         }
				        if (success_str.equalsIgnoreCase("success")) { 
				        }
				            break;
				      }           
				   } catch (Exception e) {
				     e.printStackTrace();
				   }      
			    }
				};
				t.start();
			    // The text is fixed, so it reports nothing about the request's outcome.
			    return("Report Uploaded");
		}

	   /**
	    * Works like upload but posts iscData/<refId>/sig.png and adds fcaption=SIGN, giving a URL
	    * like "...?fpath=R12345&fname=sig.png&fcaption=SIGN". When sig.png does not exist, nothing
	    * is sent and the toast still reads "Sign Uploaded".
	    */
	   protected String upload_sig()
		{
			
			final Thread t1 = new Thread() {
			    public void run() {
			    	
				   HttpURLConnection conn = null;
				   try {
			            String uploadPath = Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/"
			                            + "sig.png";
			            String fName = "sig.png";
			            String mUrl = getString(R.string.WebServiceURL) + "/image_data.aspx?fpath=" + refId + "&fname=";
			            mUrl = mUrl + fName;
			            mUrl = mUrl + "&fcaption=SIGN";
			            URL url = new URL(mUrl);
			            boolean platformTrust = true;
			            File file = new File(uploadPath);
			            InputStream fileInputStream = new FileInputStream(file);
				        if (url.getProtocol().toLowerCase().equals("https")) {
			                    if (!platformTrust) {
			                            conn = (HttpsURLConnection) url.openConnection();
			                    } else {
			                            // Runs again for each upload, so the two threads may
			                            // replace the process-wide default factory one after the
			                            // other.
			                            usePlatformTrust();
			                            final HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			                            defaultHostnameVerifier = https.getHostnameVerifier();
			                            https.setHostnameVerifier(PLATFORM_VERIFIER);
			                            conn = https;
			                    }
			            } else {
			                    		conn = (HttpURLConnection) url.openConnection();
			            }
				    	conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
			            conn.setRequestMethod("POST");
			            conn.setRequestProperty("Connection", "Keep-Alive");
			            conn.setRequestProperty("Content-Type",
									"multipart/form-data;boundary=" + BOUNDRY);
			            
			            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				  		int  bytesAvailable = fileInputStream.available();
						int maxBufferSize = 8096;
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte buffer[] = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						long total = 0;
						while (bytesRead > 0) { 
						        total += bytesRead;
							dos.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}	
						dos.writeBytes(LINE_END);
						dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);
						// close streams
						fileInputStream.close();
						dos.flush();
						dos.close();
				            
				           
					} catch (Exception e) { 
						e.printStackTrace();
					}
				   try {
				      int serverResponseCode = conn.getResponseCode();
				      switch (serverResponseCode)
				       {
				            case HttpURLConnection.HTTP_OK:
				           String success_str = "";
				         try {
				             DataInputStream inStream = new DataInputStream(conn.getInputStream());
				           StringBuffer responseString = new StringBuffer("");
				                      String inputLine;  
							while((inputLine = inStream.readLine())!= null) {
							        responseString.append(inputLine);}
				               success_str = responseString.toString();
				             
				         } catch (Exception e) {
				             e.printStackTrace();
				         }
				        if (success_str.equalsIgnoreCase("success")) { 
				        }
				            break;
				      }           
				   } catch (Exception e) {
				     e.printStackTrace();
				   }      
			    }
				};
				t1.start();
			    return("Sign Uploaded");
		}

	   
}
