// Stand-in for the IDE's workspace (the IDE is not to be had here): a project is a plain folder
// and its files are plain files, read from disk on each call. Only the members that the plug-in
// calls are answered.
package ide;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class Workspace implements InvocationHandler {

	private final File root;

	private final File file;

	private Workspace(File root, File file) {
		this.root = root;
		this.file = file;
	}

	/** The project whose folder is root. */
	public static IProject project(File root) {
		return resource(IProject.class, root, root);
	}

	private static <T> T resource(Class<T> type, File root, File file) {
		return type.cast(Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { type },
				new Workspace(root, file)));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws CoreException {
		switch (method.getName()) {
		case "getProject":
			return project(root);
		case "getFile": // IProject.getFile(String): relative to the project
			return resource(IFile.class, root, new File(file, (String) args[0]));
		case "getParent":
			return resource(IContainer.class, root, file.getParentFile());
		case "getLocation":
			return new Path(file.getAbsolutePath());
		case "getFileExtension":
			return new Path(file.getName()).getFileExtension();
		case "exists":
			return file.exists();
		case "move": // a relative destination names the new file within the same folder
			File target = new File(file.getParentFile(), ((IPath) args[0]).toString());
			if (target.exists() || !file.renameTo(target))
				throw new CoreException(Status.error("Cannot move " + file + " to " + target));
			return null;
		case "refreshLocal": // nothing is cached: every call reads the disk
			return null;
		default:
			throw new UnsupportedOperationException(method.getName());
		}
	}
}
