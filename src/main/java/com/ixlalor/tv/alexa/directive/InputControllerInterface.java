package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Handler base for "SmartHome.InputController"; selectInput gets the requested source name as a
 * string.
 */
public abstract class InputControllerInterface extends DirectiveInterface {

	public InputControllerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API that can be called to change the input source that is displayed by this
	 * endpoint to a specific source.
	 * 
	 * @param input
	 * @return true indicating successful execution
	 */
	public abstract boolean selectInput(String input);
}
