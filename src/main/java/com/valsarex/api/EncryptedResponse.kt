/*
 * Response body that holds an untyped data payload and extends BaseStatus.
 */
package com.valsarex.api

data class EncryptedResponse(
    val data: Any
) : BaseStatus()
