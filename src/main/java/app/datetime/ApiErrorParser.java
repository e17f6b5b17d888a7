/*
 * Turns the error body of a failed HTTP call into an ApiError using the response-body converter of
 * the shared Retrofit instance from CacheCleaner. If conversion fails, it returns an ApiError
 * built from an empty string and the exception text instead of throwing.
 */
package app.datetime;

import com.belretra.viettelottcommons.resource.ApiError;

import app.constants.CacheCleaner;

import okhttp3.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;

public class ApiErrorParser {
    public static ApiError parse(retrofit2.Response<?> response) {
        try {
            // The empty annotation array means the converter is chosen by the ApiError type alone.
            return (ApiError) CacheCleaner.getRetrofit().responseBodyConverter(ApiError.class, new Annotation[0]).convert(response.errorBody());
        } catch (IOException e) {
            return new ApiError("", "" + e);
        }
    }

    public static ApiError parseErrorBody(Response errorBody) {
        try {
            return (ApiError) CacheCleaner.getRetrofit().responseBodyConverter(ApiError.class, new Annotation[0]).convert(errorBody.body());
        } catch (IOException e) {
            return new ApiError("", "" + e);
        }
    }
}
