/*
 * Stand-in server (see StandInServer): the speech its endpoints send, a WAV written with the JDK's
 * javax.sound: 8 kHz 8-bit mono, a 0.3 s tone and a 0.1 s pause for each word.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class Wav {
	private static final int SAMPLE_RATE = 8000;

	private Wav() {
	}

	/** Word w sounds at base + 40 * (w % steps) Hz. */
	static byte[] words(int words, int base, int steps) throws IOException {
		int wordSamples = SAMPLE_RATE * 4 / 10;
		byte[] pcm = new byte[words * wordSamples];
		for (int w = 0; w < words; w++) {
			for (int s = 0; s < wordSamples; s++) {
				double tone = s < SAMPLE_RATE * 3 / 10 ? Math.sin(2 * Math.PI * (base + 40 * (w % steps)) * s / SAMPLE_RATE) : 0;
				pcm[w * wordSamples + s] = (byte) (128 + (int) (60 * tone));
			}
		}
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, SAMPLE_RATE, 8, 1, 1, SAMPLE_RATE, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}
}
