/*
 * Retrofit endpoint that posts a prepared body to inbox/update, with the encrypted IV sent as
 * X-Content-IV.
 */
package com.valsarex.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface MtelApiService {
    @POST("inbox/update")
    fun postInboxUpdate(
        @Header("X-Content-IV") encryptedIV: String?,
        @Body body: RequestBody
    ): Call<EncryptedResponse>
}
