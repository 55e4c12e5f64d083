// Stands in for the old Google AdMob / DFP SDK (com.google.ads), which is not on Maven: the size of
// an ad, in density-independent pixels.
package com.google.ads;

public final class AdSize {
	/** The 320x50 phone banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
