package com.dev.lank.util;

import com.dev.lank.rest.ApiClient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The type Error utils.
 */
public class ErrorUtilsTwillio {

    /**
     * Parse error api error.
     *
     * @param response the response
     * @return the api error
     */
    public static ApiErrorTwillio parseError(Response<?> response) {
        // Builds the converter from the shared Retrofit client so the error body is parsed the
        // same way as successful responses.
        Converter<ResponseBody, ApiErrorTwillio> converter =
                ApiClient.getClient()
                        .responseBodyConverter(ApiErrorTwillio.class, new Annotation[0]);

        ApiErrorTwillio error;

        // A body that cannot be read yields an empty ApiErrorTwillio rather than null, so callers
        // can read its fields without a null check.
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ApiErrorTwillio();
        }

        return error;
    }
}
