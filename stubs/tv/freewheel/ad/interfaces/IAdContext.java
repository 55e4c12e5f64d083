// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: one ad request with
// its profile, site section, slots and event listeners.
package tv.freewheel.ad.interfaces;

import android.app.Activity;

public interface IAdContext {
	IConstants getConstants();

	void setProfile(String profile, String defaultTemporalSlotProfile,
			String defaultVideoPlayerSlotProfile, String defaultSiteSectionSlotProfile);

	void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId);

	void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height,
			String slotProfile, boolean acceptCompanion, String acceptPrimaryContentType,
			String acceptContentType);

	void setActivity(Activity activity);

	void addEventListener(String eventType, IEventListener listener);

	void submitRequest(double timeoutSeconds);

	ISlot getSlotByCustomId(String customId);
}
