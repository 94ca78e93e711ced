package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void openingTheListUploadsCompletedClaims() throws Exception {
		App.startWebService();
		AutocareMasterActivity home = App.home("u1", "c12");
		App.list(home);
		App.addClaim("101301", "1");
		App.addClaim("101302", "0");
		File folder = App.claimFolder("101301");
		folder.mkdirs();
		String[] names = { "a.jpg", "101301.txt" };
		for (String name : names) {
			Files.write(new File(folder, name).toPath(), ("content of " + name).getBytes());
			new File(App.SERVER_FILES, "101301/" + name).delete();
		}

		App.list(home);
		App.waitFor(() -> "2".equals(App.status("101301")));

		assertEquals("0", App.status("101302"));
		for (String name : names)
			assertArrayEquals(Files.readAllBytes(new File(folder, name).toPath()),
					Files.readAllBytes(new File(App.SERVER_FILES, "101301/" + name).toPath()));
	}

	@Test
	public void closingTheListStopsItsTimer() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<ListViewMainActivity> list = Robolectric.buildActivity(ListViewMainActivity.class).setup();
		List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
		assertEquals(1, timers.size());

		list.destroy();
		timers.get(0).join(5000);
		assertFalse(timers.get(0).isAlive());
	}
}
