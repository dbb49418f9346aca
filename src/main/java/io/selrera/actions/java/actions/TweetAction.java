/*
 * Entity for a tweet action that holds SingleFieldAction settings and no runtime data. It reports
 * the kind TWEET, the same kind the tweet executer and serializer return.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SingleFieldAction;

public class TweetAction extends BaseAction<SingleFieldAction, Void> {
	@Override
	public Kind getType() {
		return getTweetType();
	}

	public TweetAction(String uuid, SingleFieldAction settings, Manager.Duration duration) {
		// Data is always null because the data type is Void, and the constructor takes no data
		// argument.
		super(uuid, settings, duration, null);
	}

	public enum Type implements Kind {
		TWEET
	}

	public Type getTweetType() {
		return Type.TWEET;
	}
}
