package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The resources that aapt packs keep the ids of the committed R.java, which the code is built with. */
public class ResourceIdsTest {

	@Test
	public void packedResourcesKeepTheCommittedIds() throws Exception {
		String packed = new String(Files.readAllBytes(Paths.get("target/aapt-r/isc/app/autocareplus/R.java")));
		Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(packed);
		int checked = 0;
		while (type.find()) {
			Matcher constant = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (constant.find()) {
				int committed = Class.forName(R.class.getName() + "$" + type.group(1)).getField(constant.group(1)).getInt(null);
				assertEquals(type.group(1) + "." + constant.group(1), Integer.decode(constant.group(2)).intValue(), committed);
				checked++;
			}
		}
		assertTrue(checked > 60);
	}
}
