package com.ixlalor.tv.alexa.directive;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Handler base for "SmartHome.Launcher". startApp and startShortCut take the same arguments:
 * target uri and name, metadata, and a list of key/value maps.
 */
public abstract class LaunchTargetInterface extends DirectiveInterface {

	public LaunchTargetInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API to start the activity for the provided target uri.
	 * 
	 * @param uri
	 * @param target
	 * @param metadata
	 * @param puts
	 * @return true indicating successful execution
	 */
	public abstract boolean startApp(String uri, String target,  String metadata, List<Map<String, String>> puts);

	/**
	 * API to start the short cut listed in the launch configuration for this endpoint
	 * target uri.
	 * 
	 * @param uri
	 * @param target
	 * @param metadata
	 * @param puts
	 * @return true indicating successful execution
	 */
	public abstract boolean startShortCut(String uri, String target,String metadata,
			List<Map<String, String>> puts);
}
