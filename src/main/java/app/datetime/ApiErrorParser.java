package app.datetime;

import com.belretra.viettelottcommons.resource.ApiError;

import app.constants.CacheCleaner;

import e.v;

import java.io.IOException;
import java.lang.annotation.Annotation;

public class ApiErrorParser {
    public static ApiError parseErrorResponse(h.h_2<?> response) {
        try {
            ApiError error = (ApiError) CacheCleaner.getRetrofit().b(ApiError.class, new Annotation[0]).a(response.c());
            return error;
        } catch (IOException e) {
            return new ApiError("", "" + e);
        }
    }

    public static ApiError parseErrorBody(v errorBody) {
        try {
            ApiError error = (ApiError) CacheCleaner.getRetrofit().b(ApiError.class, new Annotation[0]).a(errorBody.a());
            return error;
        } catch (IOException e) {
            return new ApiError("", "" + e);
        }
    }
}
