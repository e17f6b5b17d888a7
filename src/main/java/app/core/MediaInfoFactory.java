package app.core;

import android.net.Uri;

import com.belretra.viettelottcommons.resource.Vod;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;

import app.support.CastManager;

/**
 * Builds the media description handed to the cast device: the stream address and type, the
 * titles and pictures the receiver shows, and (under CastManager's keys) the content type, the id
 * of the programme or channel, and for catch-up the schedule's start and end in ms, which the app
 * reads back to know what is being cast.
 */
public class MediaInfoFactory {

    public static MediaInfo create(boolean onDemand, Vod vod, String contentId, String castType, String title,
                                   String subtitle, String description, int durationSec, String streamUrl,
                                   String mimeType, String thumbnailUrl, String backgroundUrl,
                                   JSONObject customData, long start, long end) {
        MediaMetadata metadata = new MediaMetadata(onDemand ? MediaMetadata.MEDIA_TYPE_MOVIE : MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, title == null ? "" : title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle == null ? "" : subtitle);
        metadata.putString(CastManager.KEY_CONTENT_TYPE, castType);
        metadata.putString(CastManager.KEY_CONTENT_ID, contentId);
        if (start >= 0 && end >= 0) {
            metadata.putString(CastManager.KEY_START, String.valueOf(start));
            metadata.putString(CastManager.KEY_END, String.valueOf(end));
        }
        if (thumbnailUrl != null) metadata.addImage(new WebImage(Uri.parse(thumbnailUrl)));
        if (backgroundUrl != null) metadata.addImage(new WebImage(Uri.parse(backgroundUrl)));

        MediaInfo.Builder builder = new MediaInfo.Builder(streamUrl == null ? contentId : streamUrl)
                .setStreamType(onDemand ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(mimeType)
                .setMetadata(metadata);
        if (onDemand && durationSec > 0) builder.setStreamDuration(durationSec * 1000L);
        if (customData != null) builder.setCustomData(customData);
        return builder.build();
    }
}
