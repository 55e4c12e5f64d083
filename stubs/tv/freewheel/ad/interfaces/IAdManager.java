// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: the ad manager that
// holds the ad server and network and makes request contexts.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
	void setServer(String serverUrl);

	void setNetwork(int networkId);

	IAdContext newContext();
}
