/*
 * Timer task that calls the owner's fetchFeed each time it fires, on the Timer's own thread.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask
{
    final AtomFeedLoader owner;
    
    public RefreshTimerTask(AtomFeedLoader owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.fetchFeed();
    }
}
