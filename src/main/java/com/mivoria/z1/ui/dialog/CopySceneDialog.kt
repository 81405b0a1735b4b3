/*
 * A dialog that asks for a new scene name and optionally an existing scene to copy from. Callers
 * must assign sceneList and register setSureCallback before the user interacts. Tapping the copy
 * field opens a popup list built from sceneList with a "无需复制" row prepended. Picking a row stores
 * copyScene and shows its name. Confirm hands the trimmed name and copyScene to the callback.
 */
package com.mivoria.z1.ui.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivoria.z1.R
import com.mivoria.z1.database.entity.entity5.NewSceneEntity
import com.mivoria.z1.exts.getDimensionPixelOffset
import com.mivoria.z1.utils.ToastUtil

class CopySceneDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    AlertDialog(context, themeResId) {

    /**
     * Must be set before the copy field is tapped, or showPopup fails on the uninitialized
     * lateinit. showPopup inserts into this same list object.
     */
    lateinit var sceneList: ArrayList<NewSceneEntity.DataBean>
    private var sureCallback: ((String, NewSceneEntity.DataBean?) -> Unit)? = null
    private lateinit var tvCopySceneName: TextView
    /**
     * Stays null until a row is picked. Picking the "无需复制" row gives a bean with an empty modelId,
     * not null.
     */
    private var copyScene: NewSceneEntity.DataBean? = null

    /**
     * A single adapter is reused across popups. Each showPopup call resets its data and click
     * listener.
     */
    private val sceneListAdapter = object : BaseQuickAdapter<NewSceneEntity.DataBean, BaseViewHolder>(R.layout.item_select_text) {
        override fun convert(holder: BaseViewHolder, item: NewSceneEntity.DataBean) {
            holder.setText(R.id.tv_scene_name, item.modelName)
        }
    }

    init {
        val inflate = LayoutInflater.from(context)
        val contentView = inflate.inflate(R.layout.dialog_copy_scene, null)
        val etSceneName = contentView.findViewById<EditText>(R.id.et_scene_name)
        tvCopySceneName = contentView.findViewById(R.id.tv_copy_scene_name)
        tvCopySceneName.setOnClickListener {
            showPopup(it)
        }
        contentView.findViewById<View>(R.id.dialog_confirm_sure).setOnClickListener {
            if (null != etSceneName.text && etSceneName.text.toString().trim().isNotEmpty()) {
                // Confirm does not dismiss the dialog. Closing after success is left to the
                // callback's owner.
                sureCallback?.invoke(etSceneName.text.toString().trim(), copyScene)
            } else {
                ToastUtil.show("请输入模式名称")
            }
        }
        contentView.findViewById<View>(R.id.dialog_confirm_cancle).setOnClickListener { dismiss() }
        // Outside touches are ignored, so only cancel closes the dialog from within.
        setCanceledOnTouchOutside(false)
        setView(contentView)
    }

    fun setSureCallback(sureCallback: (String, NewSceneEntity.DataBean?) -> Unit) {
        this.sureCallback = sureCallback
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing the window background leaves only the inflated layout visible. The size is
        // applied on attach, once the window exists.
        window?.setBackgroundDrawable(null)
        window?.let {
            val params = it.attributes
            // 设置宽高
            params.width = context.getDimensionPixelOffset(R.dimen.dp_270)
            params.height = context.getDimensionPixelOffset(R.dimen.dp_500)
            params.gravity = Gravity.CENTER
            it.attributes = params
        }
    }


    @SuppressLint("InflateParams")
    private fun showPopup(v: View) {
        // A fresh PopupWindow is built on each tap.
        val popupWindow = PopupWindow(context)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.width = context.getDimensionPixelOffset(R.dimen.dp_230)
        popupWindow.height = context.getDimensionPixelOffset(R.dimen.dp_200)
        val inflate = LayoutInflater.from(context)
        val contentView = inflate.inflate(R.layout.popup_select_scene, null)
        val rvSceneList = contentView.findViewById<RecyclerView>(R.id.rv_scene_list)
        rvSceneList.layoutManager = LinearLayoutManager(rvSceneList.context)
        //添加一个特殊的场景，是“无需复制”这个场景
        if (sceneList.isNotEmpty() && sceneList[0].modelName != "无需复制") {
            val dataBean = NewSceneEntity.DataBean()
            dataBean.modelName = "无需复制"
            dataBean.modelId = ""
            sceneList.add(0, dataBean)
        }
        // The adapter is given sceneList itself, so its data and the caller's list are the same
        // object.
        sceneListAdapter.setNewInstance(sceneList)
        rvSceneList.adapter = sceneListAdapter
        sceneListAdapter.setOnItemClickListener { adapter, view, position ->
            copyScene = sceneListAdapter.data[position]
            tvCopySceneName.text = copyScene?.modelName
            popupWindow.dismiss()
        }
        popupWindow.contentView = contentView
        // The popup drops below the tapped field, raised by 10 pixels.
        popupWindow.showAsDropDown(v, 0, -10)
    }
}
