/*
 * Holds, as static strings, the server endpoint URLs and the JSON and form field names used to
 * build requests and read responses; the address, category and driver-point parsers use these keys
 * to pull values out of server JSON. Every URL is built once, when the class is initialised, by
 * appending a path to baseUrl, so the server address comes from the fleet.server system property
 * read at that moment. The class extends Application but adds no behaviour, and all members are
 * static and shared across the process.
 */
package com.selvivo.controls;

import android.app.Application;

public class ApiEndpoints extends Application {

	/**
	 * Falls back to the built-in host when the fleet.server property is unset, then adds a
	 * trailing slash so the paths below can start without one, e.g. host H gives H + "/" +
	 * "api/check_version/". The derived URLs are copied at class initialisation, so assigning a
	 * new value here later leaves them pointing at the old host.
	 */
	public static String baseUrl = System.getProperty("fleet.server", "http://cloudapp.exampleco.example") + "/";
	/**
	 * Same server address as baseUrl but without the trailing slash.
	 */
	public static String baseUrlRoot = System.getProperty("fleet.server", "http://cloudapp.exampleco.example");

	public static String checkVersionUrl = baseUrl + "api/check_version/";

	public static String signupCustomerUrl = baseUrl + "api/v2/signup_customer/";

	//signup_customer's parameters
	public static String companyKey = "company";
	public static String mobilePhoneKey = "mobile_phone";
	public static String nameKey = "name";
	public static String emailKey = "email";
	public static String passwordKey = "password";
	public static String genderKey = "gender";
	public static String verificationTypeKey = "verification_type";

	/**
	 * Keys for a record id and the verification code id; codeIdKey holds the same text as
	 * verifyCodeIdKey and resendCodeIdKey further down.
	 */
	public static String idKey = "id";
	public static String codeIdKey = "code_id";



	/**
	 * Names read from the signup response: the customer object and the echoed email and phone,
	 * whose text matches emailKey and mobilePhoneKey.
	 */
	public static String customerKey = "customer";
	public static String responseEmailKey = "email";
	public static String responseMobilePhoneKey = "mobile_phone";

	public static String nonFieldErrorsKey = "non_field_errors";
	public static String responseUsernameKey = "username";

	/**
	 * Client credentials sent at login; the same two strings reappear as clientIdKey,
	 * tokenClientIdKey and revokeClientIdKey, so changing one spelling here does not change the
	 * others.
	 */
	public static String loginClientIdKey = "client_id";
	public static String loginClientSecretKey = "client_secret";


	/**
	 * Keys carrying the company, user id and password; userid has no underscore, unlike user_id in
	 * Keys.
	 */
	public static String companyIdKey = "company_id";
	public static String userIdKey = "userid";
	public static String loginPasswordKey = "password";

	/**
	 * Customer id and the two verification flags, whose text matches emailVerifiedKey and
	 * phoneVerifiedKey in Keys.
	 */
	public static String customerIdKey = "customer_id";
	public static String emailVerifiedKey = "email_verified";
	public static String phoneVerifiedKey = "phone_verified";


	public static String loginUrl = baseUrl + "api/v2/login_customer/";
	public static String clientIdKey = "client_id";
	public static String clientSecretKey = "client_secret";
	public static String usernameKey = "username";



	/**
	 * Order creation endpoint and the fields of a new order; customerOrdersListUrl below resolves
	 * to the same address.
	 */
	public static String customerOrdersUrl = baseUrl + "api/v2/customer_orders/";
	public static String pickupLocationKey = "pickup_location";
	public static String destinationKey = "destination";
	public static String pointFromKey = "point_from";
	public static String pointToKey = "point_to";
	public static String pickupTimeKey = "pickup_time";
	public static String commentsKey = "comments";
	public static String carTypeKey = "car_type";


	/**
	 * Category list endpoint; PoiCategoryParser reads category_name and category_translated_name
	 * from each element of the array it is given.
	 */
	public static String poiCategoryListUrl = baseUrl + "api/v2/poi/category_list/";
	public static String nameFieldKey = "name";
	public static String idFieldKey = "id";

	public static String categoryNameKey = "category_name";
	public static String categoryTranslatedNameKey = "category_translated_name";

	// We need to append category name directly to this URL
	public static String poiByCategoryUrl = baseUrl + "api/v2/poi/?category=";
	/**
	 * Results list and per-place keys for the category query, whose URL ends in ?category= so a
	 * value such as parks completes it as ...?category=parks.
	 */
	public static String poiResultsKey = "results";
	public static String titleKey = "title";
	public static String latKey = "lat";
	public static String lngKey = "lng";


	/**
	 * Saved-address endpoint; CustomerAddressParser reads the results array and, per entry, the
	 * address, tag and point fields.
	 */
	public static String customerAddressesUrl = baseUrl + "api/v2/customer_addresses/";
	public static String addressResultsKey = "results";
	public static String addressKey = "address";
	public static String pointKey = "point";
	public static String zoneKey = "zone";
	public static String tagKey = "tag";


	/**
	 * Same address as customerOrdersUrl, held under a second name for listing orders.
	 */
	public static String customerOrdersListUrl = baseUrl + "api/v2/customer_orders/";

