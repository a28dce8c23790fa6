/*
 * Gathers request parameters into one JSON object and turns it into an OkHttp JSON request body,
 * either encrypted through AES256Util with ConfigContent.SERVER_KEY and a random IV made for each
 * instance, or as plain JSON text. Construction makes the IV and encrypts it, so callers can send
 * encryptedIV next to the body, as MtelApiService does with its X-Content-IV header. Callers fill
 * the object through the addParam overloads or setRequestObject and then call one of the body
 * getters. Each getter reads requestObject when it is called, so parameters added afterwards are
 * not in a body already returned.
 */
package com.valsarex.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.security.SecureRandom
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EncryptedObject {
    private val HEXES = "0123456789"
    /**
     * Initializers run in declaration order, so HEXES must stay above this line or
     * generateRandomIV would read it before it is set.
     */
    private val IV = generateRandomIV()
    var encryptedIV: String? = null
        private set
    private var requestObject: JSONObject = JSONObject()
    private var encryptedRequestBody: String = ""

    var stringBuffer = StringBuffer()

    init {
        try {
            // If encryption throws, the trace is printed and encryptedIV stays null, and the
            // not-null assertion in getEncryptedRequestBody then throws.
            encryptedIV = AES256Util.encrypt(ConfigContent.SERVER_KEY, IV)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private var result: RequestBody? = null

    fun addParam(tag: String, value: String) {
        try {
            // Putting the same tag again replaces the earlier value, and a JSONException only
            // prints a trace, which leaves the tag unset.
            requestObject.put(tag,value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, value: ArrayList<String>) {
        val jsonArray = JSONArray()

        for (each in value) {
            jsonArray.put(each)
        }

        try {
            requestObject.put(tag, jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, map: Map<*, *>) {
        val jsonObject = JSONObject()

        for ((key, entryValue) in map) {
            try {
                // Keys and values are stored through toString, so a map of 1 to 2.5 becomes
                // {"1":"2.5"} and a null value becomes the text "null".
                jsonObject.put(key.toString(), entryValue.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        try {
            requestObject.put(tag, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, value: IntArray) {
        val jsonArray = JSONArray()

        for (each in value) {
            jsonArray.put(each)
        }

        try {
            requestObject.put(tag, jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Every map becomes a JSON object holding only string values, so an empty list gives an empty
     * array under the tag.
     */
    fun addParam(tag: String, value: List<Map<*, *>>) {

        val childs = JSONArray()

        for (each in value) {
            val map = JSONObject()

            for ((key, entryValue) in each) {
                try {
                    map.put(key.toString(), entryValue.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            childs.put(map)
        }

        try {
            requestObject.put(tag, childs)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, value: Int) {
        try {
            requestObject.put(tag, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, value: Boolean) {
        try {
            requestObject.put(tag, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addParam(tag: String, value: Float) {
        try {
            requestObject.put(tag, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setRequestObject(value: JSONObject) {
        // This replaces every parameter added so far, and later addParam calls write into the
        // caller's own object.
        this.requestObject = value
    }

    // Builds the request body encrypted with the server key and records the details in stringBuffer
    fun getEncryptedRequestBody(): RequestBody {
        try {
            // If encryption fails, the previous text stays in encryptedRequestBody, which is an
            // empty string on the first call, and that text is sent.
            encryptedRequestBody =
                AES256Util.encrypt(
                    ConfigContent.SERVER_KEY,
                    requestObject.toString(),
                    IV
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val gson = GsonBuilder().setPrettyPrinting().create()
        val jp = JsonParser()
        // The JSON is parsed again only to pretty-print it for the log, and this has no effect on
        // the body.
        val je = jp.parse(requestObject.toString())
        val prettyJsonString = gson.toJson(je)

        // The buffer is never cleared, so each call adds one more block to the log.
        stringBuffer?.append("EncryptedObject : \n")
        stringBuffer?.append("\n")
        stringBuffer?.append("IV:                   $IV\n")
        stringBuffer?.append("EncryptedIV:          ${encryptedIV!!}\n")
        stringBuffer?.append("RequestObject:        \n\n")
        stringBuffer?.append("$prettyJsonString\n\n")
        stringBuffer?.append("EncryptedRequestBody: $encryptedRequestBody\n")

        result = RequestBody.create("application/json".toMediaTypeOrNull(), encryptedRequestBody)

        return RequestBody.create("application/json".toMediaTypeOrNull(), encryptedRequestBody)
    }

    /**
     * Produces 16 characters, since 0..15 includes both ends, each drawn by SecureRandom from
     * HEXES; when nextInt(10) returns 7, for example, '7' is added.
     */
    fun generateRandomIV(): String {
        val chars: CharArray = HEXES.toCharArray()

        val hexString = StringBuilder()
        val random = SecureRandom()
        for (i in 0..15)
            hexString.append(chars[random.nextInt(chars.size)])

        return hexString.toString()
    }


    // Builds the request body without encryption
    fun getNonEncryptedRequestBody(): RequestBody {
        try {
            // The plain JSON text is sent as it is, and nothing is written to stringBuffer.
            encryptedRequestBody = requestObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        result = RequestBody.create("application/json".toMediaTypeOrNull(), encryptedRequestBody)

        return RequestBody.create("application/json".toMediaTypeOrNull(), encryptedRequestBody)
    }

}
