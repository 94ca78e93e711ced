/*
 * Binds a Cursor of claim rows to a list. getCount is the cursor's row count. getView inflates a
 * fresh row layout, moves the cursor to the requested position and copies nine text columns into
 * their TextViews. It also turns the numeric Status code into a label. updateResults swaps in a
 * new cursor and asks the list to redraw.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClaimAdopter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared by all getView calls, which move its position; the list only ever sees the row most
	 * recently moved to.
	 */
	Cursor cursor;

	public ClaimAdopter(Context context, Cursor cur) {
		mContext = context;
		cursor = cur;
	}
	public int getCount() {
		return cursor.getCount();
	}

	/**
	 * Returns the position itself rather than row data, so callers must read the cursor to get
	 * field values.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the cursor; notifyDataSetChanged makes the list call getCount and getView again
	 * against it.
	 */
	public void updateResults(Cursor cur) {

		cursor = cur;
		/*
		 * Triggers the list update
		 */
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call; convertView is not reused.
		final View view = inflater.inflate(R.layout.listview_each_item, null);
		// The cursor must sit on the requested row before any column is read, since every
		// getString below reads its current row.
		cursor.moveToPosition(position);
		
		
		// Status must not be null here, because equals is called on it below.
		String status = cursor.getString(cursor.getColumnIndex("Status"));
		String Spot_ID = cursor.getString(cursor.getColumnIndex("Spot_ID"));
		TextView vSpot_ID = (TextView) view.findViewById(R.id.Spot_ID);
		vSpot_ID.setText(Spot_ID);

		String lSpot_Date = cursor.getString(cursor.getColumnIndex("Spot_date"));
		TextView vSpot_Date = (TextView) view.findViewById(R.id.Spot_Date);
		vSpot_Date.setText(lSpot_Date);
		
		String Survey_No = cursor.getString(cursor.getColumnIndex("Survey_No"));
		TextView vSurvey_No = (TextView) view.findViewById(R.id.Survey_No);
		vSurvey_No.setText(Survey_No);
		
		String Veh_No = cursor.getString(cursor.getColumnIndex("Veh_No"));
		TextView vVeh_No = (TextView) view.findViewById(R.id.Veh_No);
		vVeh_No.setText(Veh_No);
		
		String Claim_No = cursor.getString(cursor.getColumnIndex("Claim_No"));
		TextView vClaim_No = (TextView) view.findViewById(R.id.Claim_No);
		vClaim_No.setText(Claim_No);
		
		String repairer_name = cursor.getString(cursor.getColumnIndex("repairer_name"));
		TextView vrepairer_name = (TextView) view.findViewById(R.id.repairer_name);
		vrepairer_name.setText(repairer_name);
		
		String Make_model = cursor.getString(cursor.getColumnIndex("Make_model"));
		TextView vMake_model = (TextView) view.findViewById(R.id.Make_model);
		vMake_model.setText(Make_model);
		
		
		String Insured = cursor.getString(cursor.getColumnIndex("Insured"));
		TextView vInsured = (TextView) view.findViewById(R.id.Insured);
		vInsured.setText(Insured);

		String Insurers = cursor.getString(cursor.getColumnIndex("Insurers"));
		TextView vInsurers = (TextView) view.findViewById(R.id.Insurers);
		vInsurers.setText(Insurers);
		
		
		TextView txtstatus = (TextView) view.findViewById(R.id.status);
		// Maps "0" to Pending, "1" to Complete and "2" to Complete/Uploaded; any other value is
		// shown unchanged. The separate "2" test cannot match a value already mapped, since
		// "Complete" differs from "2".
		if (status.equals("0"))
			status = "Pending";
		else if (status.equals("1"))
			status = "Complete";
		if (status.equals("2"))
			status = "Complete/Uploaded";
		txtstatus.setText(status);
		return view;

	}
	/**
	 * Returns the parsed value, or 0 when the text is not a number: "12.5" gives 12.5 and "abc"
	 * gives 0. A null argument is not caught, since parseDouble throws NullPointerException, not
	 * NumberFormatException.
	 */
	public static double isNumeric(String str) {
		double i = 0;
		try {
			i = Double.parseDouble(str);
			
		}catch(NumberFormatException nfe) {
		  return i;
		}
		return i;
	}
}
