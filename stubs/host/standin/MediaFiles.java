/*
 * Stand-in for the media player's reading of its source: Robolectric's MediaPlayer shadow plays no
 * sound and knows a source's duration only from a media-info provider. This one reads the WAV
 * header of the source, a local file (a draft) or an http URL (a stream from the server stand-in,
 * fetched with a GET), and gives its real duration. A source that can't be read or isn't a WAV
 * gets no info, so setDataSource refuses it.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MediaFiles {

	static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(MediaFiles::info);
	}

	private static MediaInfo info(DataSource source) {
		String name = ReflectionHelpers.getField(source, "dataSource");
		// Only local paths and http URLs are read, so an https source is refused, though a
		// device's player plays it.
		try (InputStream in = name.startsWith("http:") ? new URL(name).openStream() : new FileInputStream(name)) {
			return new MediaInfo(new Wav(in).millis(), 0);
		} catch (IOException e) {
			return null;
		}
	}
}
