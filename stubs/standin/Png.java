/*
 * Stand-in server (see StandInServer): the PNG images its endpoints draw, written with the JDK's
 * ImageIO.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class Png {
	private Png() {
	}

	/** A PNG of the pixels (0xAARRGGBB, row by row), keeping their alpha when alpha is set. */
	static byte[] encode(int width, int height, int[] argb, boolean alpha) throws IOException {
		BufferedImage image = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A PNG of one colour (RGB). */
	public static byte[] solid(int rgb, int width, int height) throws IOException {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, rgb);
		return encode(width, height, pixels, false);
	}
}
