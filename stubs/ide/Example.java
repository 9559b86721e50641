// Example that plays the IDE's part (the IDE is not to be had here): it opens the popup action
// that plugin.xml registers for a file of a project, as the IDE's popup menu would, and ends when
// the action's dialog closes.
package ide;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.FileSystems;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Example {

	/** Arguments: the project folder, and the path of a file inside it. */
	public static void main(String[] args) throws Exception {
		Display display = new Display();
		open(new Shell(display), new File(args[0]), args[1]);
		display.dispose();
	}

	/** Runs the action whose nameFilter matches the file, in a part whose site has the given shell. */
	public static void open(Shell shell, File projectFolder, String path) throws Exception {
		NodeList contributions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Example.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("objectContribution");
		for (int i = 0; i < contributions.getLength(); i++) {
			Element contribution = (Element) contributions.item(i);
			if (FileSystems.getDefault().getPathMatcher("glob:" + contribution.getAttribute("nameFilter"))
					.matches(Paths.get(path).getFileName())) {
				Element action = (Element) contribution.getElementsByTagName("action").item(0);
				IObjectActionDelegate delegate = (IObjectActionDelegate) Class.forName(action.getAttribute("class"))
						.getDeclaredConstructor().newInstance();
				IWorkbenchPartSite site = answering(IWorkbenchPartSite.class, "getShell", shell);
				delegate.setActivePart(null, answering(IWorkbenchPart.class, "getSite", site));
				delegate.selectionChanged(null, new StructuredSelection(Workspace.project(projectFolder).getFile(path)));
				delegate.run(null);
				return;
			}
		}
		throw new IllegalArgumentException("No action in plugin.xml for " + path);
	}

	/** A stand-in for the workbench that answers only the named method, with the given value. */
	private static <T> T answering(Class<T> type, String name, Object value) {
		return type.cast(Proxy.newProxyInstance(Example.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					if (!method.getName().equals(name))
						throw new UnsupportedOperationException(method.getName());
					return value;
				}));
	}
}
