package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
