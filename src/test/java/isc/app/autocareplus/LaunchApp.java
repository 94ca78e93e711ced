/*
 * Prints the launcher screen as indented text and, if that screen starts another one, prints that
 * screen too. print(Activity) writes the class name and action-bar title, then walks the content
 * view. print(View) goes depth-first and writes each TextView, subclasses such as buttons and edit
 * fields included. Every view prints at the same indent.
 */
package isc.app.autocareplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the stand-in web service and opens the launcher screen
 * in Robolectric, printing what it shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		App.startWebService();
		System.out.println("Web service stand-in: " + App.url());
		Activity home = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();
		print(home);
		// Reports the toast home showed, if any, for example when a fresh install has no user row.
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(home).getNextStartedActivity();
		// The next screen is built from the very intent home sent, so it receives the same extras.
		if (next != null)
			print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get());
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getActionBar().getTitle() + ")");
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
