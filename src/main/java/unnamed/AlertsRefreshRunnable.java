/*
 * One refresh tick: records the time, refreshes all alerts, then reposts itself on the manager's
 * current handler one REFRESH_INTERVAL later.
 */
package unnamed;

final class AlertsRefreshRunnable implements Runnable
{
    final AlertsManager owner;
    
    AlertsRefreshRunnable(AlertsManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.lastRefreshTime = System.currentTimeMillis();
        this.owner.refreshAll();
        this.owner.handler.postDelayed(this.owner.refreshTask, AlertsManager.REFRESH_INTERVAL);
    }
}
