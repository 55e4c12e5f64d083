package unnamed;

/**
 * One 256-pixel radar tile of one animation frame: its x, y and zoom in the Web Mercator tile
 * grid, the comma separated layers and styles it shows and the frame time of each layer.
 */
final class MapTile {
	private final int x;
	private final int y;
	private final int zoom;
	private final String layers;
	/**
	 * Holds the styles that go into the tile URL.
	 */
	private final String product;
	private final String times;

	MapTile(int x, int y, int zoom, String layers, String product, String times) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.layers = layers;
		this.product = product;
		this.times = times;
	}

	/**
	 * @return a key that tells this tile apart from every other tile and frame
	 */
	final String getKey() {
		// Example: zoom 5, x 8, y 12, layers "a,b", product "s1,s2" and times "t1,t2" give
		// "5/8/12/a,b/s1,s2/t1,t2"; two frames of one tile get different keys.
		return this.zoom + "/" + this.x + "/" + this.y + "/" + this.layers + "/" + this.product + "/" + this.times;
	}

	final int getX() {
		return this.x;
	}

	final int getY() {
		return this.y;
	}

	final int getZoom() {
		return this.zoom;
	}

	/**
	 * @return the frame time of each layer, comma separated in layer order
	 */
	final String getTimes() {
		return this.times;
	}
}
