/*
 * Reads the header of a PCM WAV file for the device stand-ins (microphone, media player): the
 * chunks up to "data", with the format's channels, rate and bits. The frame size is taken from
 * channels and bits, not from the block-align field (Recorder writes 4 there for 16-bit mono).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class Wav {
	int channels, rate, bits;
	/** Bytes of sound that the data chunk says it holds. */
	long size;

	/** Reads up to the data chunk; in is left at the first sample. */
	Wav(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte[] id = new byte[4];
		data.readFully(id);
		if (!"RIFF".equals(new String(id, "ISO-8859-1")))
			throw new IOException("not a RIFF file");
		data.skipBytes(4);
		data.readFully(id);
		if (!"WAVE".equals(new String(id, "ISO-8859-1")))
			throw new IOException("not a WAVE file");
		for (;;) {
			data.readFully(id);
			long length = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
			String chunk = new String(id, "ISO-8859-1");
			if (chunk.equals("data")) {
				size = length;
				break;
			}
			if (chunk.equals("fmt ")) {
				data.skipBytes(2);
				channels = Short.reverseBytes(data.readShort());
				rate = Integer.reverseBytes(data.readInt());
				data.skipBytes(6);
				bits = Short.reverseBytes(data.readShort());
				length -= 16;
			}
			data.skipNBytes(length + (length & 1));
		}
		if (channels <= 0 || rate <= 0 || bits <= 0)
			throw new IOException("no PCM format before the data");
	}

	/** The sound's length in milliseconds. */
	int millis() {
		return (int) (size * 1000 / ((long) rate * channels * (bits / 8)));
	}

	/** The sound a whole WAV file holds. */
	static byte[] data(byte[] file) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(file);
		Wav wav = new Wav(in);
		return in.readNBytes((int) Math.min(wav.size, in.available()));
	}
}
