package com.belretec.ide.soap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup menu action on a file (see plugin.xml): opens the soapcpp2 dialog on a header file and the
 * wsdl2h dialog on a .wsdl file.
 */
public class SoapAction implements IObjectActionDelegate {

	Shell shell;

	IFile file;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection)
			file = (IFile) ((IStructuredSelection) selection).getFirstElement();
	}

	public void run(IAction action) {
		// The dialogs' open(IFile) expects their controls to exist already.
		if ("wsdl".equals(file.getFileExtension())) {
			WsdlGui gui = new WsdlGui(shell);
			gui.create();
			gui.open(file);
		} else {
			SoapGui gui = new SoapGui(shell);
			gui.create();
			gui.open(file);
		}
	}
}
