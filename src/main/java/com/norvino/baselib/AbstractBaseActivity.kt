package com.norvino.baselib

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.norvino.baselib.custom.CustomDialog
import com.umeng.socialize.UMShareAPI

abstract class AbstractBaseActivity : AppCompatActivity() {

    private var dialog: Dialog? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    abstract fun layoutID(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.norvino.baselib.utils.MediaPickerDelegate.attach(this) // its launchers register before the screen starts
        setContentView(layoutID())
        initView()
        initData()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = doOnBackPressed()

    /**
     * 返回键，子类可拦截
     */
    open fun doOnBackPressed() = super.onBackPressed()

    /**
     * 加载中动画
     */
    fun showLoading() {
        if (dialog == null) dialog = CustomDialog.showLoading3(this)
        dialog?.let {
            if (!it.isShowing) it.show()
        }
    }

    /**
     * 取消加载动画
     */
    fun dismissDialog() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    fun initRegisterForResult(activityResult: ActivityResultCallback<ActivityResult>) {
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), activityResult)
    }

    fun <T> startActivityToResult(clazz: Class<T>) {
        launcher?.launch(Intent(this, clazz))
    }

    fun <T> startActivityToResult(clazz: Class<T>, bundle: Bundle) {
        launcher?.launch(Intent(this, clazz).putExtras(bundle))
    }

    fun <T : View> find(id: Int): T = findViewById(id)

    /**
     * 第三方登录的回调结果交给友盟
     */
    fun onCallBack(requestCode: Int, resultCode: Int, data: Intent?) =
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    fun <T> startActivity(clazz: Class<T>) = startActivity(Intent(this, clazz))

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) = startActivity(Intent(this, clazz).putExtras(bundle))
}
