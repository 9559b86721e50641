/*
 * Shows a modal dialog of soapcpp2 options for a header file and, on OK, runs soapcpp2 on that
 * file in the project's platform environment. The caller creates the dialog and then calls
 * open(IFile). That method records the file, its project and platform, fills in the default import
 * path and runs the event loop until the shell is disposed. createDialogArea builds the option
 * widgets, and generateSource later reads their selection states to build the argument list. After
 * the run the tool's error-stream text is shown, stdsoap2.c is renamed for C++ output, and the
 * project is refreshed so the workspace sees the generated files.
 */
package com.belretec.ide.soap;

import com.belretec.ide.common.core.installregistry.IWRInstallRegistry;
import com.belretec.ide.core.api.project.WRProjectPropertyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SoapGui extends Dialog {

	/**
	 * The layout metrics below are copied into every row's RowLayout and RowData in
	 * createDialogArea, so changing one changes all rows alike.
	 */
	int MARGIN_TOP = 7;

	// insets
	int MARGIN_BOTTOM = 0;

	int MARGIN_RIGHT = 0;

	// spacing between columns
	int SPACING = 5;

	// text area widths
	int TEXTWIDTH = 200;

	// Large label widths
	int LARGELABELWIDTH = 245;

	// Small label widths
	int LABELWIDTH = 100;

	Shell parentShell;

	/**
	 * The header file passed to open; its location becomes soapcpp2's input and its parent folder
	 * the -d target directory.
	 */
	IFile file;

	IProject project;

	IWRInstallRegistry.IWRPlatform platform;

	// SOAP generation
	Button soap11Button, soap12Button, soapCButton, soapCppButton,
			soapServerButton, soapClientButton, soapWsdlButton,
			soapImportButton;

	/**
	 * Holds the #import path(s); its text is filled only in open, after the widgets exist, and it
	 * is enabled only while soapImportButton is checked.
	 */
	Text soapImportText;

	Button soapPrefixButton;

	Text soapPrefixText;

	Text soapOtherText;

	public SoapGui(Shell shell) {
		super(shell);
		parentShell = shell;
	}

	/**
	 * Requires create() to have been called first, because getShell and soapImportText are null
	 * until the dialog contents are built; returns only after the dialog closes.
	 */
	public void open(IFile file) {
		Shell shell = getShell();
		shell.setText("Generate SOAP Sources");

		// cache a copy of the arguments for later use
		this.file = file;

		// extract some useful data from the file argument
		project = file.getProject();
		// The platform must be set before the import default is built, since getPath resolves the
		// webservices directory from it; when none is found getPath returns an empty string and
		// the field holds just /h/webservices/soap/import.
		platform = WRProjectPropertyManager.getInstance().getPlatform(project);

		// fill in the default import path
		soapImportText.setText(WebservicesUtils.getPath(this.platform)
				+ "/h/webservices/soap/import");

		shell.pack();
		shell.open();

		// Blocks the caller until okPressed or cancelPressed closes and disposes the shell;
		// sleeping when no events are queued keeps the loop from spinning.
		Display display = this.parentShell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Builds seven rows, each its own Composite with a RowLayout. Every row's leading control
	 * except the WSDL check box is LARGELABELWIDTH wide, so the controls after it line up in a
	 * column. The initial selections set here are the defaults that generateSource reads.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Label scgNsEncodingsLabel, scgSrcFormatLabel, scgSrcFilesPrjLabel, soapOtherLabel;
		Composite scgRow3Comp, scgRow4Comp, scgRow5Comp, scgRow6Comp, scgRow7Comp, scgRow8Comp, scgRow9Comp;
		RowLayout rowLayout = new RowLayout();
		RowData rowData;

		scgRow3Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow3Comp.setLayout(rowLayout);

		scgNsEncodingsLabel = new Label(scgRow3Comp, SWT.NULL);
		scgNsEncodingsLabel.setText("Namespaces and encodings:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		scgNsEncodingsLabel.setLayoutData(rowData);

		// The two radio buttons share a parent composite, so SWT keeps them mutually exclusive;
		// SOAP 1.1 is the default, and generateSource passes -1 or -2 from this pair.
		soap11Button = new Button(scgRow3Comp, SWT.RADIO);
		soap11Button.setText("SOAP 1.1");
		soap11Button.setSelection(true);
		rowData = new RowData(LABELWIDTH, SWT.DEFAULT);
		soap11Button.setLayoutData(rowData);

		soap12Button = new Button(scgRow3Comp, SWT.RADIO);
		soap12Button.setText("SOAP 1.2");
		soap12Button.setSelection(false);

		scgRow4Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow4Comp.setLayout(rowLayout);

		scgSrcFormatLabel = new Label(scgRow4Comp, SWT.NULL);
		scgSrcFormatLabel.setText("Generated source format:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		scgSrcFormatLabel.setLayoutData(rowData);

		soapCButton = new Button(scgRow4Comp, SWT.RADIO);
		soapCButton.setText("C");
		soapCButton.setSelection(true);
		rowData = new RowData(LABELWIDTH, SWT.DEFAULT);
		soapCButton.setLayoutData(rowData);

		soapCppButton = new Button(scgRow4Comp, SWT.RADIO);
		soapCppButton.setText("C++");
		soapCppButton.setSelection(false);
		soapCppButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires this for a radio that loses its selection, so the check lets only
				// choosing C++ turn on the import option and its text; switching back to C leaves
				// them on.
				if (((Button) e.widget).getSelection()) {
					soapImportButton.setSelection(true);
					soapImportText.setEnabled(true);
				}
			}

		});

		scgRow5Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow5Comp.setLayout(rowLayout);

		scgSrcFilesPrjLabel = new Label(scgRow5Comp, SWT.NULL);
		scgSrcFilesPrjLabel.setText("Add SOAP source files to project:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		scgSrcFilesPrjLabel.setLayoutData(rowData);

		// Both sources are on by default; generateSource adds -S or -C for whichever box is
		// unchecked, so unchecking both passes both flags.
		soapServerButton = new Button(scgRow5Comp, SWT.CHECK);
		soapServerButton.setText("Server");
		soapServerButton.setSelection(true);
		rowData = new RowData(LABELWIDTH, SWT.DEFAULT);
		soapServerButton.setLayoutData(rowData);

		soapClientButton = new Button(scgRow5Comp, SWT.CHECK);
		soapClientButton.setText("Client");
		soapClientButton.setSelection(true);

		scgRow6Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow6Comp.setLayout(rowLayout);

		soapWsdlButton = new Button(scgRow6Comp, SWT.CHECK);
		soapWsdlButton.setText("Generate WSDL and schema files");
		soapWsdlButton.setSelection(false);

		scgRow7Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow7Comp.setLayout(rowLayout);

		soapImportButton = new Button(scgRow7Comp, SWT.CHECK);
		soapImportButton.setText("Use path(s) for #import:");
		soapImportButton.setSelection(false);
		soapImportButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Keeps the text's enabled state matching the check box; generateSource reads the
				// box, not the text, to decide whether to pass -I.
				soapImportText.setEnabled(((Button) e.widget).getSelection());
			}
		});
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		soapImportButton.setLayoutData(rowData);

		soapImportText = new Text(scgRow7Comp, SWT.BORDER);
		soapImportText.setEnabled(false);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		soapImportText.setLayoutData(rowData);

		scgRow8Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow8Comp.setLayout(rowLayout);

		soapPrefixButton = new Button(scgRow8Comp, SWT.CHECK);
		soapPrefixButton.setText("Prefix for generated file names:");
		soapPrefixButton.setSelection(false);
		soapPrefixButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				soapPrefixText.setEnabled(((Button) e.widget).getSelection());
			}

		});
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		soapPrefixButton.setLayoutData(rowData);

		// Defaults to soap, but it is passed as -p only while soapPrefixButton is checked.
		soapPrefixText = new Text(scgRow8Comp, SWT.BORDER);
		soapPrefixText.setText("soap");
		soapPrefixText.setEnabled(false);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		soapPrefixText.setLayoutData(rowData);

		scgRow9Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow9Comp.setLayout(rowLayout);

		soapOtherLabel = new Label(scgRow9Comp, SWT.NULL);
		soapOtherLabel.setText("Other options:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		soapOtherLabel.setLayoutData(rowData);

		soapOtherText = new Text(scgRow9Comp, SWT.BORDER);
		soapOtherText.setEnabled(true);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		soapOtherText.setLayoutData(rowData);

		return composite;
	}

	/**
	 * Runs the tool synchronously on the UI thread, so the dialog stays up until soapcpp2 finishes
	 * and its output dialog is dismissed, and only then closes.
	 */
	protected void okPressed() {
		this.generateSource();
		this.close();
	}

	protected void cancelPressed() {
		this.close();
	}

	/**
	 * Generate the SOAP sources from the header file
	 * 
	 */
	private void generateSource() {
		// A temporary child shell parents every message dialog in this method and is disposed at
		// the end.
		Shell shell = new Shell(this.parentShell);

		// construct the soapcpp2 command
		List<String> soapcpp2Command = new ArrayList<String>(Arrays.asList("soapcpp2", "-L", "-x"));

		// With all defaults the list becomes soapcpp2 -L -x -1 -c -w -d <header's folder> <header
		// path>; -L -x always lead, and the folder and the header always come last.
		if (soap11Button.getSelection())
			soapcpp2Command.add("-1"); // Use SOAP 1.1 only
		else
			soapcpp2Command.add("-2"); // Use SOAP 1.2 only
		if (soapCButton.getSelection())
			soapcpp2Command.add("-c"); // Generate C sources instead of C++
		if (!soapClientButton.getSelection())
			soapcpp2Command.add("-S"); // Generate server-side sources only
		if (!soapServerButton.getSelection())
			soapcpp2Command.add("-C"); // Generate client-side sources only
		if (!soapWsdlButton.getSelection())
			soapcpp2Command.add("-w"); // Don't generate WSDL and schema
											// files
		if (soapImportButton.getSelection())
			soapcpp2Command.addAll(Arrays.asList("-I", soapImportText.getText())); // Import directory path.
		if (soapPrefixButton.getSelection())
			soapcpp2Command.addAll(Arrays.asList("-p", soapPrefixText.getText())); // Prefix for generated file names.
		// Free text is split at white space into options; each other value is a single argument.
		if (soapOtherText.getText().trim().length() > 0)
			soapcpp2Command.addAll(Arrays.asList(soapOtherText.getText().trim().split("\\s+"))); // other
																			// options
		// append the header file generation parameters
		soapcpp2Command.addAll(Arrays.asList("-d", file.getParent().getLocation().toString())); // Target directory.
		soapcpp2Command.add(file.getLocation().toString()); // Input header file.

		// Passing false makes runCommand return what soapcpp2 wrote to its error stream, or an
		// error message if the launch fails.
		String soapcpp2Output = WebservicesUtils.runCommand(
				this.platform, soapcpp2Command, false);

		MessageDialog.openInformation(shell, "Soapcpp2 Plug-in",
				soapcpp2Output);
		// Uses the radio state rather than the -c flag, and looks for stdsoap2.c only in the
		// project's webservices folder.
		if (soapCppButton.getSelection()) {
			// rename stdsoap2.c to stdsoap2.cpp
			IFile soap2cfile = this.project.getFile("webservices/stdsoap2.c");
			if (soap2cfile.exists()) {
				// A relative destination path is resolved against the file's parent folder, so the
				// file is renamed in place; force=true lets the move go ahead even when the
				// resource is out of sync with the file system.
				IPath newName = new Path("stdsoap2.cpp");
				try {
					soap2cfile.move(newName, true, new NullProgressMonitor());
				} catch (CoreException ex) {
					MessageDialog.openInformation(shell, "Soapcpp2 Plug-in",
							"Unable to rename stdsoap2.c to stdsoap2.cpp:\n"
							+ ex.getMessage());
				}
			} else if (!this.project.getFile("webservices/stdsoap2.cpp").exists()) {
				// Reported only when neither stdsoap2.c nor stdsoap2.cpp exists; a stdsoap2.cpp
				// that is already present counts as success.
				MessageDialog
						.openInformation(shell, "Soapcpp2 Plug-in",
								"Unable to rename stdsoap2.c to stdsoap2.cpp:\nFile not found");
			}
		}

		// soapcpp2 writes its files outside the workspace API, so a full-depth refresh is needed
		// before they show in the project; a failure is reported but not rethrown.
		try {
			this.project
					.refreshLocal(IResource.DEPTH_INFINITE,
							new NullProgressMonitor());
		} catch (CoreException e) {
			MessageDialog.openInformation(shell, "Soapcpp2 Plug-in",
					"Unable to refresh view!");
		}
		shell.dispose();
	}
}
