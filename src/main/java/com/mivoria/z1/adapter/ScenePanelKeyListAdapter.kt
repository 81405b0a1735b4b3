/*
 * Supplies the rows of a scene-panel key list from a list of key records, choosing row layout,
 * height and text colour from how many keys there are and a version string. setData stores both
 * values and refreshes rows, onItemClickCallback registers the listener that row clicks are passed
 * to, and lastClickPos, set from outside, decides which row is highlighted. Every row of one list
 * uses the same layout, because onCreateViewHolder picks it from the whole item count rather than
 * from the position.
 */
package com.mivoria.z1.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivoria.z1.R
import com.mivoria.z1.database.entity.entity5.Key5Entity
import com.mivoria.z1.exts.getCompatColor
import com.mivoria.z1.exts.getDimensionPixelOffset

class ScenePanelKeyListAdapter : RecyclerView.Adapter<ScenePanelKeyListAdapter.ViewHolder>() {

    /**
     * Null until setData runs, so getItemCount reports zero and no row is bound before then.
     */
    private var data: List<Key5Entity.DataBean>? = null

    private var itemClick: ((Key5Entity.DataBean, Int) -> Unit)? = null
    /**
     * -1 matches no position, so no row is highlighted until a caller sets it; changing it does
     * not refresh any row by itself.
     */
    var lastClickPos = -1
    private var version: String = ""
    fun setData(data: List<Key5Entity.DataBean>, version: String) {
        this.data = data
        this.version = version
        // Reports the whole list as new, so a changed key count (from none at first) is seen too.
        notifyDataSetChanged()
    }

    fun onItemClickCallback(itemClick: (Key5Entity.DataBean, Int) -> Unit) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        var layoutId = R.layout.item_one_scene_key
        // Only six keys with version "2" get the six-key layout; every other count, including 5 or
        // more than 6, uses the single-key layout.
        when(itemCount){
            1->{ // 一层应用
                layoutId = R.layout.item_one_scene_key
            }
            2->{ // 双层应用
                layoutId = R.layout.item_one_scene_key
            }
            3->{ // 三层应用
                layoutId = R.layout.item_one_scene_key
            }
            4->{ //双层双应用
                layoutId = R.layout.item_one_scene_key
            }
            6->{
                if(version == "2"){ //三层双应用
                    layoutId = R.layout.item_six_scene_key
                }else{
                    layoutId = R.layout.item_one_scene_key
                }
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val textName = holder.itemView.findViewById<TextView>(R.id.tv_scene_name)
        var colorId = R.color.color_999999
        // Six keys with version "2" use the blue and white pair for the six-key layout; all other
        // cases use the grey and lighter blue pair.
        if(itemCount == 6 && version == "2"){
            if (position == lastClickPos) {
                colorId = R.color.color_0A7AFF
            } else {
                colorId = R.color.white
            }
        }else{
            if (position == lastClickPos) {
                colorId = R.color.color_398DEE
            } else {
                colorId = R.color.color_999999
            }

        }
        textName.setTextColor(holder.itemView.context.getCompatColor(colorId))

        // Four keys, or six keys under any version other than "2", split the panel height into two
        // rows; six keys with version "2" split it into three. For instance, if dp_226 resolved to
        // 452 px and dp_20 to 40 px, rows would be 206 px or 137 px tall. Other counts keep the
        // height from the inflated layout.
        if(itemCount == 4 || (itemCount == 6 && version != "2")){
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = (holder.itemView.context.getDimensionPixelOffset(R.dimen.dp_226) - holder.itemView.context.getDimensionPixelOffset(R.dimen.dp_20)) / 2

            holder.itemView.layoutParams = layoutParams
        }else if(itemCount == 6 ){
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = (holder.itemView.context.getDimensionPixelOffset(R.dimen.dp_226) - holder.itemView.context.getDimensionPixelOffset(R.dimen.dp_20)) / 3

            holder.itemView.layoutParams = layoutParams
        }
        // 名称 禁用时显示未设置，否则显示名称
        textName.text = if (data!!.get(position).isDisabled)
            "未设置"
        else
            data?.get(position)?.fullName ?: ""

        // The position captured here is the one at bind time, and the callback receives that index
        // together with its record.
        holder.itemView.setOnClickListener {
            itemClick?.invoke(data?.get(position)!!, position)
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
    
}
