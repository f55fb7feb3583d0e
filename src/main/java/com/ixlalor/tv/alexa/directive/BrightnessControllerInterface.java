package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Handler base for "SmartHome.BrightnessController"; a subclass passed to
 * AlexaImpl.addDirectiveHandler is routed there. adjustBrightness takes a relative delta,
 * setBrightness an absolute value.
 */
public abstract class BrightnessControllerInterface extends DirectiveInterface {

	public BrightnessControllerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API that can be called to adjust the current brightness that is displayed by this
	 * endpoint.
	 * 
	 * @param delta
	 * @return true indicating successful execution
	 */
	public abstract boolean adjustBrightness(int delta);

	/**
	 * API that can be called to set the current brightness that is displayed by this
	 * endpoint to the given value.
	 * 
	 * @param brightness
	 *            to set to
	 * @return true indicating successful execution
	 */
	public abstract boolean setBrightness(int brightness);

	/**
	 * API that returns the current brightness that is displayed by this endpoint.
	 */
	public abstract int getBrightness();
}
