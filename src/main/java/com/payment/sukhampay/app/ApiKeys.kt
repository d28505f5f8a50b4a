/*
 * Holds the JSON field names and a few related string values as compile-time constants in one
 * object, so each spelling is defined once and inlined wherever it is used.
 */
package com.payment.sukhampay.app

object ApiKeys {

    const val CIRCLE_ID_KEY = "circleId"
    const val META_KEY = "meta"

    const val REQ_UNAUTHORIZED = "UNAUTHORIZED"

    const val REF_NO_KEY = "ref_no"

    const val NAME_KEY = "name"
    const val MOBILE_KEY = "mobile"
    const val EMAIL_KEY = "email"
    const val PASSWORD_KEY = "password"

    const val LATITUDE_KEY = "latitude"
    const val LONGITUDE_KEY = "longitude"

    const val PLATFORM_KEY = "platform"
    const val APP_VERSION_KEY = "app_version"

    const val RECHARGE_TYPE_ID_KEY  = "rechargeTypeId"
    const val OPERATOR_ID_KEY  = "operatorId"

    /**
     * The constant is named TOKEN_KEY, but the field name it holds is apptoken.
     */
    const val TOKEN_KEY  = "apptoken"
    const val USER_ID_KEY  = "user_id"
    const val GENERAL_TOPIC = "ipay_general"

    const val DEVICE_ID = "deviceId"
    const val OTP_KEY = "otp"

}
