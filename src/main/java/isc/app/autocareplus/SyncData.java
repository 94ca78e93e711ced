/*
 * Uploads completed claims in the background. The caller sets webserviceurl and db before calling
 * doUpload. doUpload sets Tstatus to "Start" on the calling thread; a new thread then collects the
 * ids with status 1, posts every file in each claim's folder, marks a claim 2 when all its files
 * succeed, and sets Tstatus back to "End" even after an exception. Callers find out when the work
 * is done by polling Tstatus.
 */
package isc.app.autocareplus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the files of every completed claim (status 1) to the web service and marks each claim
 * whose files were all taken as uploaded (status 2). Tstatus is "End" while no upload runs.
 */
public class SyncData {
	public String webserviceurl;
	public SQLiteDatabase db;
	public String userId;
	/**
	 * volatile, so the "End" written by the worker thread is seen by whichever thread polls it.
	 */
	public volatile String Tstatus = "End";

	public void doUpload() {
		// Set before the thread starts, so a poll made right after doUpload returns already sees
		// "Start".
		Tstatus = "Start";
		new Thread(new Runnable() {
			public void run() {
				try {
					// Ids are copied out and the cursor closed before any network work starts.
					List<String> claims = new ArrayList<String>();
					Cursor c = db.rawQuery("SELECT Spot_ID FROM mm_data WHERE status=1", null);
					while (c.moveToNext())
						claims.add(c.getString(0));
					c.close();
					for (String Spot_ID : claims) {
						File[] files = new File(Environment.getExternalStorageDirectory() + "/iscData/" + Spot_ID).listFiles();
						boolean sent = true;
						// A claim with no folder (listFiles gives null) or an empty one keeps sent
						// true and is still marked 2.
						if (files != null)
							for (File file : files)
								sent = sent && upload(Spot_ID, file);
						if (sent)
							db.execSQL("UPDATE mm_data SET status='2' WHERE Spot_ID=?", new Object[] { Spot_ID });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after the catch too, so a failed run still reports "End".
				Tstatus = "End";
			}
		}).start();
	}

	// Same request as ReportActivity.upload: the raw file, then CRLF and the line "-- --".
	private boolean upload(String Spot_ID, File file) {
		try {
			// Spot_ID and the file name are URL-encoded so that a space or & in them stays inside
			// its own query value.
			URL url = new URL(webserviceurl + "/image_data.aspx?fpath=" + URLEncoder.encode(Spot_ID, "UTF-8")
					+ "&fname=" + URLEncoder.encode(file.getName(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary= ");
			OutputStream out = conn.getOutputStream();
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8096];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();
			out.write("\r\n-- --\r\n".getBytes());
			out.close();
			// Any status other than 200 counts as a failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String answer = br.readLine();
			br.close();
			// Success only when the first reply line equals "success", ignoring case; an empty
			// reply gives null and so false.
			return "success".equalsIgnoreCase(answer);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
