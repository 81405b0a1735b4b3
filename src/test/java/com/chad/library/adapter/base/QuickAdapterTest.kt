package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The served BaseRecyclerViewAdapterHelper, used as the copy-scene popup uses it: one adapter
 * object, rows bound in convert, data handed over with setNewInstance, taps through
 * setOnItemClickListener reading adapter.data.
 */
@RunWith(RobolectricTestRunner::class)
class QuickAdapterTest {

    @Test
    fun rowsAreBoundFromTheListGivenAndTapsReportTheirPosition() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(android.R.id.text1, item)
            }
        }
        val names = arrayListOf("离家", "回家")
        names.add(0, "无需复制")
        var picked: String? = null
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(list)
        adapter.setNewInstance(names)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> picked = adapter.data[position] }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        assertEquals(3, adapter.itemCount)
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("回家", row.text.toString())
        row.performClick()
        assertEquals("回家", picked)
        assertEquals(names, adapter.data)
    }
}
