/*
 * Gathers server endpoint paths as compile-time string constants in a companion object, so callers
 * read them as Apis.X without creating an instance. Most are relative paths. SERVICE_LIST and
 * BASE_IMG_AFFILIATE are full URLs. Paths under api/android/ are built by joining the private
 * COMMON and USER prefixes, which const val allows because both parts are constants.
 */
package com.payment.sukhampay.app

class Apis {
    companion object{
        const val SEND_OTP = "api/v1/login"
        /**
         * SEND_OTP, VERIFY_OTP and LOGIN all point to the same path, api/v1/login.
         */
        const val VERIFY_OTP = "api/v1/login"
        const val LOGIN = "api/v1/login"
        const val REGISTER = "api/v1/register"
        const val APP_LOGOUT = "api/v1/logout"
        const val SERVICE_LIST = "https://client.paysite.example/api/v1/home"
        const val RAZOR_PAY_ORDER_URL = "api/v1/recharge/ini"
        const val RAZOR_PAY_VERIFY_URL = "api/v1/recharge/update"
        private const val COMMON = "api/android/"
        /**
         * GET_BANK resolves to "api/android/banklist".
         */
        const val GET_BANK = COMMON + "banklist"
        /**
         * Expands to "api/android/user/", so USER_BANK_ADD, for example, becomes
         * "api/android/user/bankaccount/add".
         */
        private const val USER = COMMON + "user/"
        const val RECHARGE_PLAN = "api/v1/getplan"
        /**
         * Same path as RECHARGE_PLAN.
         */
        const val GET_RECHARGE_TYPE = "api/v1/getplan"
        const val USER_BANK_ADD = USER + "bankaccount/add"
        const val USER_BANK_LIST = USER + "bankaccount/list"
        const val TPIN_CHANGE = USER + "tpin/verify"
        const val TPIN_SEND_OTP = USER + "tpin/sendotp"

        const val CCPAY_DELETE_API = COMMON + "xdmt/delete/bene"
        const val CCPAY_API = COMMON + "xdmt/transaction"

        const val PAYOUT_API = USER + "payout/transaction"

        const val FORGOT_PASSWORD_CHANGE = USER + "password/forget/verify"
        const val FORGOT_PASSWORD_SEND_OTP = USER + "password/forget/sendotp"

        const val PASSWORD_CHANGE = USER + "password/change"
        const val GIBL = COMMON + "geturl/gibl"
        /**
         * Ends with an open user_id query parameter, so the caller appends the id to get the full
         * URL.
         */
        const val INITIATE_AEPS = USER + "aeps/transaction/initiate?user_id="
        const val UPDATE_AEPS = USER + "aeps/transaction/update"
        private const val API_RECHARGE = USER + "recharge/"

        /**
         * Ends with an open txnId parameter, so the transaction id is appended.
         */
        const val AEPS_CHECK_STATUS = USER + "status/aepsStatus?txnId="

        const val INITIATE_MATM = USER + "matm/transaction/initiate"
        const val UPDATE_MATM = USER + "matm/transaction/update"
        const val MATM_CHECK_STATUS = USER + "status/matmStatus?txnId="
        /**
         * Unlike the other status paths, this query key is spelled txnid in lowercase.
         */
        const val PAYOUT_CHECK_STATUS = USER + "status/payoutStatus?txnid="
        const val BBPS_CHECK_STATUS = USER + "status/bbpsStatus?txnId="
        const val GET_REPORT = "api/v1/reports"
        /**
         * Same path as RAZOR_PAY_ORDER_URL.
         */
        const val RECHARGE_TRANSACTION =  "api/v1/recharge/ini"
        const val RECHARGE_CIRCLE =  "api/v1/circle"
        const val RECHARGE_OPERATOR =  "api/v1/providersList"
        /**
         * Same path as BILL_PAYMENT_STATUS.
         */
        const val RECHARGE_CHECK_STATUS =  "api/v1/billpayment/status"


        const val GET_BALANCE = USER + "walletbalancev2"
        const val BILL_PAYMENT = "api/v1/billpayment"
        const val INI_BILL_PAYMENT = "api/v1/billpayment/ini"
        const val BILL_PAYMENT_UPDATE = "api/v1/billpayment/update"
        const val BILL_PAYMENT_STATUS = "api/v1/billpayment/status"
        /**
         * The provider type is appended after "type=".
         */
        const val GET_BBPS_PROVIDER = "api/v1/billpayment/provider?type="
        const val CC_FUND_MOVE = USER +"fund/moveFund"
        const val QUICK_LINK = USER + "servicelink/list"
        /**
         * The query values are fixed in the path: categoryId=20 and categoryName=More.
         */
        const val EXTRA_SERVICE_LIST = USER +"servicelink/list?categoryId=20&categoryName=More"
        /**
         * A full base URL, with a trailing slash, that image names are appended to.
         */
        const val BASE_IMG_AFFILIATE = "https://images.affiliate.example/affiliate/"
        const val DEPARTMENT_LIST = USER + "affiliate/list/department"
        const val CATEGORY_LIST = USER + "affiliate/list/category"
        /**
         * The category id is appended after "categoryId=".
         */
        const val PRODUCT_LIST = USER + "affiliate/list/product?categoryId="
        const val PRODUCT_DETAILS = USER + "affiliate/list/productById?productId="
        const val GET_AFFILIATE_CUSTOMER = USER + "affiliate/submitDetailList?userId="
        const val USER_FUND_REQUEST = USER +"fund/loadWallet"
        const val USER_FUND_BANK = USER +"fund/banklist"

    }
}
