// Stand-in for the IDE's project property manager (the IDE is not to be had here): every project
// is built for the one platform of the stand-in install registry.
package com.belretec.ide.core.api.project;

import com.belretec.ide.common.core.installregistry.IWRInstallRegistry;

import org.eclipse.core.resources.IProject;

public class WRProjectPropertyManager {

	private static final WRProjectPropertyManager INSTANCE = new WRProjectPropertyManager();

	private final IWRInstallRegistry.IWRPlatform platform = new IWRInstallRegistry.IWRPlatform() {
	};

	public static WRProjectPropertyManager getInstance() {
		return INSTANCE;
	}

	public IWRInstallRegistry.IWRPlatform getPlatform(IProject project) {
		return platform;
	}
}
