/*
 * Abstract handler for power directives: subclasses put the device to sleep, wake it, and report
 * whether it is interactive.
 */
package com.ixlalor.tv.alexa.directive;

import android.content.Context;

public abstract class PowerControllerInterface extends DirectiveInterface {

	public PowerControllerInterface(Context context, Object object) {
		super(context, object);
	}

	public abstract boolean goToSleep();

	public abstract boolean wakeUp();

	public abstract boolean isInteractive();
}
