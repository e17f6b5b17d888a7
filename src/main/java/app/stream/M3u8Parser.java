/*
 * Extracts the variant streams from an HLS master playlist. The content is split into lines, and
 * each "#EXT-X-STREAM-INF" line that matches the pattern becomes a TrackDTO of bandwidth,
 * resolution and the following line, which is taken as the stream URI. The content must be
 * non-null; content with no matching lines gives an empty list.
 */
package app.stream;

import com.belretra.viettelphone.parserm3u8.TrackDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3u8Parser {

    public final static String STREAM_INF_TAG = "#EXT-X-STREAM-INF";
    public static List<TrackDTO> parseTracks(String indexM3u8Content) {
        List<TrackDTO> trackDTOS = new ArrayList<TrackDTO>();
        String[] m3u8ContentArr = indexM3u8Content.split("\n");
        int indexM3u8Len = m3u8ContentArr.length;
        if (indexM3u8Len>0) {
            for (int i=0; i< indexM3u8Len; i++) {
                if (m3u8ContentArr[i].startsWith(STREAM_INF_TAG)) {
                    // Only lines with PROGRAM-ID=1, a numeric BANDWIDTH and then CODECS and
                    // RESOLUTION attributes match. Other stream-info lines are skipped.
                    Pattern trackPattern = Pattern.compile("^#EXT-X-STREAM-INF:PROGRAM-ID=1.*BANDWIDTH=(\\d+).*CODECS=.*RESOLUTION=([\\dx]+).*");
                    Matcher matcher = trackPattern.matcher(m3u8ContentArr[i]);
                    // The pattern is anchored at the start of the line and ends with .*, so each
                    // line yields at most one track.
                    while (matcher.find()) {
                        // A matching line must be followed by another line, or i+1 is out of
                        // bounds. Example:
                        // "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,CODECS=\"avc1\",RESOLUTION=640x360"
                        // followed by "low.m3u8" gives ("800000", "640x360", "low.m3u8"). With
                        // "\r\n" line endings, the URI keeps its trailing "\r".
                        trackDTOS.add(new TrackDTO(matcher.group(1), matcher.group(2), m3u8ContentArr[i+1]));
                    }
                }
            }
        }

        return trackDTOS;
    }
}
