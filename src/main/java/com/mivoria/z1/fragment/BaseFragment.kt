/*
 * Base Fragment that gives a non-null Context, a coroutine scope for delayed work on the main
 * thread, and helpers that finish the host Activity. The scope is cancelled in onDetach, so
 * delayed blocks that are still waiting then never run.
 */
package com.mivoria.z1.fragment

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.mivoria.z1.UniKongApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseFragment : Fragment() {
    private var activity: Activity? = null
    /**
     * Falls back to the application context when no Activity is attached, so callers get a Context
     * even before onAttach or after onDetach.
     */
    override fun getContext(): Context =
        if (getActivity() != null) requireActivity() else UniKongApp.appContext

    fun finish() {
        getActivity()?.finish()
    }

    protected var scope: CoroutineScope = MainScope()
    open fun onRefreshData() {}

    /**
     * Waits on Dispatchers.Default, then switches to Main to run block; with the default, block
     * runs about 1000 ms after the call.
     */
    fun delayExec(block: () -> Unit, delayTime: Long = 1000) {
        scope.launch(Dispatchers.Default) {
            delay(delayTime)
            withContext(Dispatchers.Main) {
                block()
            }
        }
    }

    fun delayFinish(delayTime: Long = 1000) {
        delayExec({
            // The Activity is looked up when the delay ends, not when the call is made, so a
            // detached fragment finishes nothing.
            getActivity()?.finish()
        }, delayTime)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!scope.isActive) scope = MainScope()
        activity = getActivity()
    }

    override fun onDetach() {
        super.onDetach()
        scope.cancel()
    }
}
