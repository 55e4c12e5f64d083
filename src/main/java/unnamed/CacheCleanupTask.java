/*
 * Periodically evicts cached forecasts older than expiryInterval together with their derived text,
 * then reschedules itself on the manager's handler, so the cycle repeats every cleanupInterval.
 * Eviction is skipped entirely while alert playback is running.
 */
package unnamed;

import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final class CacheCleanupTask implements Runnable {
	final ForecastManager owner;
	
	CacheCleanupTask(ForecastManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (!WDTAlertPlaybackService.isPlaying()) {
			// Iterate over a copy of the key set, since entries are removed inside the loop
			Set<String> keys = new HashSet<String>(owner.forecastsByLocation.keySet());
			
			for (String key : keys) {
				HashMap forecast = (HashMap)owner.forecastsByLocation.get(key);
				// Each cached forecast carries the Long timestamp that onResponseReceived stores.
				long downloaded = (Long)forecast.get("timestamp");
				long timeSince = System.currentTimeMillis() - downloaded;
				
				if (timeSince > ForecastManager.expiryInterval) {
					owner.forecastsByLocation.remove(key);
					owner.derivedTextByLocation.remove(key);
				}
			}
		}
		
		owner.handler.postDelayed(owner.cleanupTask, ForecastManager.cleanupInterval);
	}
}
