/*
 * Sends multipart image uploads through one Retrofit service that is built on first use. Callers
 * get back a Call and must execute or enqueue it themselves.
 */
package com.privenex.parent.base;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Image upload: a multipart form (upload token + file) answered with {"key": ...}, the key the
 * feedback then refers to.
 */
public class ApiUtil {

    /**
     * Retrofit requires the base url to end with "/", and "upload" is resolved against it.
     */
    private static final String BASE_URL = "https://api.service.example/";

    interface UploadService {
        @Multipart
        @POST("upload")
        Call<ResponseBody> upload(@Part List<MultipartBody.Part> parts);
    }

    private static UploadService service;

    /**
     * The method is synchronized so that two threads asking at once build only one service.
     */
    private static synchronized UploadService service() {
        if (service == null) {
            // No converter is added, so the reply arrives as a raw ResponseBody for the caller to
            // parse.
            service = new Retrofit.Builder().baseUrl(BASE_URL).build().create(UploadService.class);
        }
        return service;
    }

    public static Call<ResponseBody> uploadMemberIcon(List<MultipartBody.Part> parts) {
        return service().upload(parts);
    }
}
