package com.belretra.ietp.request;

import app.garvetec.request.Reply;

/**
 * The outcome of one Requester request: the data of a data reply, or else the reply with its code.
 */
public interface IetpResponse {

    void onResponse(byte[] data, Reply reply);
}
