/*
 * Tests WebservicesUtils's lookup of the webservices component and its command runner, using the
 * platform from the project property manager, whose environment is the process's own. component()
 * builds the component under the second WIND_COMPONENTS root with links to gSOAP's installed
 * files, and GeneratorDialogsTest reuses it.
 */
package com.belretec.ide.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belretec.ide.common.core.installregistry.IWRInstallRegistry;
import com.belretec.ide.core.api.project.WRProjectPropertyManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class WebservicesUtilsTest {

	/**
	 * getPlatform ignores its argument, so null yields the one platform.
	 */
	static final IWRInstallRegistry.IWRPlatform PLATFORM = WRProjectPropertyManager.getInstance().getPlatform(null);

	/**
	 * The webservices component in the second of the WIND_COMPONENTS roots that pom.xml sets, made as
	 * the README says: links to gsoap's import files and type map.
	 */
	static Path component() throws IOException {
		// Needs at least two roots separated by ';'; fewer throws an index error.
		String[] roots = System.getenv("WIND_COMPONENTS").split(";");
		// The first root exists but stays empty, so getPath has to skip it to find the component.
		Files.createDirectories(Paths.get(roots[0]));
		Path component = Paths.get(roots[1], System.getenv("COMP_WEBSERVICES"));
		link(component.resolve("h/webservices/soap/import"), "/usr/share/gsoap/import");
		link(component.resolve("src/soap/typemap.dat"), "/usr/share/gsoap/WS/typemap.dat");
		return component;
	}

	private static void link(Path link, String target) throws IOException {
		// NOFOLLOW_LINKS sees a link even when its target is absent, so repeated calls never try
		// to create it twice.
		if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
			Files.createDirectories(link.getParent());
			Files.createSymbolicLink(link, Paths.get(target));
		}
	}

	@Test
	void getPathGivesFirstRootThatHoldsTheComponent() throws IOException {
		Path component = component();
		assertEquals(component.toString(), WebservicesUtils.getPath(PLATFORM));

		// With the component moved aside no root holds it, and getPath gives ""; finally moves it
		// back for later tests.
		Path aside = component.resolveSibling("aside");
		Files.move(component, aside);
		try {
			assertEquals("", WebservicesUtils.getPath(PLATFORM));
		} finally {
			Files.move(aside, component);
		}
	}

	/** Runs in pom.xml's execution platform-unset, whose environment lacks both variables. */
	@Test
	void getPathWithoutPlatformVariables() {
		assumeTrue(System.getenv("WIND_COMPONENTS") == null);
		assertEquals("", WebservicesUtils.getPath(PLATFORM));
	}

	@Test
	void runCommandReadsTheChosenStream() {
		// true reads standard output and drops the trailing newline: "a\nb\n" gives "a\nb".
		assertEquals("a\nb", WebservicesUtils.runCommand(PLATFORM, List.of("printf", "a\\nb\\n"), true));
		// false reads standard error, where ls names the missing path.
		assertTrue(WebservicesUtils.runCommand(PLATFORM, List.of("ls", "/no/such dir"), false).contains("/no/such dir"));
	}

	@Test
	void runCommandThatCannotLaunchGivesGenerationError() {
		// A command that cannot start yields a header naming the command joined by spaces, then
		// the exception.
		String output = WebservicesUtils.runCommand(PLATFORM, List.of("no-such-tool", "-x"), true);
		assertTrue(output.startsWith("SOAP Generation Error\n(no-such-tool -x):\njava.io.IOException"), output);
	}
}
