/*
 * Shares constants across the app as static fields: stored-value and intent extra names, response
 * status values and message key, HTTP status codes and location update intervals. Several strings
 * repeat ones in ApiEndpoints, such as client_id and access_token, but they are separate fields,
 * so each must be changed on its own.
 */
package com.selvivo.controls;

import android.app.Application;

public class Keys extends Application {

    public static String orderIdKey = "order_id";
    public static String socialUserIdKey = "social_user_id";
    public static String companyCustomerKey = "company_customer";

    /**
     * Location update timing in milliseconds: MapHomeFragment asks for updates every 5000 ms and
     * accepts them as often as every 3000 ms.
     */
    public static Integer intervalMs = 5000;
    public static Integer fastestIntervalMs = 3000;

    /**
     * Both the interval and the fastest interval are 1000 ms here.
     */
    public static Integer mapPickIntervalMs = 1000;
    public static Integer mapPickFastestIntervalMs = 1000;

    public static String statusKey = "status";
    public static String successValue = "success";
    public static String errorValue = "error";
    public static String failValue = "fail";

    public static String messageKey = "message";

    /**
     * HTTP status codes: 200 OK, 404 not found, 500 server error, 401 unauthorized.
     */
    public static int httpOk = 200;
    public static int httpNotFound = 404;
    public static int httpServerError = 500;
	public static int httpUnauthorized = 401;

    public static String langKey = "lang";
    public static String userIdKey = "user_id";

    public static String usernameKey = "username";
    public static String displayUserKey = "display_user";
    public static String emailVerifiedKey = "email_verified";
    public static String phoneVerifiedKey = "phone_verified";
    public static String codeIdKey = "code_id";
    public static String phoneKey = "phone";
    public static String gcmRegisteredKey = "gcm_registered";

    /**
     * Token fields; tokenExpiredInKey is token_expired_in, unlike expires_in in
     * ApiEndpoints.expiresInKey.
     */
    public static String clientIdKey = "client_id";
    public static String clientSecretKey = "client_secret";
    public static String accessTokenKey = "access_token";
    public static String tokenTypeKey = "token_type";
    public static String refreshTokenKey = "refresh_token";
    public static String tokenExpiredInKey = "token_expired_in";


    public static String intentMessageKey = "intent_message";
    public static String intentUrlKey = "intent_url";
    /**
     * Reuses orderIdKey, which must stay declared above it because static fields initialise in
     * source order.
     */
    public static String intentOrderIdKey = orderIdKey;
    public static String intentRateFromNotifKey = "intent_rate_from_notif";
    public static String intentCallFromNotifKey = "intent_call_from_notif";
    public static String intentPhoneKey = "intent_phone";
    public static String intentNotifIdKey = "intent_notif_id";

    public static String restartExtra = "restart";
    public static String englishRestartExtra = "english_restart";
}
