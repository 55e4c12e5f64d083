/*
 * Timer task, scheduled by FacebookManager.startPolling, that fetches the user's posts each time
 * it runs.
 */
package unnamed;

import java.util.TimerTask;

public final class PollTask extends TimerTask{
	final FacebookManager manager;
	
	public PollTask(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.fetchPosts();
	}
}
