/*
 * Keeps one shared Android Equalizer for the player, along with preset band levels stored in the
 * database. initMode creates the equalizer when none exists and reads its band level range. It
 * then seeds preset rows in DBEqualizerUtils, one per mode, each holding five levels derived from
 * that range. setEqualizer replaces the shared equalizer with one bound to the given audio
 * session, looks up the preset whose mode is saved in SharePreUtils, and writes its five levels to
 * the first five bands. release frees the current equalizer's engine resources.
 */
package com.valravex.music.utils

import android.media.audiofx.Equalizer
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.EqualizerBean
import com.valravex.music.db.DBEqualizerUtils
import com.valravex.music.player.PlayerManager
import com.norvino.baselib.utils.SharePreUtils

object EqualizerUtils {

    /**
     * Shared by all three methods: initMode only creates it when it is null, while setEqualizer
     * always releases and replaces it.
     */
    private var equalizer: Equalizer? = null

    /**
     * 初始化均衡模式和均衡器
     */
    fun initMode(): Equalizer? {

        // Uses priority 0 and the player's current session; an existing equalizer is reused and
        // its range is read as is.
        if (equalizer == null) {
            equalizer = Equalizer(0, PlayerManager.getAudioSessionId())
        }

        // 均衡器级别的范围
        val mMinEQLevel: Short = equalizer!!.bandLevelRange[0]   // 最小
        // Levels are in millibels; many devices report -1500..1500, the range used in the examples
        // below.
        val mMaxEQLevel: Short = equalizer!!.bandLevelRange[1]   // 最大

        // Only indices 0 and 2 to 7 have branches here; index 1 matches none and stores nothing.
        for (i in 0..7) {
            val equalizerBean = EqualizerBean()
            var v: Short = 0
            when (i) {
                0 -> {
                    // Half the range width; adding the minimum gives the midpoint, e.g.
                    // 3000/2=1500 and 1500+(-1500)=0, so mode 0 is a flat curve at the middle
                    // level.
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 0
                        val eV = (v + mMinEQLevel).toShort()
                        v1 = eV
                        v2 = eV
                        v3 = eV
                        v4 = eV
                        v5 = eV
                    }
                    // 防止数据被覆盖
                    val savedBean = DBEqualizerUtils.query(0)
                    // Mode 0 is written when no row exists or any stored level is 0; otherwise the
                    // saved row is kept. With a -1500..1500 range the flat level itself is 0, so
                    // the row is written again on each call.
                    if (savedBean == null || savedBean.v1 == 0.toShort()
                        || savedBean?.v2 == 0.toShort()
                        || savedBean?.v3 == 0.toShort()
                        || savedBean?.v4 == 0.toShort()
                        || savedBean?.v5 == 0.toShort()
                    ) {
                        DBEqualizerUtils.put(equalizerBean)
                    }
                }
                2 -> {
                    // This break leaves the whole for loop, not just the when, so once a mode 2
                    // row exists no later mode is checked or written.
                    if (DBEqualizerUtils.query(2) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 2
                        // Double terms are truncated by toInt and Int terms use integer division;
                        // with v=1500 and min -1500 this gives 1200, -500, 450, -166 and -1050.
                        v1 = (v + v * 0.8 + mMinEQLevel).toInt().toShort()
                        v2 = (v - v / 3 + mMinEQLevel).toShort()
                        v3 = (v + v * 0.3 + mMinEQLevel).toInt().toShort()
                        v4 = (v - v / 9 + mMinEQLevel).toShort()
                        v5 = (v - v * 0.7 + mMinEQLevel).toInt().toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                3 -> {
                    // As with mode 2, an existing mode 3 row stops the loop before modes 4 to 7.
                    if (DBEqualizerUtils.query(3) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 3
                        v1 = (v + v * 0.3 + mMinEQLevel).toInt().toShort()
                        v2 = (v - v / 2 + mMinEQLevel).toShort()
                        v3 = (v + v * 0.8 + mMinEQLevel).toInt().toShort()
                        v4 = (v - v / 6 + mMinEQLevel).toShort()
                        v5 = (v - v * 0.3 + mMinEQLevel).toInt().toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                4 -> {
                    if (DBEqualizerUtils.query(4) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 4
                        // Every mode 4 offset is added, so all five levels sit above the midpoint:
                        // with v=1500 and min -1500 they are 500, 300, 300, 900 and 450.
                        v1 = (v + v / 3 + mMinEQLevel).toShort()
                        v2 = (v + v * 0.2 + mMinEQLevel).toInt().toShort()
                        v3 = (v + v / 5 + mMinEQLevel).toShort()
                        v4 = (v + v * 0.6 + mMinEQLevel).toInt().toShort()
                        v5 = (v + v * 0.3 + mMinEQLevel).toInt().toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                5 -> {
                    if (DBEqualizerUtils.query(5) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 5
                        v1 = (v + v * 0.3 + mMinEQLevel).toInt().toShort()
                        v2 = (v + v / 2 + mMinEQLevel).toShort()
                        v3 = (v + v / 5 + mMinEQLevel).toShort()
                        v4 = (v + v * 0.1 + mMinEQLevel).toInt().toShort()
                        v5 = (v + v / 3 + mMinEQLevel).toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                6 -> {
                    if (DBEqualizerUtils.query(6) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 6
                        v1 = (v + v / 3 + mMinEQLevel).toShort()
                        v2 = (v + v / 7 + mMinEQLevel).toShort()
                        v3 = (v + v / 2 + mMinEQLevel).toShort()
                        v4 = (v + v * 0.8 + mMinEQLevel).toInt().toShort()
                        v5 = (v + v / 4 + mMinEQLevel).toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                7 -> {
                    if (DBEqualizerUtils.query(7) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 7
                        v1 = (v + v / 3 + mMinEQLevel).toShort()
                        v2 = (v + v / 6 + mMinEQLevel).toShort()
                        v3 = (v + v / 4 + mMinEQLevel).toShort()
                        v4 = (v + v * 0.6 + mMinEQLevel).toInt().toShort()
                        v5 = (v + v / 3 + mMinEQLevel).toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
                8 -> {
                    if (DBEqualizerUtils.query(8) != null) break
                    v = ((mMaxEQLevel - mMinEQLevel) / 2).toShort()
                    equalizerBean.apply {
                        mode = 8
                        v1 = (v + v / 4 + mMinEQLevel).toShort()
                        v2 = (v + v / 8 + mMinEQLevel).toShort()
                        v3 = (v + v / 3 + mMinEQLevel).toShort()
                        v4 = (v + v * 0.7 + mMinEQLevel).toInt().toShort()
                        v5 = (v + v / 3 + mMinEQLevel).toShort()
                    }
                    // 防止数据被覆盖
                    DBEqualizerUtils.put(equalizerBean)
                }
            }
        }
        // Returns the shared instance, which setEqualizer may later release and replace.
        return equalizer
    }

    /**
     * 设置均衡器数据
     */
    fun setEqualizer(sId: Int) {
        // The guard reads the player's session id, while the new equalizer below is bound to sId.
        if (PlayerManager.getAudioSessionId() <= 0) return
        // An empty saved mode falls back to "0", the flat preset; toLong below throws
        // NumberFormatException on a non-numeric value.
        var mode: String = SharePreUtils.getString("mode")
        if (TextUtils.isEmpty(mode)) {
            mode = "0"
        }
        LogUtils.e("===启用均衡器=$mode")
        // The old effect is released before a new one is assigned, so the shared field never drops
        // a live engine instance without freeing it.
        equalizer?.release()
        equalizer = Equalizer(0, sId).apply {
            enabled = true
        }
        val mProperties: Equalizer.Settings? = equalizer?.properties
        val equalizerBean = DBEqualizerUtils.query(mode.toLong())

        if (equalizerBean == null) {
            // With no stored row for the mode, the settings are rebuilt from their own string form
            // with preset 0 and applied, and no band levels are set.
            val settings = Equalizer.Settings(mProperties.toString())
            settings.curPreset = 0
            equalizer?.properties = settings
            return
        }

        //获取均衡控制器支持最大频点数量
        val numberOfBands: Short = equalizer?.numberOfBands ?: 0
        // Bands 0 to 4 take v1 to v5, a null level becomes 0, and any band past the fifth keeps
        // its current level.
        for (i in 0 until numberOfBands) {
            when(i.toInt()) {
                0 -> equalizer?.setBandLevel(i.toShort(), equalizerBean.v1 ?: 0)
                1 -> equalizer?.setBandLevel(i.toShort(), equalizerBean.v2 ?: 0)
                2 -> equalizer?.setBandLevel(i.toShort(), equalizerBean.v3 ?: 0)
                3 -> equalizer?.setBandLevel(i.toShort(), equalizerBean.v4 ?: 0)
                4 -> equalizer?.setBandLevel(i.toShort(), equalizerBean.v5 ?: 0)
            }
        }

        // When control of the effect is lost to another session, this callback re-enables it; it
        // also logs the grant state.
        equalizer?.setControlStatusListener { effect, controlGranted ->
            if (!controlGranted && effect != null) {
                effect.enabled = true
            }
            LogUtils.e("====均衡器状态2===$controlGranted")
        }

        equalizer?.setEnableStatusListener { effect, enabled ->
            LogUtils.e("====均衡器状态===$enabled")
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // Frees the current effect's engine resources; setEqualizer creates a new one before
        // setting levels again.
        equalizer?.release()
    }
}
