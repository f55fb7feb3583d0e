package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Handler base for "SmartHome.KeypadController".
 */
public abstract class KeypadControllerInterface extends DirectiveInterface {

	public KeypadControllerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API that can be called to send key event to the current endpoint.
	 * 
	 * @param keyName
	 * @return true indicating successful execution
	 */
	public abstract boolean sendKeyEvent(String keyName);

	/**
	 * Key names as plain strings that sendKeyEvent keyName can be compared against. Being
	 * compile-time constants, they need no instance of this inner class.
	 */
	public final class KEY_PAD_KEYS {
		public static final String KEY_UP = "UP";

		public static final String KEY_DOWN = "DOWN";

		public static final String KEY_LEFT = "LEFT";

		public static final String KEY_RIGHT = "RIGHT";

		public static final String KEY_SELECT = "SELECT";

		public static final String KEY_INFO = "INFO";

		public static final String KEY_MORE = "MORE";

		public static final String KEY_PAGE_UP = "PAGE_UP";

		public static final String KEY_PAGE_DOWN = "PAGE_DOWN";

		public static final String KEY_PAGE_LEFT = "PAGE_LEFT";

		public static final String KEY_PAGE_RIGHT = "PAGE_RIGHT";
	}
}
