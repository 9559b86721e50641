/*
 * Shows a modal dialog of wsdl2h options for a WSDL file and, on OK, runs wsdl2h on it in the
 * project's platform environment. The caller creates the dialog, then calls open(IFile). That
 * method records the file, project and platform, fills in the default type map path and runs the
 * event loop until the shell is disposed. generateHeader turns the widgets' states into an
 * argument list, shows the tool's error-stream text and refreshes the project so the new header
 * appears in the workspace.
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
import org.eclipse.core.runtime.NullProgressMonitor;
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

public class WsdlGui extends Dialog {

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
	int TEXTWIDTH = 325;

	// Large label widths
	int LARGELABELWIDTH = 200;

	// Small label widths
	int LABELWIDTH = 100;

	Shell parentShell;

	IFile file;

	IProject project;

	IWRInstallRegistry.IWRPlatform platform;

	// Wsdl2h generation
	Button wsdlCButton, wsdlCppButton;

	Button wsdlPrefixButton;

	Text wsdlPrefixText;

	Button wsdlTypemapButton;

	Text wsdlTypemapText;

	Text wsdlOtherText;

	public WsdlGui(Shell shell) {
		super(shell);
		parentShell = shell;
	}

	/**
	 * Requires create() to have been called first, because getShell and wsdlTypemapText are null
	 * until the dialog contents are built; returns only after the dialog closes.
	 */
	public void open(IFile file) {
		Shell shell = getShell();
		shell.setText("Generate SOAP Header File");

		// cache a copy of the arguments for later use
		this.file = file;

		// extract some useful data from the file argument
		project = file.getProject();
		// getPath needs the platform to find the webservices directory; when none is found it
		// returns an empty string and the default type map becomes just /src/soap/typemap.dat.
		platform = WRProjectPropertyManager.getInstance().getPlatform(project);

		// fill in the default type map file
		wsdlTypemapText.setText(WebservicesUtils.getPath(this.platform)
				+ "/src/soap/typemap.dat");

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
	 * Adds four rows in the order format, prefix, type map and other options, so the prefix row
	 * shows above the type map row; each row's leading control is LARGELABELWIDTH wide so the
	 * inputs line up.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Label scgSrcFormatLabel, wsdlOtherLabel;
		Composite scgRow4Comp, scgRow7Comp, scgRow8Comp, scgRow9Comp;
		RowLayout rowLayout = new RowLayout();
		RowData rowData;

		scgRow4Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow4Comp.setLayout(rowLayout);

		scgSrcFormatLabel = new Label(scgRow4Comp, SWT.NULL);
		scgSrcFormatLabel.setText("Generated header format:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		scgSrcFormatLabel.setLayoutData(rowData);

		// C is the default and adds -c; choosing C++ adds no flag at all, since only wsdlCButton
		// is read later.
		wsdlCButton = new Button(scgRow4Comp, SWT.RADIO);
		wsdlCButton.setText("C");
		wsdlCButton.setSelection(true);
		rowData = new RowData(LABELWIDTH, SWT.DEFAULT);
		wsdlCButton.setLayoutData(rowData);

		wsdlCppButton = new Button(scgRow4Comp, SWT.RADIO);
		wsdlCppButton.setText("C++");
		wsdlCppButton.setSelection(false);

		scgRow8Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow8Comp.setLayout(rowLayout);

		wsdlPrefixButton = new Button(scgRow8Comp, SWT.CHECK);
		wsdlPrefixButton.setText("Base namespace prefix:");
		wsdlPrefixButton.setSelection(false);
		wsdlPrefixButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Keeps the text's enabled state matching the check box; generateHeader reads the
				// box, not the text, to decide whether to pass -n.
				wsdlPrefixText.setEnabled(((Button) e.widget).getSelection());
			}

		});
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		wsdlPrefixButton.setLayoutData(rowData);

		wsdlPrefixText = new Text(scgRow8Comp, SWT.BORDER);
		// Defaults to ns, but it is passed as -n only while wsdlPrefixButton is checked.
		wsdlPrefixText.setText("ns");
		wsdlPrefixText.setEnabled(false);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		wsdlPrefixText.setLayoutData(rowData);

		scgRow7Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow7Comp.setLayout(rowLayout);

		wsdlTypemapButton = new Button(scgRow7Comp, SWT.CHECK);
		wsdlTypemapButton.setText("Use type map file:");
		// Unlike the prefix option, the type map is on by default and its text starts enabled to
		// match, so a default run passes -t with the path filled in by open.
		wsdlTypemapButton.setSelection(true);
		wsdlTypemapButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				wsdlTypemapText
						.setEnabled(((Button) e.widget).getSelection());
			}

		});
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		wsdlTypemapButton.setLayoutData(rowData);

		wsdlTypemapText = new Text(scgRow7Comp, SWT.BORDER);
		wsdlTypemapText.setEnabled(true);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		wsdlTypemapText.setLayoutData(rowData);

		scgRow9Comp = new Composite(composite, SWT.NONE);
		rowLayout = new RowLayout();
		rowLayout.marginTop = MARGIN_TOP;
		rowLayout.marginBottom = MARGIN_BOTTOM;
		rowLayout.marginRight = MARGIN_RIGHT;
		rowLayout.spacing = SPACING;
		scgRow9Comp.setLayout(rowLayout);

		wsdlOtherLabel = new Label(scgRow9Comp, SWT.NULL);
		wsdlOtherLabel.setText("Other options:");
		rowData = new RowData(LARGELABELWIDTH, SWT.DEFAULT);
		wsdlOtherLabel.setLayoutData(rowData);

		// Any whitespace-separated tokens typed here are appended as extra arguments just before
		// the WSDL path.
		wsdlOtherText = new Text(scgRow9Comp, SWT.BORDER);
		wsdlOtherText.setEnabled(true);
		rowData = new RowData(TEXTWIDTH, SWT.DEFAULT);
		wsdlOtherText.setLayoutData(rowData);

		return composite;
	}

	/**
	 * Runs wsdl2h synchronously on the UI thread, so the dialog stays up until the tool finishes
	 * and its output dialog is dismissed, and only then closes.
	 */
	protected void okPressed() {
		this.generateHeader();
		this.close();
	}

	protected void cancelPressed() {
		this.close();
	}

	/**
	 * Generate the header (.h) file from the wsdl
	 */
	private void generateHeader() {
		Shell shell = new Shell(this.parentShell);

		// construct the wsdl2h command
		List<String> wsdl2hCommand = new ArrayList<String>(Arrays.asList("wsdl2h"));

		// With all defaults the list becomes wsdl2h -c -t <webservices path>/src/soap/typemap.dat
		// <WSDL path>; the WSDL file always comes last.
		if (wsdlCButton.getSelection())
			wsdl2hCommand.add("-c"); // Generated C output instead of C++
		if (wsdlPrefixButton.getSelection())
			wsdl2hCommand.addAll(Arrays.asList("-n", wsdlPrefixText.getText())); // Base namespace prefix
		if (wsdlTypemapButton.getSelection())
			wsdl2hCommand.addAll(Arrays.asList("-t", wsdlTypemapText.getText())); // Type map file
		// Free text is split at white space into options; each other value is a single argument.
		if (wsdlOtherText.getText().trim().length() > 0)
			wsdl2hCommand.addAll(Arrays.asList(wsdlOtherText.getText().trim().split("\\s+"))); // other
																		// options
		wsdl2hCommand.add(file.getLocation().toString());

		// Passing false makes runCommand return what wsdl2h wrote to its error stream, or an error
		// message if the launch fails.
		String wsdl2hOutput = WebservicesUtils.runCommand(this.platform,
				wsdl2hCommand, false);

		MessageDialog.openInformation(shell, "Wsdl2h Plug-in", wsdl2hOutput);
		// wsdl2h writes its output outside the workspace API, so a full-depth refresh is needed
		// before it shows in the project; a failure is reported but not rethrown.
		try {
			this.project
					.refreshLocal(IResource.DEPTH_INFINITE,
							new NullProgressMonitor());
		} catch (CoreException e) {
			MessageDialog.openInformation(shell, "Wsdl2h Plug-in",
					"Unable to refresh view!");
		}
		shell.dispose();
	}

}
