package com.belretec.ide.soap;

import com.belretec.ide.common.core.installregistry.IWRInstallRegistry;
import com.belretec.ide.common.core.installregistry.WRInstallRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWTException;

/**
 * A few services to support invocation of command-line programs for generating
 * SOAP stubs.
 */
public class WebservicesUtils {

	/**
	 * Return a string that indicates the path to the webservices component in
	 * the selected toolset. If there is no such path or the path is invalid
	 * an empty string is returned.
	 */
	public static String getPath(IWRInstallRegistry.IWRPlatform platform) {
		// Reads environment variables defined for the given platform.
		Map vars = WRInstallRegistry.getInstance().getWREnv()
				.getVars(platform);

		Object WIND_COMPONENTS = vars.get("WIND_COMPONENTS");
		Object COMP_WEBSERVICES = vars.get("COMP_WEBSERVICES");

		// Values that are missing or not strings give "".
		if (WIND_COMPONENTS != null && WIND_COMPONENTS instanceof String)
			if (COMP_WEBSERVICES != null && COMP_WEBSERVICES instanceof String) {
				String pathList = (String) WIND_COMPONENTS;
				String webservicesRelativePath = (String) COMP_WEBSERVICES;
				// WIND_COMPONENTS is a ';'-separated list of roots. The first root that contains
				// COMP_WEBSERVICES wins. For example, "/opt/x;/opt/y" with "comp", where only
				// /opt/y/comp exists, gives "/opt/y/comp".
				String[] paths = pathList.split(";");

				for (int i = 0; i < paths.length; i++) {
					IPath filePath = new Path(paths[i]);
					IPath expandedPath = filePath
							.append(webservicesRelativePath);

					File webservicesFile = expandedPath.toFile();
					if (webservicesFile.exists()) {
						return expandedPath.toString();
					}
				}
				// no path to webservices.
				return "";
			}
		// webservices directory not in path
		return "";
	}

	/**
	 * Run the command and return its output, read from the standard output
	 * if inputOrError is true and from the error stream otherwise.
	 */
	public static String runCommand(IWRInstallRegistry.IWRPlatform platform, List<String> command, boolean inputOrError) {
		// Stays "no output" only if exec returns null without throwing.
		String commandOutputString = "no output";

		Process commandProcess = null;
		BufferedReader commandInputStream;
		// launch the command in the platform environment
		try {
			commandProcess = WRInstallRegistry.getInstance().getWREnv()
					.exec(platform, command);
		} catch (IOException ex) {
			commandOutputString = "SOAP Generation Error\n("
					+ String.join(" ", command) + "):\n";
			// Keeps the finally block from trying to read output after a failed launch.
			commandProcess = null;
			commandOutputString = exceptionMessage(commandOutputString, ex);
		} finally {
			// extract the command's output
			if (commandProcess != null) {
				// Only the chosen stream is read, line by line until it closes. The exit status is
				// not checked.
				commandInputStream = new BufferedReader(new InputStreamReader(inputOrError ? commandProcess.getInputStream() : commandProcess.getErrorStream()));
				try {
					String tempString = "no output";
					// Lines are joined with "\n" and no trailing newline.
					commandOutputString = commandInputStream.readLine();
					while ((tempString = commandInputStream.readLine()) != null) {
						commandOutputString = commandOutputString
								.concat("\n");
						commandOutputString = commandOutputString
								.concat(tempString);
					}
					commandInputStream.close();
					commandProcess.getOutputStream().close();
					(inputOrError ? commandProcess.getErrorStream() : commandProcess.getInputStream()).close();
				} catch (IOException ex) {
					commandOutputString = exceptionMessage(
							"SOAP Generation InputStream read Error: ", ex);
				}
			}
		}
		return commandOutputString;
	}

	/**
	 * Append any of the information available from the message of exception e
	 * into the final, extended message and finally return the message.
	 * 
	 * if e == null then no message extension is done.
	 */
	private static String exceptionMessage(String message, Exception e) {
		// For SWTException the cause is appended after ":\n". For other exceptions toString()
		// supplies the class name and message.
		if (e != null) {
			if (e instanceof SWTException) {
				SWTException swte = (SWTException) e;

				message = message.concat(swte.getMessage());
				if (swte.throwable != null)
					message = message.concat(":\n" + swte.throwable.toString());
			} else
				message = message.concat(e.toString());
		}
		return message;
	}
}
