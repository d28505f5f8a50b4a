/*
 * Defines a fixed set of request tags and lists their constant names.
 */
package com.payment.sukhampay.app

enum class RequestTAG {
    DEFAULT,
    UPDATE,
    SERVICE,
    DEPARTMENT,
    EXTRA_SERVICE;

    companion object {
        fun getTags(): List<String> = values().map { it.name }.toList()
    }
}
