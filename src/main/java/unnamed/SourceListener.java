/*
 * Callback for a chosen source; arguments match RadarOverlay.setSource.
 */
package unnamed;

public interface SourceListener {
	void onSourceSelected(String layer, String overlays, String product);
}
