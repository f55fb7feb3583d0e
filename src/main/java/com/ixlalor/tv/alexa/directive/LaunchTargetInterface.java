package com.ixlalor.tv.alexa.directive;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Handler base for "SmartHome.Launcher". startApp and startShortCut take the same arguments:
 * target name, package and class, and a list of key/value maps.
 */
public abstract class LaunchTargetInterface extends DirectiveInterface {

	public LaunchTargetInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API to start the activity for the provided target.
	 * 
	 * @param name
	 * @param packageName
	 * @param className
	 * @param params
	 * @return true indicating successful execution
	 */
	public abstract boolean startApp(String name, String packageName,  String className, List<Map<String, String>> params);

	/**
	 * API to start the short cut listed in the launch configuration for this endpoint
	 * target.
	 * 
	 * @param name
	 * @param packageName
	 * @param className
	 * @param params
	 * @return true indicating successful execution
	 */
	public abstract boolean startShortCut(String name, String packageName,String className,
			List<Map<String, String>> params);
}
