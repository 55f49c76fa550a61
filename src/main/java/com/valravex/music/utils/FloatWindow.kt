/*
 * Toggles the floating window from a checked button. On API 25 and up it first makes sure the
 * draw-overlay permission is granted, using a dialog and a permission request when it is missing,
 * and then flips the button, stores a flag, shows or hides the window and starts the floating
 * service. A Xiaomi-only check on API 28 and up reads a background-start app op by reflection and
 * offers the app settings page when it is not allowed.
 */
package com.valravex.music.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.valravex.music.R
import com.valravex.music.adapter.MineAdapter
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.service.FloatViewService
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUtils
import java.lang.reflect.Method

object FloatWindow {
    /**
     *  显示全局浮层，如果没权限，则跳转到权限页面
     */
    fun checkDrawOverlay(mContext: Context, tvWifiBtn: CheckedTextView, adapter: MineAdapter){
        // Below API 25 the permission is not checked and the toggle runs at once.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N_MR1){
            if(!PermissionUtils.isGrantedDrawOverlays()){
                //  申请弹窗权限
                CustomDialog.showBaseView(mContext, mContext.getString(R.string.alert_top_show), object :OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // Only dialog result 1 starts the permission request; any other value, or
                        // null, goes straight to the Xiaomi check.
                        if(t!=null && t.equals(1)){
                            //  立即申请权限
                            PermissionUtils.requestDrawOverlays(object :PermissionUtils.SimpleCallback{
                                override fun onGranted() {
                                    // Checked means hidden: an unchecked button becomes checked,
                                    // true is stored and the window is hidden; a checked button
                                    // becomes unchecked, false is stored and the window is shown.
                                    tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                                    SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, tvWifiBtn.isChecked)
                                    if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
                                    //  开启后台服务
                                    mContext.startService(Intent(mContext, FloatViewService::class.java))
                                    // Only this granted path refreshes the adapter; the path where
                                    // permission was already granted does not.
                                    adapter.notifyDataSetChanged()
                                    //  小米惊屏权限，可以关闭
                                    checkBackground(mContext)
                                }

                                override fun onDenied() {
                                    //  没有获取弹窗权限，执行判断是否有小米惊喜权限
                                    if (PermissionUtils.isGrantedDrawOverlays()) {
                                        return
                                    }
                                    checkBackground(mContext)
                                }
                            })
                        }else{
                            //  检查是否有小米惊屏权限
                            checkBackground(mContext)
                        }
                    }
                })
            }else{
                tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, tvWifiBtn.isChecked)
                if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
                //  判断是否需要小米弹窗权限
                checkBackground(mContext)
                //  开启后台服务
                mContext.startService(Intent(mContext, FloatViewService::class.java))
            }
        }else{
            // This older-API path never calls checkBackground.
            tvWifiBtn.isChecked = !tvWifiBtn.isChecked
            SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, tvWifiBtn.isChecked)
            if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
            //  开启后台服务
            mContext.startService(Intent(mContext, FloatViewService::class.java))
        }
    }

    /**
     *  显示全局浮层，如果没权限，则跳转到权限页面
     * dontShowOnCurrentPage = true表示不立即显示浮窗，只创建服务
     */
    fun checkDrawOverlay2(mContext: Context, tvWifiBtn: CheckedTextView, btnpersona: LinearLayout,
                           dontShowOnCurrentPage: Boolean = false){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N_MR1){
            if(!PermissionUtils.isGrantedDrawOverlays()){
                //  申请弹窗权限
                CustomDialog.showBaseView(mContext, mContext.getString(R.string.alert_top_show), object :OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if(t!=null && t.equals(1)){
                            //  立即申请权限
                            PermissionUtils.requestDrawOverlays(object :PermissionUtils.SimpleCallback{
                                override fun onGranted() {
                                    tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                                    // Unlike checkDrawOverlay, this stores the inverse of the
                                    // button state, so a stored true here means the window is
                                    // meant to be shown.
                                    SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, !tvWifiBtn.isChecked)
                                    // In create-only mode the window is hidden whatever the new
                                    // button state, and the service is told through the extra not
                                    // to show it.
                                    if(dontShowOnCurrentPage){
                                        // 只创建服务，不显示悬浮窗
                                        FloatWindowManager.hide()
                                        // 设置创建后暂不显示的标志
                                        val intent = Intent(mContext, FloatViewService::class.java)
                                        // The service receives the boolean under the key
                                        // "create_only"; without it, the plain start below is
                                        // used.
                                        intent.putExtra("create_only", true)
                                        mContext.startService(intent)
                                    } else {
                                        if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
                                        //  开启后台服务
                                        mContext.startService(Intent(mContext, FloatViewService::class.java))
                                    }
                                    //  小米惊屏权限，可以关闭
                                    checkBackground(mContext)
                                }

                                override fun onDenied() {
                                    //  没有获取弹窗权限，执行判断是否有小米惊喜权限
                                    if (PermissionUtils.isGrantedDrawOverlays()) {
                                        return
                                    }
                                    checkBackground(mContext)
                                }
                            })
                        }else{
                            //  检查是否有小米惊屏权限
                            checkBackground(mContext)
                        }
                    }
                })
            }else{
                // Here the toggle runs before the Xiaomi check, and the check runs even in
                // create-only mode.
                tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, !tvWifiBtn.isChecked)
                if(dontShowOnCurrentPage){
                    // 只创建服务，不显示悬浮窗
                    FloatWindowManager.hide()
                    // 设置创建后暂不显示的标志
                    val intent = Intent(mContext, FloatViewService::class.java)
                    intent.putExtra("create_only", true)
                    mContext.startService(intent)
                } else {
                    if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
                    //  开启后台服务
                    mContext.startService(Intent(mContext, FloatViewService::class.java))
                }
                //  判断是否需要小米弹窗权限
                checkBackground(mContext)
            }
        }else{
            // Below API 25 the toggle applies with no permission dialog and no Xiaomi check.
            tvWifiBtn.isChecked = !tvWifiBtn.isChecked
            SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, !tvWifiBtn.isChecked)
            if(dontShowOnCurrentPage){
                // 只创建服务，不显示悬浮窗
                FloatWindowManager.hide()
                // 设置创建后暂不显示的标志
                val intent = Intent(mContext, FloatViewService::class.java)
                intent.putExtra("create_only", true)
                mContext.startService(intent)
            } else {
                if(!tvWifiBtn.isChecked) FloatWindowManager.show() else FloatWindowManager.hide()
                //  开启后台服务
                mContext.startService(Intent(mContext, FloatViewService::class.java))
            }
        }
    }

    /**
     *  检查是否需要开户小米后台弹出权限
     */
    internal fun checkBackground(mContext: Context){
        // The manufacturer match ignores case, so "Xiaomi" and "XIAOMI" both pass; other makers
        // and API levels below 28 skip the whole check.
        if(DeviceUtils.getManufacturer().equals("xiaomi", true) && Build.VERSION.SDK_INT>=28){
            //  小米系统,禁止后台弹出，跳转到权限设置页面
            if(FloatWindow.canBackgroundStart(mContext)) return
            CustomDialog.showBaseView(mContext, mContext.getString(R.string.alert_lock_show), object :OnCallback<Int> {
                override fun callback(t: Int?) {
                    if(t!=null && t.equals(1)){
                        // Dialog result 1 opens this app's system details page so the user can
                        // change the setting; any other result does nothing.
                        com.blankj.utilcode.util.AppUtils.launchAppDetailsSettings(mContext.packageName)
                    }
                }
            })
        }
    }

    /** 判断小米是否选禁止后台弹出  */
    fun canBackgroundStart(context: Context): Boolean {
        // A missing service gives null here, and the safe calls below then yield a null result,
        // which compares unequal to MODE_ALLOWED, so the method returns false.
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
        try {
            // The method is looked up by reflection with the parameter types int, int, String; a
            // lookup failure throws and lands in the catch below.
            val method: Method? = ops?.javaClass?.getMethod("checkOpNoThrow",
                    Int::class.java, Int::class.java, String::class.java
            )
            // Queries op 10021 for this process's uid and the app's package.
            val result = method?.invoke(ops, 10021, Process.myUid(), context.packageName)
            // The boxed Integer result is compared by value with MODE_ALLOWED, so any other mode
            // returns false.
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            LogUtils.e("not support")
        }
        // Reached only after an exception, so an unsupported device reads as not allowed.
        return false
    }
}
