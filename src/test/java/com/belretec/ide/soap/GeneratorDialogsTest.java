/*
 * Drives the popup action end to end through Example.open, with the real soapcpp2 and wsdl2h, each
 * time on a fresh copy of the sample project. run arms a repeating display timer that visits each
 * newly visible shell once: message boxes are recorded as "title: text" and closed, and any other
 * shell's dialog goes to the test's consumer, which sets options and presses OK or Cancel. Tests
 * then check the recorded boxes and the files left in the webservices folder.
 */
package com.belretec.ide.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import ide.Example;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dialogs as the example opens them from plugin.xml, with the real soapcpp2 and wsdl2h. */
class GeneratorDialogsTest {

	@TempDir
	Path temp;

	/** A new copy of the example project, in a folder whose name holds a space. */
	private Path project() throws IOException {
		// The prefix puts a space in the folder name, so every path handed to the tools holds one.
		Path project = Files.createTempDirectory(temp, "my project");
		Path sample = Paths.get("stubs/project/webservices");
		Files.createDirectory(project.resolve("webservices"));
		// Only the two inputs are copied, so the tests that assert a generated file is absent
		// start from a folder without it.
		for (String name : new String[] { "calc.h", "adder.wsdl" })
			Files.copy(sample.resolve(name), project.resolve("webservices").resolve(name));
		return project;
	}