	/**
	 * Company and customer ids sent with the order list; their text duplicates companyIdKey and
	 * customerIdKey.
	 */
	public static String orderCompanyIdKey = "company_id";
	public static String orderCustomerIdKey = "customer_id";
	public static String subidKey = "subid";

	public static String ordersKey = "orders";

	/**
	 * Per-order keys that line up with the fields of OrderInfo: status, rating, comment, pickup
	 * time and location, destination, creator, tracking URL and last status.
	 */
	public static String orderResultsKey = "results";
	public static String statusKey = "status";
	public static String rateKey = "rate";
	public static String ratingKey = "rating";
	public static String commentKey = "comment";
	public static String orderPickupTimeKey = "pickup_time";
	public static String orderPickupLocationKey = "pickup_location";
	public static String orderDestinationKey = "destination";
	public static String createdByKey = "created_by";
	public static String trackingUrlKey = "tracking_url";
	public static String lastStatusKey = "last_status";

	public static String nextKey = "next";

	/**
	 * Path fragment with slashes on both ends; the review keys reuse ratingKey and commentKey,
	 * which must stay declared above them because static fields initialise in source order.
	 */
	public static String reviewOrderPath = "/review_order/";
	public static String reviewRatingKey = ratingKey;
	public static String reviewCommentKey = commentKey;

	public static String changePasswordUrl = baseUrl + "api/v2/change_password/";
	public static String oldPasswordKey = "old_password";
	public static String newPasswordKey = "new_password";



	/**
	 * SMS verification endpoint, outside the v2 prefix like checkVersionUrl and
	 * resendVerifyCodeUrl; it takes the company id, phone, code and code id.
	 */
	public static String verifySmsUrl = baseUrl + "api/verify_customer_by_sms/";
	public static String verifyCompanyIdKey = "company_id";
	public static String phoneKey = "phone";
	public static String codeKey = "code";
	public static String verifyCodeIdKey = "code_id";

	public static String resendVerifyCodeUrl = baseUrl + "api/resend_verify_code/";
	public static String resendCompanyIdKey = "company_id";
	public static String resendCustomerIdKey = "customer_id";
	public static String resendCodeIdKey = "code_id";

	/**
	 * Device registration endpoint, with fields describing the handset, operating system, push id
	 * and app.
	 */
	public static String customerDevicesUrl = baseUrl + "api/v2/customer_devices/";
	public static String imeiKey = "imei";
	public static String osKey = "os";
	public static String modelKey = "model";
	public static String pushIdKey = "push_id";
	public static String osVersionKey = "os_version";
	public static String appVersionKey = "app_version";
	public static String appNameKey = "app_name";



	/**
	 * Token endpoint under o/ rather than api/; the request keys come first, and accessTokenKey
	 * through scopeKey name the fields of a standard OAuth2 token response.
	 */
	public static String tokenUrl = baseUrl + "o/token/";
	public static String tokenClientIdKey = "client_id";
	public static String tokenClientSecretKey = "client_secret";
	public static String grantTypeKey = "grant_type";
	public static String tokenUsernameKey = "username";
	public static String tokenPasswordKey = "password";
	public static String accessTokenKey = "access_token";
	public static String tokenTypeKey = "token_type";
	public static String expiresInKey = "expires_in";
	public static String refreshTokenKey = "refresh_token";
	public static String scopeKey = "scope";

	/**
	 * Revocation endpoint; tokenKey names the token being revoked.
	 */
	public static String revokeTokenUrl = baseUrl + "o/revoke_token/";
	public static String revokeClientIdKey = "client_id";
	public static String revokeClientSecretKey = "client_secret";
	public static String tokenKey = "token";

	public static String carTypesUrl = baseUrl + "api/v2/car_types/";


	/**
	 * Driver map endpoint, declared final unlike most URLs here; DriverPointsParser reads id,
	 * point.coordinates, status and service_type from each element of its array response using the
	 * keys below.
	 */
	public static final String mapCustomerUrl = baseUrl + "api/v2/map_customer/";

	public static String driverIdKey = "id";
	public static String driverPointKey = "point";
	public static String typeKey = "type";
	public static String coordinatesKey = "coordinates";
	public static String driverStatusKey = "status";
	public static String serviceTypeKey = "service_type";


	/**
	 * Cost estimate endpoint under booking/ rather than api/; estimateCarTypeKey reuses
	 * carTypeKey, and distance, duration, currency and cost are the remaining fields.
	 */
	public static final String calcEstimatedCostUrl = baseUrl + "booking/calc_estimated_cost/";

	public static String distanceKey = "distance";
	public static String estimateCarTypeKey = carTypeKey;
	public static String durationKey = "duration";
	public static String currencyKey = "currency";
	public static String costKey = "cost";



	// HTTP headers
	public static String contentTypeHeader = "Content-Type";
	/**
	 * MapHomeFragment sends this header as the token type and access token joined by a space.
	 */
	public static String authorizationHeader = "Authorization";
	public static String acceptLanguageHeader = "Accept-Language";

	// HTTP values
	public static String formUrlEncodedType = "application/x-www-form-urlencoded";
	public static String jsonContentType = "application/json";

}
