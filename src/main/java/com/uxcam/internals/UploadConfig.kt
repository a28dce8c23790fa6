package com.uxcam.internals

/** Where session files are uploaded: the `uxcam.upload.url` setting, or one set at run time. */
class UploadConfig private constructor() {
    @Volatile
    var uploadUrl: String? = System.getProperty("uxcam.upload.url")

    companion object {
        @JvmStatic
        val lazyInstance: UploadConfig by lazy { UploadConfig() }
    }
}
