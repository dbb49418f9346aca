/*
 * Posts the action's message through the Twitter provider executer, which it looks up in the
 * Executor singleton, with the current date and time appended. The per-action state is empty, is
 * passed through unchanged and needs no cleanup.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.TwitterProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.text.DateFormat;
import java.util.Date;

public class TweetActionExecuter implements ActionExecuter<TweetAction, TweetActionExecuter.TweetState> {
	public static class TweetState {

	}

	@Override
	public Manager.Entity.Kind getType() {
		return TweetAction.Type.TWEET;
	}

	@Override
	public TweetState newState(TweetAction action) {
		return new TweetState();
	}

	@Override
	public TweetState update(TweetAction action, TweetState state) {
		return state;
	}

	@Override
	public TweetState execute(TweetAction action, TweetState state, Executor.Environment environment) {
		// The cast assumes the executer registered for TWITTER is a TwitterProviderExecuter; if
		// not, a ClassCastException is thrown.
		TwitterProviderExecuter mgr = (TwitterProviderExecuter)Executor.getInstance().getProviderExecuter(TwitterProvider.Type.TWITTER);
		// The text becomes the message, then a space and newline, then the current date-time in
		// the default locale's format; for example "Hello" becomes "Hello \n" followed by the
		// formatted date.
		String text = action.getService().getActionField().getValue().value.value;
		text += " \n";
		text += DateFormat.getDateTimeInstance().format(new Date());
		// createPost gets null for its two other parameters, and its result is not checked here.
		mgr.createPost(text, null, null);
		return state;
	}

	@Override
	public void terminate(TweetState state) {

	}
}
