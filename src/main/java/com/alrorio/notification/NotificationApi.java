/*
 * A Retrofit interface that POSTs a NotificationRequest as the body to fcm/send and returns a
 * NotificationResponse.
 */
package com.alrorio.notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NotificationApi {

    @POST("fcm/send")
    Call<NotificationResponse> sendNotification(@Body NotificationRequest request);
}
