/*
 * The app's start screen. onCreate styles the action bar and wires the two tap handlers. It then
 * makes sure the external-storage folders exist and the bundled XML templates have been copied,
 * and loads the registered user from the private SQLite database "mmDB". userId and comp_id,
 * filled by usetelno, are the shared state. The start button reloads them and, if storage is
 * writable, passes them as extras to ListViewMainActivity. The options menu and the user-id label
 * lead to the settings, master and exit actions.
 */
package isc.app.autocareplus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AutocareMasterActivity extends Activity {
	/**
	 * Set only by usetelno from the first mm_user row; they stay null until such a row exists,
	 * which the start button checks.
	 */
	public String userId,comp_id;
	Button imageButton;
	/**
	 * Reassigned and closed again within every usetelno call, so it is not open between calls.
	 */
	SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView; Android throws if a window feature is
		// requested after content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.autocare_master);

		ActionBar bar = getActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		// Repeating the bitmap horizontally lets a narrow image fill the full width of the action
		// bar.
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bar.setBackgroundDrawable(bitmapDrawable);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		// The HTML font tag is used to render the app name in bold white in the title.
		bar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "</strong></font>"));
		
		addListenerOnButton();
		// Called here for its side effect of creating the data folder and copying the templates on
		// first run; its result is not used.
		checkFsWritable();
		File myDirectory = new File(
				Environment.getExternalStorageDirectory() + "/iscData/");
		myDirectory.mkdirs();
		// Loads the user row, or shows a toast and opens settings when there is none.
		usetelno();
		
	}
	
	public void addListenerOnButton(){
		Button startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user row is read again on each tap, so details saved in settings since
				// onCreate are picked up.
				usetelno();
							// With no user row, usetelno has opened settings instead.
							if (userId == null)
								return;
							// True only when the external "data" folder exists or could be created
							// and can be written.
							if (checkFsWritable()) {
							Intent ListViewMain = new Intent(AutocareMasterActivity.this,
									ListViewMainActivity.class);
							TextView view = (TextView) findViewById(R.id.userid);
							ListViewMain.putExtra("userId", userId);
							ListViewMain.putExtra("comp_id", comp_id);
							startActivity(ListViewMain);
							

						} else
							((TextView) findViewById(R.id.userid))
									.setText("Disk Write error");
			}
		});
		// Tapping the displayed user id is a shortcut to the settings screen.
		TextView useridView = (TextView) findViewById(R.id.userid);
		useridView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AutocareMasterActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_claim, menu);
		return true;
	}
	
	/* 
	 * is called when menuItem selected
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; other items take the result of the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent intent = new Intent(this,
					SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			finish();
			// After finish, System.exit ends the whole process rather than just this screen.
			System.exit(0);
			break;
		case R.id.menu_master:
			Intent intentMaster = new Intent(this,
					SetMaster.class);
			startActivity(intentMaster);
			break;
		case android.R.id.home:
			finish();
			// Replaces the default transition with the app's own open/close animations when going
			// back.
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * Opens mmDB into the db field, closed again when done, and creates mm_user if absent. Only the
	 * first row is read, into userId and comp_id. With no row, it shows a toast and opens settings.
	 * Any exception is only shown as a toast.
	 */
	public void usetelno() {
		try {
			db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);

			// Creating both tables when absent keeps the SELECT below from failing on a first run
			// with an empty database.
			db.execSQL("CREATE TABLE IF NOT EXISTS mm_user"
					+ "(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, comp_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");
			db.execSQL("CREATE TABLE IF NOT EXISTS mm_insurer(insName VARCHAR);");

			// There is no WHERE or ORDER BY clause, and only the row moveToFirst lands on is used.
			Cursor c = db.rawQuery("SELECT * FROM mm_user ", null);
			if (c.moveToFirst()) {
				userId = c.getString(c.getColumnIndex("userId"));
				comp_id = c.getString(c.getColumnIndex("comp_id"));
				TextView vuserID = (TextView) findViewById(R.id.userid);
				vuserID.setText(userId);
				String companyName = c.getString(c
						.getColumnIndex("companyName"));
				TextView vcompanyName = (TextView) findViewById(R.id.company_name);
				vcompanyName.setText("Registered to " + companyName);

			} else {
				Toast.makeText(getBaseContext(),
						"Invalid User Details", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AutocareMasterActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
			c.close();
			db.close();

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT)
			.show();
		}
	}

	/**
	 * Builds the path "<external storage>/data" and creates the folder when missing, returning
	 * false only if that creation fails. Otherwise it runs the template check and returns whether
	 * the folder is writable.
	 */
	private boolean checkFsWritable() {
		String directoryName = Environment.getExternalStorageDirectory()
				.toString() + "/data";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs())
				return false;
			checkFileexist();
		} else {
			checkFileexist();
		}
		return directory.canWrite();
	}
	
	// Copies the bundled XML templates to external storage if they are not there yet
	private void checkFileexist() {
		// The copy is gated on pi_data1.xml alone; while that file is absent, all three templates
		// are copied again on each call, replacing any existing copies.
		String fileName = Environment.getExternalStorageDirectory().toString() + "/data/" + "pi_data1.xml";
		File file = new File(fileName);
		if (!file.isFile()) {
			String[] name={"report_data.xml", "report_master.xml", "master.xml"};
			copyAssets(name[0]);
			copyAssets(name[1]);
			copyAssets(name[2]);
		}

	}
	
	/**
	 * Streams one asset, by name, to "<external storage>/data/<filename>". Any failure is only
	 * logged under "tag", so callers cannot tell whether the copy succeeded.
	 */
	public void copyAssets(String filename) {    
	    AssetManager assetManager = getAssets();                                  
	    try {    
	        assetManager.list("");                                                
	    } catch (IOException e) {                                                 
	        Log.e("tag", e.getMessage());                                         
	    }                                                                         
	    try {                                                                     
	        InputStream in = assetManager.open(filename);                         
	        // FileOutputStream truncates an existing file of the same name, so the asset fully
	        // replaces it.
	        OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/data/" + filename);                        
	        copyFile(in, out);                                                     
	        in.close();                                                            
	        out.flush();                                                           
	        out.close();                                                           
	     }                                                                         
	     catch(Exception e) {                                                      
	         Log.e("tag", e.getMessage());                                         
	     }                                                                         

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. For
	 * example, 2500 bytes arrive as 1024, 1024 and 452. Neither stream is closed here; the caller
	 * closes both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {   
	    byte[] buffer = new byte[1024];                                              
	    int read;                                                                   
	    while((read = in.read(buffer)) != -1){                                      
	      out.write(buffer, 0, read);                                               
	    }                                                                           
	} 

	public void toCallAsynchronous() {
		// A Handler made with no arguments is bound to the calling thread's Looper, so the posted
		// runnables run on that thread and not on the Timer thread.
		final Handler handler = new Handler();
		Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			// The counter belongs to the task object, so it persists across runs; it is only
			// changed inside the posted runnable, on the handler's thread.
			int count = 0;

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							System.out.println("sdgdsfgadfgfd" + count);
							count++;
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// The first run is immediate, then one every 5000 ms on the Timer's own background thread.
		timer.schedule(doAsynchronousTask, 0, 5000);
	}
}
