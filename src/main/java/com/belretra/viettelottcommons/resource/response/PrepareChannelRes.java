package com.belretra.viettelottcommons.resource.response;

/**
 * The answer of preparing a live stream: the request id and the stream hosts.
 */
public class PrepareChannelRes extends ChromeCastRes {
}
