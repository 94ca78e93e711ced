package isc.app.autocareplus;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
