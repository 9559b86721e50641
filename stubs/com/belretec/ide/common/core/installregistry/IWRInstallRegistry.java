// Stand-in for the IDE's install registry interface (the IDE is not to be had here): only the
// platform type that the plug-in names.
package com.belretec.ide.common.core.installregistry;

public interface IWRInstallRegistry {

	/**
	 * A platform (toolset) installed in the IDE. The stand-in has one, whose environment is the one
	 * the program was started in.
	 */
	interface IWRPlatform {
	}
}
