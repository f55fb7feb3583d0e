package com.ixlalor.tv.alexa.directive;

import android.content.Context;

/**
 * Handler base for "SmartHome.RemoteVideoPlayer". Both methods receive the spoken search phrase;
 * one plays the match, the other only shows results.
 */
public abstract class RemoteVideoPlayerInterface extends DirectiveInterface {

	public RemoteVideoPlayerInterface(Context context, Object object) {
		super(context, object);
	}

	/**
	 * play the channel that matches the query term.
	 * 
	 * @param searchPhrase phrase provided by alexa
	 * @return true indicating successful execution
	 */
	public abstract boolean searchAndPlay(String searchPhrase);

	/**
	 * API to display search results on the remote endpoint.
	 * 
	 * @param searchPhrase phrase provided by alexa
	 * @return true indicating successful execution
	 */
	public abstract boolean searchAndDisplayResults(String searchPhrase);
}
