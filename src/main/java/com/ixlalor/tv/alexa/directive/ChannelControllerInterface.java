package com.ixlalor.tv.alexa.directive;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.model.ChannelModel;

/**
 * Handler base for "SmartHome.ChannelController". Both methods return the channel actually tuned
 * rather than a bare success flag.
 */
public abstract class ChannelControllerInterface extends DirectiveInterface {

	public ChannelControllerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * API that can be called to change the channel that is displayed by this endpoint to
	 * a specific channel.
	 * 
	 * @param model
	 * @return ChannelModel newly tuned channel
	 */
	public abstract ChannelModel tuneChannel(ChannelModel model);

	/**
	 * API that can be called to change the current channel to the previous/next channel
	 * for this endpoint.
	 * 
	 * @param isNext
	 * @return ChannelModel newly tuned channel
	 */
	public abstract ChannelModel skipChannel(boolean isNext);
}
