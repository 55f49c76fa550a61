/*
 * Base fragment that inflates the subclass layout and then runs initView followed by initData once
 * the view exists. It also holds one loading dialog created on first use, an activity-result
 * launcher that subclasses set up themselves, and helpers that start activities with or without
 * extras. onCreate resets the shared page counter to 1 each time a fragment is created.
 */
package com.valravex.music.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.valravex.music.bean.PageBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.custom.CustomDialog

//基类
abstract class NewBaseFragment : Fragment() {
    private var dialog: Dialog? = null
    /**
     * Stays null until initRegisterForResult is called, and until then both startActivityToResult
     * helpers do nothing.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null

    abstract fun layoutID(): Int
    abstract fun initView(view: View)
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(layoutID(), container, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // defNum is set through the class rather than an instance, so creating any fragment puts
        // paging back on the first page.
        PageBean.defNum = 1
    }

    /**
     * 停止下拉刷新和加载更多动画
     * @param refreshLayout 刷新布局
     */
    fun finishRefresh(refreshLayout: SmartRefreshLayout?) {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }


    /**
     * 视图创建后立即调用。
     * 子类可以重写以进行进一步的初始化。
     * @param view视图返回onCreateView（），不能为null
     * @param savedInstanceState保存的实例状态包
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData, so data loading can rely on the views already being
        // bound.
        initView(view)
        initData()
    }

    /**
     * 加载中动画
     */
    fun showLoading() {
        // The dialog is built once and then reused, and activity!! throws if the fragment is not
        // attached.
        if (dialog == null) dialog = CustomDialog.showLoading3(activity!!)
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
        // registerForActivityResult must be called before the fragment reaches the started state,
        // so call this early, such as from onCreate.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            activityResult
        )
    }

    fun <T> startActivityToResult(clazz: Class<T>) {
        launcher?.launch(Intent(requireContext(), clazz))
    }

    fun <T> startActivityToResult(clazz: Class<T>, bundle: Bundle) {
        launcher?.launch(Intent(requireContext(), clazz).putExtras(bundle))
    }

    fun <T> startActivity(clazz: Class<T>) =
        startActivity(Intent(activity, clazz))

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) =
        startActivity(Intent(activity, clazz).putExtras(bundle))
}
