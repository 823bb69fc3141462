/*
 * JUnit 4 tests that start the platform once per class in target/test-workspace and empty the
 * kept-perspectives node before each test. Each test then calls keep twice for the same id: the
 * first call is expected to yield six entries, and the second an empty map. This means the tests
 * run in the order: start, clear, test, and finally stop.
 */
package aero.minova.rcp.perspectiveswitcher.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

import aero.minova.rcp.perspectiveswitcher.KeepPerspectiveStart;
import aero.minova.rcp.perspectiveswitcher.commands.E4WorkbenchCommandConstants;

public class KeepPerspectiveHandlerTest {

	static final String ORDERS = E4WorkbenchCommandConstants.PERSPECTIVE_PREFIX + "orders";
	static final String MAIN = E4WorkbenchCommandConstants.SNIPPET_PERSPECTIVE;
	static Framework framework;

	@BeforeClass
	public static void startPlatform() throws Exception {
		framework = KeepPerspectiveStart.start("target/test-workspace");
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		framework.stop();
		framework.waitForStop(0);
	}

	@Before
	public void emptyNode() throws Exception {
		// Clearing and flushing matter because an entry left from an earlier test or run would
		// make the first call remove the perspective instead of adding it.
		KeepPerspectiveStart.keptPerspectives().clear();
		KeepPerspectiveStart.keptPerspectives().flush();
	}

	@Test
	public void keepsAFormPerspectiveOnDiskAndRemovesItOnTheSecondCall() throws Exception {
		// The expected values come from the model that keep builds: FormLabel and LocalizedLabel
		// from the label, LocalizedToolTip from the tooltip, and FormName from the persisted
		// state.
		assertEquals(Map.of(ORDERS + ".FormId", ORDERS, ORDERS + ".FormName", "Orders.xml", ORDERS + ".FormLabel", "Orders",
			ORDERS + ".IconURI", "icons/orders.png",
			ORDERS + ".LocalizedLabel", "Orders", ORDERS + ".LocalizedToolTip", "Orders form"), KeepPerspectiveStart.keep(ORDERS));
		// The entry must also reach the .prefs file that is named after the node, in the instance
		// area's settings folder.
		assertTrue(Files.readString(Path.of("target/test-workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings",
			"aero.minova.rcp.preferences.keptperspectives.prefs")).contains(ORDERS + ".FormName=Orders.xml"));

		assertEquals(Map.of(), KeepPerspectiveStart.keep(ORDERS));
	}

	@Test
	public void keepsAPerspectiveWithoutAttributesAsEmptyStringsAndRemovesItOnTheSecondCall() throws Exception {
		// The snippet perspective has no attributes set, so its five non-id values are expected to
		// be empty strings.
		assertEquals(Map.of(MAIN + ".FormId", MAIN, MAIN + ".FormName", "", MAIN + ".FormLabel", "", MAIN + ".IconURI", "",
			MAIN + ".LocalizedLabel", "", MAIN + ".LocalizedToolTip", ""), KeepPerspectiveStart.keep(MAIN));
		assertEquals(Map.of(), KeepPerspectiveStart.keep(MAIN));
	}
}
