/*
 * Turns a picked content Uri into a LocalMedia that points at a private copy in the image cache
 * directory. Both public suspend functions run on Dispatchers.IO, choose an extension from the
 * MIME type or the Uri path, copy the stream into a time-named cache file and return null if that
 * copy fails. Images may then go through Luban, whose callback is bridged into the coroutine. The
 * LocalMedia keeps the copy as path and realPath, and keeps the compressed file, or the copy
 * itself, as compressPath.
 */
package com.norvino.baselib.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object MediaPickerUtils {

    /**
     * Threshold in kilobytes, used both for the early return in compressImage and for Luban's
     * ignoreBy; 200 means files of 204800 bytes or less are left as they are.
     */
    private const val MIN_COMPRESS_SIZE_KB = 200

    suspend fun processImageUri(context: Context, uri: Uri, compress: Boolean = true): LocalMedia? =
        withContext(Dispatchers.IO) {
            val extension = getExtension(context, uri) ?: "jpg"
            val sourcePath = copyUriToCache(context, uri, extension) ?: return@withContext null
            if (!compress) {
                return@withContext createLocalMedia(
                    outputPath = sourcePath,
                    sourcePath = sourcePath,
                    compressed = false
                )
            }
            // compressImage never throws outward and hands back sourcePath on error or null
            // output, so compressed below is true only when Luban wrote a new file.
            val outputPath = compressImage(context, sourcePath)
            createLocalMedia(
                outputPath = outputPath,
                sourcePath = sourcePath,
                compressed = outputPath != sourcePath
            )
        }

    suspend fun processVideoUri(context: Context, uri: Uri): LocalMedia? =
        withContext(Dispatchers.IO) {
            val extension = getExtension(context, uri) ?: "mp4"
            val sourcePath = copyUriToCache(context, uri, extension) ?: return@withContext null
            createLocalMedia(
                outputPath = sourcePath,
                sourcePath = sourcePath,
                compressed = false
            )
        }

    private fun createLocalMedia(
        outputPath: String,
        sourcePath: String,
        compressed: Boolean
    ): LocalMedia {
        // path and realPath always name the cached copy, while compressPath names the file to use
        // afterwards.
        return LocalMedia().apply {
            path = sourcePath
            realPath = sourcePath
            compressPath = outputPath
            isCompressed = compressed
        }
    }

    private fun copyUriToCache(context: Context, uri: Uri, extension: String): String? {
        return try {
            val file = File(FileUtils.getImgCacheDir(), "${System.currentTimeMillis()}.$extension")
            // A null stream from the resolver makes the elvis return null, and any exception while
            // copying also gives null, so callers see one failure value.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            file.absolutePath
        } catch (_: Exception) {
            null
        }
    }

    private suspend fun compressImage(context: Context, path: String): String =
        suspendCancellableCoroutine { continuation ->
            val sourceFile = File(path)
            // Missing or small files are returned unchanged
            if (!sourceFile.exists() || sourceFile.length() <= MIN_COMPRESS_SIZE_KB * 1024L) {
                continuation.resume(path)
                return@suspendCancellableCoroutine
            }
            Luban.with(context)
                .load(sourceFile)
                .ignoreBy(MIN_COMPRESS_SIZE_KB)
                .setTargetDir(FileUtils.getImgCacheDir())
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() = Unit

                    override fun onSuccess(file: File?) {
                        // Checking isActive keeps a late or repeated callback from resuming the
                        // continuation a second time.
                        if (continuation.isActive) {
                            continuation.resume(file?.absolutePath ?: path)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        if (continuation.isActive) {
                            // Errors are swallowed and the caller receives the uncompressed copy.
                            continuation.resume(path)
                        }
                    }
                })
                .launch()
        }

    /**
     * The MIME type wins when MimeTypeMap knows it, for example image/png gives png; only then is
     * the Uri path inspected.
     */
    private fun getExtension(context: Context, uri: Uri): String? {
        val mimeType = context.contentResolver.getType(uri)
        if (!mimeType.isNullOrEmpty()) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let { return it }
        }

        val lastSegment = uri.lastPathSegment ?: return null
        val dotIndex = lastSegment.lastIndexOf('.')
        // At least one character must follow the dot: photo.heic gives heic, while photo. or a
        // segment without a dot gives null, so callers fall back to jpg or mp4.
        return if (dotIndex >= 0 && dotIndex < lastSegment.length - 1) {
            lastSegment.substring(dotIndex + 1)
        } else {
            null
        }
    }
}
