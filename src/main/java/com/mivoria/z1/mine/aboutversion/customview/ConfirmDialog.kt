/*
 * A two-button confirmation dialog inflated from a layout with a custom style and set up through
 * chained setters that each return the dialog. Pressing confirm runs the sure lambda, then reports
 * 1 to the Callback; pressing cancel runs the cancel lambda, then reports 0; either press then
 * cancels the dialog. Both constructors call setCustomDialog, which assigns the lateinit views, so
 * the setters work right after construction.
 */
package com.mivoria.z1.mine.aboutversion.customview

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mivoria.z1.R
import com.mivoria.z1.mine.aboutversion.feature.Callback

class ConfirmDialog : Dialog {
    private lateinit var sureBtn: TextView
    private lateinit var content: TextView
    private lateinit var title: TextView
    private lateinit var cancleBtn: TextView
    private lateinit var line_view: View
    private var sureCallback: ((ConfirmDialog) -> Unit)? = null
    private var cancelCallback: ((ConfirmDialog) -> Unit)? = null
    /**
     * Interface listener that gets 1 for confirm and 0 for cancel, called after the matching
     * lambda.
     */
    var callback: Callback? = null

    /**
     * A null context fails with a NullPointerException at the !! before the dialog is built.
     */
    constructor(context: Context?, callback: Callback?) : super(
        (context)!!, R.style.CustomDialog
    ) {
        this.callback = callback
        setCustomDialog()
    }

    constructor(context: Context?) : super((context)!!, R.style.CustomDialog) {
        callback = null
        setCustomDialog()
    }

    private fun setCustomDialog() {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null)
        sureBtn = view.findViewById(R.id.dialog_confirm_sure)
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle)
        line_view = view.findViewById(R.id.line_view)
        title = view.findViewById(R.id.dialog_confirm_title)
        content = view.findViewById(R.id.dialog_confirm_content)
        sureBtn.setOnClickListener {
            sureCallback?.invoke(this)
            callback?.callback(1)
            // cancel() also triggers any OnCancelListener set on the dialog before it is
            // dismissed.
            cancel()
        }
        cancleBtn.setOnClickListener {
            cancelCallback?.invoke(this)
            callback?.callback(0)
            cancel()
        }
        setContentView(view)
    }


    fun setSureCallback(sureCallback: (ConfirmDialog) -> Unit): ConfirmDialog {
        this.sureCallback = sureCallback
        return this
    }

    fun setCancelCallback(cancelCallback: (ConfirmDialog) -> Unit): ConfirmDialog {
        this.cancelCallback = cancelCallback
        return this
    }

    /**
     * Hides the cancel button and its divider, leaving the confirm button alone.
     */
    fun setCancleGone(): ConfirmDialog {
        cancleBtn.visibility = View.GONE
        line_view.visibility = View.GONE
        return this
    }

    /**
     * Writes to the title view, not the content view; body text goes through setTip.
     */
    fun setContent(content: String?): ConfirmDialog {
        title.setText(content)
        return this
    }

    fun setTip(s: String?): ConfirmDialog {
        content.setText(s)
        // Forces the tip view visible, so even null text leaves an empty tip area showing.
        content.visibility = View.VISIBLE
        return this
    }


    fun setTipGravity(gravity: Int): ConfirmDialog {
        content.gravity = gravity
        // Also forces the tip view visible, whatever text it holds.
        content.visibility = View.VISIBLE
        return this
    }

    fun setSureBtn(sureText: String?): ConfirmDialog {
        sureBtn.setText(sureText)
        return this
    }

    fun setCancleBtn(cancleText: String?): ConfirmDialog {
        cancleBtn.setText(cancleText)
        return this
    }

    /**
     * These overloads take a string resource id; an id that does not exist makes TextView.setText
     * throw.
     */
    fun setContent(resid: Int): ConfirmDialog {
        title.setText(resid)
        return this
    }

    fun setSureBtn(resid: Int): ConfirmDialog {
        sureBtn.setText(resid)
        return this
    }

    fun setCancleBtn(resid: Int): ConfirmDialog {
        cancleBtn.setText(resid)
        return this
    }
}
