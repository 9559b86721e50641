// Stand-in for the IDE's install registry (the IDE is not to be had here): the platform's
// environment is the one the program was started in, so what getVars reports is what exec's tool sees.
package com.belretec.ide.common.core.installregistry;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class WRInstallRegistry {

	private static final WRInstallRegistry INSTANCE = new WRInstallRegistry();

	private final WREnv env = new WREnv();

	public static WRInstallRegistry getInstance() {
		return INSTANCE;
	}

	public WREnv getWREnv() {
		return env;
	}

	/** The environment of the installed platforms. */
	public static class WREnv {

		/** The platform's environment variables. */
		public Map<String, String> getVars(IWRInstallRegistry.IWRPlatform platform) {
			return System.getenv();
		}

		/** Starts the command, one argument per element, without a shell, in the platform's environment. */
		public Process exec(IWRInstallRegistry.IWRPlatform platform, List<String> command) throws IOException {
			return new ProcessBuilder(command).start();
		}
	}
}
