// Stand-in for ExoPlayer 1's HlsPlaylistParser (not served here): reads an M3U8 playlist into a
// master playlist (its audio and subtitle renditions) or a media playlist (its duration).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    private static final Pattern TYPE = Pattern.compile("TYPE=(AUDIO|SUBTITLES)");
    private static final Pattern URI = Pattern.compile("URI=\"([^\"]*)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an M3U8 playlist: " + connectionUrl);
        }
        boolean master = false;
        boolean ended = false;
        double seconds = 0;
        List<String> audios = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Only marks the playlist as a master one, and the variant streams that ExoPlayer 1
            // keeps are dropped.
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Matcher type = TYPE.matcher(line);
                Matcher uri = URI.matcher(line);
                if (type.find() && uri.find()) {
                    (type.group(1).equals("AUDIO") ? audios : subtitles).add(uri.group(1));
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } catch (NumberFormatException e) {
                    throw new IOException("Bad #EXTINF in " + connectionUrl + ": " + line);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        if (master) {
            return new HlsMasterPlaylist(audios, subtitles);
        }
        // A playlist without #EXT-X-ENDLIST gets an unknown duration here, whereas ExoPlayer 1
        // still sums its segments and marks the playlist live.
        return new HlsMediaPlaylist(ended ? (long) (seconds * 1000000) : TrackRenderer.UNKNOWN_TIME_US);
    }
}
