/*
 * Formats signed decimal coordinates as a hemisphere letter plus an unsigned degree/minute/second
 * string of rationals.
 */
package isc.app.autocareplus;

class Format {
	/**
	 * One builder shared by every convert call and cleared at its start.
	 */
	private static StringBuilder sb = new StringBuilder(20);

	public static String latitudeRef(double latitude) {
		return latitude < 0.0d ? "S" : "N";
	}

	public static String longitudeRef(double longitude) {
		return longitude < 0.0d ? "W" : "E";
	}

	/**
	 * The sign is dropped, so latitudeRef or longitudeRef must supply the hemisphere. For example,
	 * 12.5 gives degree 12, then 750 - 720 = 30 minutes, then 0 seconds, producing
	 * "12/1,30/1,0/1000".
	 */
	public static final String convert(double latitude) {
		latitude = Math.abs(latitude);
		int degree = (int) latitude;
		latitude *= 60;
		latitude -= (degree * 60.0d);
		int minute = (int) latitude;
		latitude *= 60;
		latitude -= (minute * 60.0d);
		// Seconds keep three decimals by scaling by 1000 and truncating.
		int second = (int) (latitude * 1000.0d);

		sb.setLength(0);
		sb.append(degree);
		sb.append("/1,");
		sb.append(minute);
		sb.append("/1,");
		sb.append(second);
		sb.append("/1000");
		return sb.toString();
	}

}
