package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Handler base for "SmartHome.Speaker". The setters return nothing, unlike other handlers' boolean
 * results; the min and max getters give the range setStreamVolume values should fall in.
 */
public abstract class SpeakerInterface extends DirectiveInterface {

	public SpeakerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API that can be called to set the volume on this endpoint to the given value.
	 * 
	 * @param volume
	 *            to set to
	 */
	public abstract void setStreamVolume(int volume);

	/**
	 * API that can be called to set the mute state on this endpoint to the given value.
	 * 
	 * @param isMute
	 *            to set to
	 */
	public abstract void setMute(boolean isMute);

	/**
	 * API that returns the current volume on this endpoint.
	 */
	public abstract int getStreamVolume();

	/**
	 * API that returns a flag that reports if this endpoint is currently muted.
	 */
	public abstract boolean isStreamMuted();

	/**
	 * API that returns the maximum supported volume of this endpoint.
	 */
	public abstract int getStreamMaxVolume();

	/**
	 * API that returns the minimum supported volume of this endpoint.
	 */
	public abstract int getStreamMinVolume();
}
