/*
 * Response envelope whose optional status holds a code, two messages and two Long times; every
 * field defaults to null.
 */
package com.valsarex.api

open class BaseStatus(
    val status: Status? = null
) {

    class Status(
        val code: Int? = null,
        val sysMessage: String? = null,
        val message: String? = null,
        val systime: Long? = null,
        val lastUpdatedTime: Long? = null
    ) {

    }

}
