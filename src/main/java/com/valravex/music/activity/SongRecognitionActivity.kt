/*
 * Records about ten seconds of microphone audio, converts it to MP3 and uploads it with a selected
 * type for song recognition, then opens a result screen with the returned songs. The flow runs
 * initData, then a permission check, then starttime and startRecording; the CountDownTimer's
 * onFinish calls stopRecordingAndUpload, which converts the PCM file and calls uploadFile. A
 * background thread writes raw PCM to a file while isRecording is true, and the UI thread clears
 * that flag to stop it. Back presses, type switches and onDestroy each stop the timer and recorder
 * before acting.
 */
package com.valravex.music.activity

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.valravex.music.R
import com.valravex.music.bean.AreaBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AudioConverter
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.MyBarUtils
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class SongRecognitionActivity : BaseActivity(), IClickListener {
    
    var mtitleView: RelativeLayout? = null
    var  btnBack : RelativeLayout? = null
    
    var  tv_time : TextView? = null
    var  tv_type1 : TextView? = null
    var  tv_type2 : TextView? = null
    /**
     * Null until starttime succeeds; it is cancelled on back, on type switch and in onDestroy so
     * that onFinish cannot trigger a second upload.
     */
    var start: CountDownTimer? = null
    
    // 录音相关
    private var audioRecord: AudioRecord? = null
    /**
     * Written on the UI thread and read by the recording loop; volatile makes the cleared value
     * visible so the loop exits.
     */
    @Volatile
    private var isRecording = false
    /**
     * Joined before the recorder is stopped, so the PCM stream is closed before anything reads or
     * deletes the file.
     */
    private var recordingThread: Thread? = null
    private var mp3FilePath: String? = null // MP3文件路径（最终上传的文件）
    private var pcmFilePath: String? = null // PCM文件路径（临时文件，录制完成后转换为MP3）
    private val sampleRateInHz = 44100 // Android录制时的采样率（使用标准采样率）
    private val outputSampleRate = 16000 // 输出MP3的采样率
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Used both to create the AudioRecord and as the size of each read on the recording thread.
     */
    private var bufferSizeInBytes = 0
    
    override fun initView() {
        mtitleView = findViewById(R.id.mtitleView)
        // The !! throws if the layout has no view with this id.
        MyBarUtils.setTitle(this as FragmentActivity, true, mtitleView!!)
        btnBack = findViewById(R.id.btnBack)
        tv_time = findViewById(R.id.tv_time)

        tv_type1 = findViewById(R.id.tv_type1)
        tv_type2 = findViewById(R.id.tv_type2)
        btnBack?.setOnClickListener(this)
        tv_type1?.setOnClickListener(this)
        tv_type2?.setOnClickListener(this)


    }

    override fun initData() {
        // The recognition request is sent before the permission flow and does not wait for it; a
        // failure only shows its message.
        getlistenmusic()
        requestRecordPermission();
    }
    
    // 请求录音权限
    private fun requestRecordPermission() {
        // Below API 23 the permission is granted at install time, so recording starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                // 已有权限，直接开始录音
                starttime()
            } else {
                // Once this flag is set, later visits skip the explanation dialog and only show
                // the toast, without asking for permission again.
                if (!AESUtil.isAudio){
                    AESUtil.isAudio=true
                    val activity: Activity = ActivityUtils.getTopActivity()
                    CustomDialog.showAlert(
                        activity,
                        "听歌识曲需要您同意使用录音权限，否则无法录制音频，导致听歌识曲功能无法使用",
                        object : OnCallback<Int?> {
                            override fun callback(result: Int?) {
                                // Only a result of 1 goes on to the system permission request; any
                                // other value or null leaves the screen idle without recording.
                                if (result != null) {
                                    if (result == 1) {
                                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                                            .callback(object : PermissionUtils.FullCallback {
                                                override fun onGranted(permissionsGranted: MutableList<String>) {
                                                    starttime()
                                                }
                                                // A denial only shows a toast; the activity stays
                                                // open without recording.
                                                override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
                                                    Toast.makeText(this@SongRecognitionActivity, "需要录音权限才能使用此功能", Toast.LENGTH_LONG).show()
                                                }
                                            })
                                            .request()
                                    }
                                }
                            }
                        }
                    )
                }
                else{
                    // Reached when permission is missing and the dialog has already been shown
                    // once.
                    Toast.makeText(this@SongRecognitionActivity, "需要录音权限才能使用此功能", Toast.LENGTH_LONG).show()

                }
            }
        } else {
            // Android 6.0 以下版本，直接开始录音
            starttime()
        }
    }
    
    /**
     * If the recorder cannot start, the activity closes rather than showing an idle screen.
     */
    fun starttime(){
        // 开始录音
        if (startRecording()) {
            // Ten-second total with one-second ticks; this fixes the length of the clip that gets
            // uploaded.
            start = object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The +1 rounds the remaining time up: with 9,400 ms left, 9400/1000 = 9, so
                    // 10 is shown, and with 500 ms left it shows 1.
                    tv_time?.let { textView ->
                        textView.text = String.format(getString(R.string.srl_song_time), millisUntilFinished / 1000 + 1)
                    }
                }

                // Runs only if the timer was not cancelled first.
                override fun onFinish() {
                    // 停止录音并上传
                    stopRecordingAndUpload()
                }
            }
            start?.start()
        } else {
            // startRecording may already have shown its own toast, so two messages can appear.
            ToastUtils.showShort("录音初始化失败")
            finish()
        }
    }
    
    // 开始录音
    private fun startRecording(): Boolean {
        // Any exception clears the recorder and returns false, which starttime treats as a reason
        // to close.
        return try {
            // 使用标准采样率录制，之后再转换为16000Hz的MP3
            
            // 生成文件路径
            val audioDir = FileUtils.mkdirs(FileUtils.PATH + File.separator + "audio_records")
            // Both files share the same millisecond stem, so each conversion pairs the PCM file
            // with its own MP3 and earlier recordings are not overwritten.
            val fileName = "recording_${System.currentTimeMillis()}"
            pcmFilePath = audioDir + File.separator + fileName + ".pcm"
            mp3FilePath = audioDir + File.separator + fileName + ".mp3"
            
            // 计算最小缓冲区大小
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)
            // The fallback is 44,100 × 2 = 88,200 bytes, one second of mono 16-bit audio at two
            // bytes per sample.
            if (bufferSizeInBytes == AudioRecord.ERROR || bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
                bufferSizeInBytes = sampleRateInHz * 2 // 约1秒的缓冲区
            }
            
            // 创建AudioRecord
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSizeInBytes
            )
            
            // 检查AudioRecord是否初始化成功
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                // Returns false with the recorder still assigned; starttime then closes the
                // activity.
                ToastUtils.showShort("录音初始化失败")
                return false
            }
            
            // 开始录音
            audioRecord?.startRecording()
            // Set before the thread starts so the first loop check already sees true.
            isRecording = true
            
            // 在后台线程中读取录音数据
            recordingThread = Thread {
                // Exceptions on this thread are only printed; the stop path then finds a missing
                // or short PCM file, and the conversion check handles that.
                try {
                    val bufferSize = bufferSizeInBytes
                    val data = ByteArray(bufferSize)
                    val pcmPath = pcmFilePath
                    // The path is copied into a local value so later changes to the field during
                    // this recording do not affect it.
                    if (pcmPath.isNullOrEmpty()) {
                        return@Thread
                    }
                    val pcmFile = File(pcmPath)
                    pcmFile.parentFile?.mkdirs()
                    
                    // use closes the stream when the loop ends, so all bytes are flushed before
                    // stopRecordingAndUpload goes on after join.
                    FileOutputStream(pcmFile).use { outputStream ->
                        while (isRecording) {
                            // A released recorder makes the read yield 0 through ?:, so the loop
                            // keeps spinning until isRecording is cleared.
                            val bytesRead = audioRecord?.read(data, 0, bufferSize) ?: 0
                            // Negative values are error codes, so only positive counts are
                            // written.
                            if (bytesRead > 0 && bytesRead != AudioRecord.ERROR_INVALID_OPERATION && bytesRead != AudioRecord.ERROR_BAD_VALUE) {
                                outputStream.write(data, 0, bytesRead)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            recordingThread?.start()
            
            true
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("录音启动失败: ${e.message}")
            // 确保清理资源
            releaseAudioRecord()
            false
        }
    }
    
    // 停止录音并上传文件
    private fun stopRecordingAndUpload() {
        try {
            // Covers calls that arrive after the recorder was released or the flag was cleared;
            // the screen is closed instead.
            if (!isRecording || audioRecord == null) {
                ToastUtils.showShort("未在录制状态")
                finish()
                return
            }
            
            // Cleared first so the reading loop leaves after its current read; otherwise join
            // would wait forever.
            isRecording = false
            
            // 等待录音线程结束
            try {
                // Waits with no timeout; the wait ends after the read in progress returns.
                recordingThread?.join()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            
            // 停止录音
            try {
                // Stopped only after the thread is done, so no read runs against a stopped or
                // released recorder.
                audioRecord?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            
            // 释放资源
            releaseAudioRecord()
            
            // 转换PCM为MP3
            val pcmPath = pcmFilePath
            val mp3Path = mp3FilePath
            if (pcmPath.isNullOrEmpty() || mp3Path.isNullOrEmpty()) {
                ToastUtils.showShort("录音文件路径为空")
                finish()
                return
            }
            
            // Resamples the 44,100 Hz capture down to 16,000 Hz while encoding; a null result
            // means the conversion failed.
            val mp3File = AudioConverter.pcmToMp3(pcmPath, mp3Path, sampleRateInHz, outputSampleRate)
            
            // An empty MP3 is treated as a failure, which covers a recording thread that wrote
            // nothing.
            if (mp3File == null || !mp3File.exists() || mp3File.length() <= 0) {
                ToastUtils.showShort("MP3 文件生成失败")
                finish()
                return
            }
            
            // 删除PCM临时文件
            try {
                // Only the PCM file is removed; the MP3 stays on disk after upload.
                File(pcmPath).delete()
            } catch (e: Exception) {
                // 忽略删除错误
            }
            
            val finalPath = mp3File.absolutePath
            
            // 直接上传文件
            uploadFile(finalPath)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("停止录音失败: ${e.message}")
            finish()
        }
    }
    
    // 释放AudioRecord资源
    private fun releaseAudioRecord() {
        // The finally block sets the field to null even if release throws, so later null checks
        // read as not recording.
        try {
            audioRecord?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            audioRecord = null
        }
    }
    
    /**
     * 上传音频文件
     */
    private fun uploadFile(filePath: String) {
        // Called with an absolute path from stopRecordingAndUpload; a missing file returns early
        // without closing the activity.
        val file = File(filePath)
        // 检查文件是否存在
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在")
            return
        }
        
        // Every callback below calls dismissDialog to close this loading dialog.
        showLoading()

        val requestBody = file.asRequestBody("audio/*".toMediaTypeOrNull())
        // The server reads the audio from the multipart field named file.
        val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestBody)

        // The type travels as a string, "1" or "2", next to the file.
        HttpRequest.send(
            HttpManager.request2().uploadMusicFile(multipartBody,mtype.toString()), object :
                BaseObservableSubscriber<ResultBean<List<Music>>>(this@SongRecognitionActivity) {
                override fun onSuccess(t: ResultBean<List<Music>>) {
                    dismissDialog()
                    // Any successful response closes this screen, whether or not songs were found.
                    if (t.isSuccess) {
                        t.data?.let { musicList ->
                            if (musicList.isNotEmpty()) {
                                // The shared list is replaced, not appended to, so the result
                                // screen shows only this recognition's songs.
                                AESUtil.mMusic.clear()
                                AESUtil.mMusic.addAll(musicList)
                                startActivity(RecognitionResultActivity::class.java)
                            } else {
                                ToastUtils.showShort("未识别到歌曲")
                            }
                        } ?: ToastUtils.showShort("未识别到歌曲")
                        finish()
                    } else {
                        // On a server-side failure the activity stays open but is no longer
                        // recording; choosing a type starts a new recording.
                        ToastUtils.showShort(t.msg ?: "上传失败")
                    }
                }

                override fun onFailed(t: String?) {
                    dismissDialog()
                    ToastUtils.showShort(t ?: "上传失败")
                }
            })
    }

    // 请求听歌识曲接口
    private fun getlistenmusic() {
        // Uses a different request client from the upload call.
        HttpRequest.send(HttpManager.request().getlistenmusic(),
            object : BaseObservableSubscriber<ResultBean<AreaBean>>(this@SongRecognitionActivity) {
                override fun onSuccess(t: ResultBean<AreaBean>) {
                    if (t.isSuccess) {

                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    override fun layoutID(): Int {
        return R.layout.activity_song_recognition
    }

    /**
     * Starts at 1 and is changed only by the two type buttons; it is read when the upload is
     * built.
     */
    private var mtype = 1 // 识别类型，随录音文件一起上传
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                // Cancelled first so onFinish cannot also call stopRecordingAndUpload.
                start?.cancel()
                // 如果正在录音，停止并上传；否则直接返回
                if (isRecording) {
                    stopRecordingAndUpload()
                } else {
                    finish()
                }
            }
            R.id.tv_type1 -> {
                mtype=1
                // The selected label turns black and the other dark grey, and mtype is set even
                // when permission is missing.
                tv_type1?.setTextColor(Color.parseColor("#000000"))
                tv_type2?.setTextColor(Color.parseColor("#333333"))
                //还要检查录音权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A type switch discards the current clip and starts a new ten-second
                    // recording only if permission is already granted.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        restartRecording()
                    } else {
                        Toast.makeText(this@SongRecognitionActivity, "需要录音权限才能使用此功能", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Android 6.0 以下版本，直接重新开始录音
                    restartRecording()
                }
            }
            R.id.tv_type2 -> {
                mtype=2
                tv_type1?.setTextColor(Color.parseColor("#333333"))
                tv_type2?.setTextColor(Color.parseColor("#000000"))
                //还要检查录音权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        restartRecording()
                    } else {
                        Toast.makeText(this@SongRecognitionActivity, "需要录音权限才能使用此功能", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Android 6.0 以下版本，直接重新开始录音
                    restartRecording()
                }
            }
        }
    }
    
    // 重新开始录音（切换类型时使用）
    private fun restartRecording() {
        // 停止当前的计时器和录音
        start?.cancel()
        // The join is limited to one second so a tap on the UI thread cannot block forever.
        if (isRecording && audioRecord != null) {
            try {
                isRecording = false
                recordingThread?.join(1000) // 等待录音线程结束
                audioRecord?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs even when nothing was recording, so a recorder left from a failed start is also
        // released.
        releaseAudioRecord()
        
        // 删除之前的录音文件
        try {
            // Removes the previous PCM and MP3; starttime then creates new timestamped paths.
            pcmFilePath?.let { File(it).delete() }
            mp3FilePath?.let { File(it).delete() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // 重新开始录音
        starttime()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled after super.onDestroy, so its onFinish cannot start an upload
        // from a destroyed screen.
        start?.cancel()
        // 确保录音资源被释放
        if (isRecording && audioRecord != null) {
            try {
                isRecording = false
                // Waits with no timeout, then stops the recorder before release.
                recordingThread?.join()
                audioRecord?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        releaseAudioRecord()
    }
}
