/*
 * Concrete handler with only the shared context, argument and error fields.
 */
package com.ixlalor.tv.alexa.directive;

import android.content.Context;

public class WakeOnLanInterface extends DirectiveInterface {

	public WakeOnLanInterface(Context context, Object object) {
		super(context, object);
	}

}
