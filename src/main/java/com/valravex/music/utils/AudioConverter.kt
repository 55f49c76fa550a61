/*
 * Converts a headerless 16-bit little-endian mono PCM file into an MP3 file by passing it chunk by
 * chunk through a private encoder wrapper that reaches the LAME classes only by reflection.
 * pcmToMp3 calls the wrapper in a fixed order: init, repeated encode calls, one flush, then close.
 * The wrapper methods return null or false instead of throwing, so a failure shows up as missing
 * or empty output. The wrapper owns one reusable output array and copies each result out of it, so
 * the next call never overwrites a returned array.
 */
package com.valravex.music.utils

import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AudioConverter {

    /**
     * 将 PCM 文件转换为 MP3 文件（单声道，128kbps）
     * @param pcmPath 输入的 PCM 文件路径
     * @param mp3Path 输出的 MP3 文件路径
     * @param inputSampleRate 采样率（默认44100）
     * @param outputSampleRate 输出采样率（默认16000）
     * @return 成功返回 MP3 文件，失败返回 null
     */
    fun pcmToMp3(
        pcmPath: String,
        mp3Path: String,
        inputSampleRate: Int = 44100,
        outputSampleRate: Int = 16000
    ): File? {
        // Any exception below, including one from a read or write inside the stream loop, is
        // caught at the end and gives a null result. The input format is not checked, so the file
        // must already hold raw samples at inputSampleRate.
        try {
            // 检查输入文件
            val pcmFile = File(pcmPath)
            if (!pcmFile.exists()) {
                LogUtils.e("PCM 文件不存在: $pcmPath")
                return null
            }

            // 准备输出文件
            val mp3File = File(mp3Path)
            // Creates any missing parent directories; the FileOutputStream below then creates the
            // target file or truncates an existing one.
            mp3File.parentFile?.mkdirs()

            val encoder = LameEncoder()
            // Channel count 1 and 128 kbps are fixed here, and both sample rates pass straight
            // through. With the defaults, 44100 Hz input is configured with 16000 Hz as the output
            // rate.
            if (!encoder.init(inputSampleRate, 1, 128, outputSampleRate)) {
                LogUtils.e("LAME 编码器初始化失败")
                return null
            }

            FileInputStream(pcmFile).use { fis ->
                FileOutputStream(mp3File).use { fos ->
                    val pcmBuffer = ByteArray(7200)  // 每次读取的 PCM 数据（字节）
                    var bytesRead: Int

                    // A read can return fewer bytes than the buffer holds. The loop ends when read
                    // returns -1 at end of stream.
                    while (fis.read(pcmBuffer).also { bytesRead = it } > 0) {
                        // 确保读取的字节数为偶数（16位）
                        val actualBytes = if (bytesRead % 2 == 0) bytesRead else bytesRead - 1
                        if (actualBytes > 0) {
                            // 将 byte 转换为 short（PCM 16位小端）
                            val shortBuffer = ShortArray(actualBytes / 2)
                            // The wrap covers only the valid prefix. The byte order must be set
                            // before the first getShort, because ByteBuffer defaults to
                            // big-endian.
                            val byteBuffer = ByteBuffer.wrap(pcmBuffer, 0, actualBytes)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            for (i in shortBuffer.indices) {
                                shortBuffer[i] = byteBuffer.short
                            }
                            // 编码为 MP3
                            val mp3Data = encoder.encode(shortBuffer, shortBuffer)
                            if (mp3Data != null && mp3Data.isNotEmpty()) {
                                fos.write(mp3Data)
                            }
                        }
                    }

                    // 刷新缓冲区，获取剩余的 MP3 数据
                    val flushData = encoder.flush()
                    if (flushData != null && flushData.isNotEmpty()) {
                        fos.write(flushData)
                    }
                }
            }

            // Clears the wrapper's state, so this encoder instance cannot be used again
            // afterwards.
            encoder.close()

            // An output file that exists but is empty counts as failure, for example when every
            // encode and the flush returned nothing.
            if (mp3File.exists() && mp3File.length() > 0) {
                LogUtils.d("PCM 转 MP3 成功: ${mp3File.absolutePath}, 大小: ${mp3File.length()} bytes")
                return mp3File
            } else {
                LogUtils.e("MP3 文件生成失败或文件为空")
                return null
            }
        } catch (e: Exception) {
            LogUtils.e("PCM 转 MP3 异常: ${e.message}")
            e.printStackTrace()
            return null
        }
    }

    /**
     * LAME 编码器封装类（通过反射调用 AndroidLame）
     */
    private class LameEncoder {
        /**
         * Holds the encoder instance typed as Any, since its class is only found at runtime. It is
         * null before init and after close.
         */
        private var androidLame: Any? = null
        private var isInitialized = false
        /**
         * A shared 7200-byte array that every encode and flush writes into before the used prefix
         * is copied out.
         */
        private var mp3Buffer: ByteArray? = null  // 用于存储 MP3 编码输出

        /**
         * 初始化编码器
         * @param inSampleRate 输入采样率
         * @param channels 声道数
         * @param bitrate 比特率 (kbps)
         * @param outSampleRate 输出采样率
         */
        fun init(inSampleRate: Int, channels: Int, bitrate: Int, outSampleRate: Int): Boolean {
            return try {
                // A ClassNotFoundException here, when the library is absent, is logged separately
                // from other reflection failures such as a missing method.
                val builderClass = Class.forName("com.naman14.androidlame.LameBuilder")
                val builder = builderClass.getDeclaredConstructor().newInstance()

                builderClass.getMethod("setInSampleRate", Int::class.javaPrimitiveType)
                    .invoke(builder, inSampleRate)
                builderClass.getMethod("setOutSampleRate", Int::class.javaPrimitiveType)
                    .invoke(builder, outSampleRate)
                builderClass.getMethod("setOutChannels", Int::class.javaPrimitiveType)
                    .invoke(builder, channels)
                builderClass.getMethod("setOutBitrate", Int::class.javaPrimitiveType)
                    .invoke(builder, bitrate)
                // Quality level 5 is passed to the builder unchanged.
                builderClass.getMethod("setQuality", Int::class.javaPrimitiveType)
                    .invoke(builder, 5)

                val lameClass = Class.forName("com.naman14.androidlame.AndroidLame")
                // The encoder is created from the configured builder through its constructor that
                // takes the builder type.
                androidLame = lameClass.getDeclaredConstructor(builderClass)
                    .newInstance(builder)

                // 分配输出缓冲区
                mp3Buffer = ByteArray(7200)
                isInitialized = true
                true
            } catch (e: ClassNotFoundException) {
                LogUtils.e("TAndroidLame 库未找到，请确保已添加依赖: ${e.message}")
                false
            } catch (e: Exception) {
                LogUtils.e("LAME 初始化异常: ${e.message}")
                e.printStackTrace()
                false
            }
        }

        /**
         * 编码一段 PCM 数据
         * @param leftShort 左声道或单声道数据
         * @param rightShort 右声道数据（单声道可传相同数据）
         * @return 编码后的 MP3 数据，若无数据返回 null
         */
        fun encode(leftShort: ShortArray, rightShort: ShortArray): ByteArray? {
            return try {
                // Returns null without touching the encoder when init failed or close has already
                // run.
                if (!isInitialized || androidLame == null || mp3Buffer == null) return null
                // The method is looked up again on every call. Its integer result is the number of
                // bytes written into mp3Buffer.
                val encodeMethod = androidLame!!.javaClass.getMethod(
                    "encode",
                    ShortArray::class.java,
                    ShortArray::class.java,
                    Int::class.javaPrimitiveType,
                    ByteArray::class.java
                )
                val bytesEncoded = encodeMethod.invoke(
                    androidLame,
                    leftShort,
                    rightShort,
                    leftShort.size,
                    mp3Buffer
                ) as Int
                // Copying exactly bytesEncoded bytes, for example 417 of the 7200, keeps the
                // returned array independent of the next call that reuses the buffer.
                if (bytesEncoded > 0) {
                    val result = ByteArray(bytesEncoded)
                    System.arraycopy(mp3Buffer, 0, result, 0, bytesEncoded)
                    result
                } else null
            } catch (e: Exception) {
                LogUtils.e("LAME 编码异常: ${e.message}")
                e.printStackTrace()
                null
            }
        }

        /**
         * 刷新编码器，获取剩余的 MP3 数据
         */
        fun flush(): ByteArray? {
            return try {
                if (!isInitialized || androidLame == null || mp3Buffer == null) return null
                val flushMethod = androidLame!!.javaClass.getMethod(
                    "lameFlush",
                    ByteArray::class.java
                )
                // lameFlush writes the remaining output into the same shared buffer; a count of
                // zero or less yields null.
                val bytesEncoded = flushMethod.invoke(androidLame, mp3Buffer) as Int
                if (bytesEncoded > 0) {
                    val result = ByteArray(bytesEncoded)
                    System.arraycopy(mp3Buffer, 0, result, 0, bytesEncoded)
                    result
                } else null
            } catch (e: Exception) {
                LogUtils.e("LAME 刷新异常: ${e.message}")
                e.printStackTrace()
                null
            }
        }

        /**
         * 关闭编码器
         */
        fun close() {
            try {
                // The null-checked chain does nothing when no encoder was created, and the finally
                // block resets all state even if close throws.
                androidLame?.javaClass?.getMethod("close")?.invoke(androidLame)
            } catch (e: Exception) {
                LogUtils.e("LAME 关闭异常: ${e.message}")
            } finally {
                androidLame = null
                mp3Buffer = null
                isInitialized = false
            }
        }
    }
}
