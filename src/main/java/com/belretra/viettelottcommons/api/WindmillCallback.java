package com.belretra.viettelottcommons.api;

import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

/**
 * Receives the result of one backend request: the body of a successful response, the parsed
 * error of an HTTP error response, or the failure of a request that got no response.
 */
public interface WindmillCallback<T> {

    public void onSuccess(T result);

    public void onError(ApiError error);

    public void onFailure(Call<T> call, Throwable t);
}
