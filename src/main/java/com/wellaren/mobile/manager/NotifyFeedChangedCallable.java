/*
 * Wraps manager.notifyFeedChanged(feedId) as a Callable so it can be handed to code that runs
 * Callables; call() always returns null.
 */
package com.wellaren.mobile.manager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class NotifyFeedChangedCallable implements Callable {
	private DataManager manager;
	private final long feedId;

	NotifyFeedChangedCallable(DataManager manager, long feedId) {
		this.manager = manager;
		this.feedId = feedId;
	}

	@Override
	final public Object call() throws SQLException {
		manager.notifyFeedChanged(feedId);
		return null;
	}
}