	/**
	 * Opens the action on a file of the project; 'dialog' sets the dialog's options and closes it,
	 * and each message box that follows is read and closed. Returns the boxes as "title: text".
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<String> run(Path project, String file, Consumer<T> dialog) throws Exception {
		// Makes sure the component with its import folder and type map exists before a tool runs.
		WebservicesUtilsTest.component();
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		List<String> boxes = new ArrayList<>();
		// Guards against handling a shell twice, since a shell can stay visible across several 100
		// ms ticks.
		Set<Shell> seen = new HashSet<>();
		display.timerExec(100, new Runnable() {
			public void run() {
				// Once the parent is disposed the timer is not re-armed, which ends the polling.
				if (parent.isDisposed())
					return;
				display.timerExec(100, this);
				for (Shell shell : display.getShells()) {
					if (shell.isDisposed() || !shell.isVisible() || !seen.add(shell))
						continue;
					// A JFace window keeps itself as its shell's data, which tells a message box
					// from the generator dialog.
					if (shell.getData() instanceof MessageDialog) {
						boxes.add(shell.getText() + ": " + text(shell));
						shell.close();
					} else
						dialog.accept((T) shell.getData());
				}
			}
		});
		try {
			// Finds the plugin.xml contribution whose name filter matches the file and runs its
			// action with parent as the shell.
			Example.open(parent, project.toFile(), file);
		} finally {
			parent.dispose();
		}
		return boxes;
	}

	/**
	 * Joins the text of every Label, depth first and without separators, which for a message box
	 * yields its message.
	 */
	private static String text(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren())
			if (child instanceof Label)
				text.append(((Label) child).getText());
			else if (child instanceof Composite)
				text.append(text((Composite) child));
		return text.toString();
	}

	/** The one message box, which has the given title; returns its text. */
	private static String onlyBox(List<String> boxes, String title) {
		// The failure message lists all boxes, so an unexpected extra box shows what it said.
		assertEquals(1, boxes.size(), boxes.toString());
		assertTrue(boxes.get(0).startsWith(title + ": "), boxes.get(0));
		return boxes.get(0);
	}

	private static void okWithCpp(SoapGui gui) {
		gui.soapCButton.setSelection(false);
		gui.soapCppButton.setSelection(true);
		// SWT's setSelection sends no Selection event, so the listeners are notified by hand to
		// make the dialog react as to a click.
		gui.soapCppButton.notifyListeners(SWT.Selection, new Event());
		gui.okPressed();
	}

	@Test
	void soapcpp2OnHeaderGeneratesSources() throws Exception {
		Path project = project();
		String box = onlyBox(run(project, "webservices/calc.h", (SoapGui gui) -> gui.okPressed()), "Soapcpp2 Plug-in");

		// The reported path includes the project folder with its space.
		assertTrue(box.contains("Saving " + project + "/webservices/soapStub.h"), box);
		for (String name : new String[] { "soapStub.h", "soapC.c", "soapClient.c", "soapServer.c" })
			assertTrue(Files.exists(project.resolve("webservices").resolve(name)), name);
	}

	@Test
	void wsdl2hWritesHeaderWithDefaultTypeMap() throws Exception {
		Path project = project();
		String box = onlyBox(run(project, "webservices/adder.wsdl", (WsdlGui gui) -> gui.okPressed()), "Wsdl2h Plug-in");

		// The expected type map is the link that component() made, which wsdl2h is shown by
		// default.
		String typemap = WebservicesUtilsTest.component() + "/src/soap/typemap.dat";
		assertTrue(box.contains("type map \"" + typemap + "\""), box);
		assertTrue(Files.readString(project.resolve("webservices/adder.h")).contains("urn:calc"));
	}

	@Test
	void cppRenamesStdsoap2OrSaysItIsMissing() throws Exception {
		Path project = project();
		// An empty stdsoap2.c gives the C++ option a file to rename.
		Files.createFile(project.resolve("webservices/stdsoap2.c"));
		onlyBox(run(project, "webservices/calc.h", GeneratorDialogsTest::okWithCpp), "Soapcpp2 Plug-in");
		assertTrue(Files.exists(project.resolve("webservices/stdsoap2.cpp")));
		assertFalse(Files.exists(project.resolve("webservices/stdsoap2.c")));
		assertTrue(Files.exists(project.resolve("webservices/soapC.cpp")));

		// A new project has no stdsoap2.c; the rename failure comes as the second box, after the
		// first.
		List<String> boxes = run(project(), "webservices/calc.h", GeneratorDialogsTest::okWithCpp);
		assertEquals("Soapcpp2 Plug-in: Unable to rename stdsoap2.c to stdsoap2.cpp:\nFile not found", boxes.get(1));
	}

	@Test
	void optionsChangeWhatIsGenerated() throws Exception {
		Path project = project();
		run(project, "webservices/calc.h", (SoapGui gui) -> {
			// Turning the client off drops soapClient.c but keeps soapServer.c; no WSDL is written
			// by default.
			gui.soapClientButton.setSelection(false);
			gui.okPressed();
		});
		assertTrue(Files.exists(project.resolve("webservices/soapServer.c")));
		assertFalse(Files.exists(project.resolve("webservices/soapClient.c")));
		assertFalse(Files.exists(project.resolve("webservices/calc.wsdl")));

		project = project();
		run(project, "webservices/calc.h", (SoapGui gui) -> {
			gui.soapWsdlButton.setSelection(true);
			gui.okPressed();
		});
		assertTrue(Files.exists(project.resolve("webservices/calc.wsdl")));

		project = project();
		run(project, "webservices/calc.h", (SoapGui gui) -> {
			// With the prefix "calc", calcStub.h is written in place of soapStub.h.
			gui.soapPrefixButton.setSelection(true);
			gui.soapPrefixText.setText("calc");
			gui.okPressed();
		});
		assertTrue(Files.exists(project.resolve("webservices/calcStub.h")));
		assertFalse(Files.exists(project.resolve("webservices/soapStub.h")));
	}

	@Test
	void cancelRunsNothing() throws Exception {
		Path project = project();
		// Cancel must show no box and leave no generated file.
		List<String> boxes = run(project, "webservices/calc.h", (SoapGui gui) -> gui.cancelPressed());

		assertEquals(List.of(), boxes);
		assertFalse(Files.exists(project.resolve("webservices/soapStub.h")));
	}
}
