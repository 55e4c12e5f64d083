/*
 * Performs one poll of the chosen Twitter source and is run by TwitterManager's
 * PeriodicTaskRunner. It fetches up to PAGE_SIZE tweets newer than sinceId, from the list if a
 * slug is set and otherwise from the screen name's timeline. It prepends them, records the
 * rate-limit counts and notifies observers with the page, or with null on a TwitterException.
 */
package unnamed;

import java.util.ArrayList;

import twitter4j.Paging;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Polls the Twitter timeline or list for new tweets.
 */
final class TwitterRefreshTask implements Runnable {
    final TwitterManager manager;

TwitterRefreshTask(TwitterManager manager) {
	this.manager = manager;
}

@Override
public final void run() {
	if (!manager.refresher.isPaused()) {
		if (manager.screenName != null || manager.listSlug != null) {
			ResponseList result;
			try {
				Paging paging = new Paging(1);
				if (manager.sinceId != 0L) {
					paging.setSinceId(manager.sinceId);
				}

				paging.setCount(TwitterManager.PAGE_SIZE);
				if (manager.listSlug != null && !manager.listSlug.equals("")) {
					if (manager.listId == 0) {
						manager.resolveListId();
					}

					result = manager.twitter.getUserListStatuses(manager.listId, paging);
					
				} else {
					result = manager.twitter.getUserTimeline(manager.screenName, paging);
					
				}

				RateLimitStatus rlimit = result.getRateLimitStatus();
				manager.remainingHits = rlimit.getRemainingHits();
				manager.hourlyLimit = rlimit.getHourlyLimit();

				if (result != null && result.size() != 0) {
					manager.tweets.addAll(0, (ArrayList) result);
					manager.sinceId = ((Status) result.get(0)).getId();
				}

				// Pause is checked again here, so a stop during the request keeps observers quiet.
				if (!manager.refresher.isPaused()) {
					manager.setChanged();
					manager.notifyObservers(result);
				}

				manager.trimTweets();
			} catch (TwitterException e) {
				e.printStackTrace();
				if (!manager.refresher.isPaused()) {
					manager.setChanged();
					manager.notifyObservers(null);
				}
			}
		} else {
			// With no source set, polling is switched off until startRefresh is called.
			TwitterManager.getInstance().stopRefresh();
		}
	}
}}
