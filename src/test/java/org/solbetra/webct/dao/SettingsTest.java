/*
 * Runs a second copy of the library in its own class loader, so that it reads the webct.properties
 * under src/test/oracle, and checks the results through reflection. Here the term is absent, the
 * children come back in a fixed order and the page of members carries a nickname.
 */
package org.solbetra.webct.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SettingsTest {

	/**
	 * A fresh copy of the library, with the settings in src/test/oracle ahead of the others:
	 * Oracle's SQL and rownum pages, the statements for versions below 13, one statement replaced.
	 */
	@Test
	public void oracleVersion12AndAReplacedStatement() throws Exception {
		// Under Maven Surefire the test class path is given in surefire.test.class.path; otherwise
		// java.class.path is used.
		String[] paths = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator);
		URL[] urls = new URL[paths.length + 1];
		urls[0] = new File("src/test/oracle/").toURI().toURL();
		for (int i = 0; i < paths.length; i++) {
			urls[i + 1] = new File(paths[i]).toURI().toURL();
		}
		// The parent is the system loader's parent, so the library classes and their static
		// settings load again from these URLs instead of being shared with this test.
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		// Loading the H2 driver through the new loader runs its registration with DriverManager.
		Class.forName("org.h2.Driver", true, loader);
		loader.loadClass("org.solbetra.webct.example.VistaExample").getMethod("createStandIn").invoke(null);
		// Classes from this loader are distinct from the ones the test was compiled against, so
		// every call goes through reflection instead of a cast.
		Object service = loader.loadClass(LearningContextService.class.getName()).getMethod("getInstance").invoke(null);
		Object section = call(service, "getLCInfo", Long.class, new Long(5));
		assertEquals("/Server/Domain/Solbetra/BIO101/BIO101-A", call(section, "getPath", null, null));
		assertEquals(new Long(3), call(section, "getInstitutionLCId", null, null));
		assertNull(call(section, "getTerm", null, null));
		assertEquals(Arrays.asList(new Long[] {new Long(6), new Long(5)}), call(service, "getLCChildren", Long.class, new Long(4)));
		List page = (List)section.getClass().getMethod("getMembers", new Class[] {List.class, int.class, int.class})
				.invoke(section, new Object[] {Arrays.asList(new String[] {"SINS", "SSTU", "STEA"}), new Integer(1), new Integer(2)});
		assertEquals(2, page.size());
		assertEquals("pjames", call(page.get(0), "getUserId", null, null));
		assertEquals("PJ", call(page.get(0), "getNickname", null, null));
		assertEquals("mjones", call(page.get(1), "getUserId", null, null));
	}

	/**
	 * Calls a public method with no argument when argType is null, else with the one given
	 * argument.
	 */
	private static Object call(Object target, String method, Class argType, Object arg) throws Exception {
		if (argType == null) {
			return target.getClass().getMethod(method).invoke(target);
		}
		return target.getClass().getMethod(method, new Class[] {argType}).invoke(target, new Object[] {arg});
	}
}
