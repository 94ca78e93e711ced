/*
 * Sends form fields to the web service and turns the reply into a JSONObject. Both public methods
 * only name their fields and hand them to post, which builds the url-encoded body, sends it as a
 * POST, reads the whole reply and parses it. Any failure along the way, whether network, HTTP
 * status or JSON, is printed and comes back as null.
 */
package isc.app.autocareplus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts form fields to the web service and returns its answer as a JSONObject, or null when the
 * request or the parse fails. Called from AsyncTask.doInBackground, never on the main thread.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url, String type, String comp_id, String filter) {
		return post(url, "type", type, "comp_id", comp_id, "filter", filter);
	}

	public JSONObject getJSONFromUrl_new(String url, String Insurers, String Insured, String Veh_No,
			String Claim_No, String Make_model, String survey_status, String userId, String comp_id) {
		return post(url, "Insurers", Insurers, "Insured", Insured, "Veh_No", Veh_No, "Claim_No", Claim_No,
				"Make_model", Make_model, "survey_status", survey_status, "userId", userId, "comp_id", comp_id);
	}

	// fields holds name, value, name, value ...
	private JSONObject post(String url, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time: ("type","LD","comp_id","c4") becomes
			// type=LD&comp_id=c4.
			for (int i = 0; i < fields.length; i += 2) {
				if (i > 0)
					body.append('&');
				// Only values are URL-encoded and a null value is sent as empty, so a null filter
				// gives "filter=".
				body.append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// HttpURLConnection.getInputStream throws for error statuses such as 404; the catch
			// turns that into null, which noAnswerLeavesTheClaimsAlone relies on.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append('\n');
			br.close();
			// A reply that is not a JSON object makes this constructor throw, which also ends in
			// null.
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
