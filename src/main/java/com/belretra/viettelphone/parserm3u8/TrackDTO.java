package com.belretra.viettelphone.parserm3u8;

/**
 * One rendition of an HLS master playlist: its bandwidth, its resolution and the URI of its
 * media playlist.
 */
public class TrackDTO {

    public String bandwidth;
    public String resolution;
    public String uri;

    public TrackDTO(String bandwidth, String resolution, String uri) {
        this.bandwidth = bandwidth;
        this.resolution = resolution;
        this.uri = uri;
    }
}
