package com.mx.lorrero.utils

import android.app.Activity
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import java.io.File
import java.net.URI
import java.util.UUID
import vc.xandroid.core.XBaseApp

/**
 * Uploads files to the OSS bucket named in [data], signing with its temporary STS credentials
 * (the reply of common/upload).
 */
class OSSUtils(private val data: DataBean) {

    class DataBean {
        var accessKeyId: String? = null
        var accessKeySecret: String? = null
        var bucket: String? = null
        var endpoint: String? = null
        var securityToken: String? = null
        var expiration: Int? = null
    }

    /**
     * Blocking: uploads the file at [localPath] under a new unique key and returns its URL.
     */
    fun uploadfile(localPath: String, activity: Activity?): String {
        // A trailing '/' is dropped so endpoint/key has exactly one slash. A null endpoint throws
        // here.
        val endpoint = data.endpoint!!.trimEnd('/')
        val ext = File(localPath).extension
        // 32 hex digits with no dashes, plus the file's extension when it has one. "a.jpg" gives
        // "upload/", 32 hex digits, then ".jpg".
        val key = "upload/" + UUID.randomUUID().toString().replace("-", "") + (if (ext.isEmpty()) "" else ".$ext")
        val credentials = OSSStsTokenCredentialProvider(data.accessKeyId, data.accessKeySecret, data.securityToken)
        val uri = URI(endpoint)
        // The SDK sends to an IP endpoint with this Host header (it has none of its own there).
        val conf = ClientConfiguration().apply { ipWithHeader = uri.rawAuthority }
        // Blocking network call, so it must not run on the main thread. The application context is
        // used, and without an activity the app's context is used.
        OSSClient((activity ?: XBaseApp.context).applicationContext, endpoint, credentials, conf)
                .putObject(PutObjectRequest(data.bucket, key, localPath))
        // An OSS domain serves the file at bucket.domain/key; an IP or a domain bound to the
        // bucket at endpoint/key.
        return if (com.alibaba.sdk.android.oss.common.utils.OSSUtils.isOssOriginHost(uri.host)) "${uri.scheme}://${data.bucket}.${uri.rawAuthority}/$key"
        else "$endpoint/$key"
    }
}
