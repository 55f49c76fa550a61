/*
 * Inflates the layout the subclass names, then calls initView before initData, so data setup can
 * rely on views already set up. A subclass registers one result callback with
 * initRegisterForResult, and both startActivityToResult overloads launch explicit intents through
 * that launcher. The startActivity overloads open an explicit intent, with optional extras,
 * without waiting for a result.
 */
package com.norvino.baselib.fragment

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

abstract class AbstractBaseFragment : Fragment() {

    private var launcher: ActivityResultLauncher<Intent>? = null

    abstract fun layoutID(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root: View = inflater.inflate(layoutID(), container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * AndroidX expects this registration before the fragment is started. A second call overwrites
     * the stored launcher.
     */
    fun initRegisterForResult(activityResult: ActivityResultCallback<ActivityResult>) {
        launcher = this.registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult(), activityResult)
    }

    fun <T> startActivityToResult(clazz: Class<T>) {
        val intent = Intent(requireContext(), clazz)
        // If initRegisterForResult was never called, launcher is null and no activity starts.
        launcher?.launch(intent)
    }

    fun <T> startActivityToResult(clazz: Class<T>, bundle: Bundle) {
        val intent = Intent(requireContext(), clazz).putExtras(bundle)
        launcher?.launch(intent)
    }

    fun <T> startActivity(clazz: Class<T>) = startActivity(Intent(activity, clazz))

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) = startActivity(Intent(activity, clazz).apply {
        putExtras(bundle)
    })
}
