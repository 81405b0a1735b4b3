/*
 * Shows a device's log records in a RecyclerView, one row per record, with a date header shown
 * only on the first row of each calendar day. Records come in through addData, which appends a
 * page and drops duplicates, or are reset through clearData. Each bind reads the current record
 * and the one before it from the shared list, so rows are grouped by day only when same-day
 * records sit next to each other in the list. The header shows the month part, the day and a
 * weekday label built by getWeek.
 */
package com.mivoria.z1.mine.mydevice

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivoria.z1.R
import com.mivoria.z1.utils.DateUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class LogAdapter : RecyclerView.Adapter<LogAdapter.MessageViewHolder>() {
    /**
     * Stays null until the first addData or clearData, and getItemCount reports 0 until then.
     */
    private var mDatasRercord: MutableList<DeviceLogEntity.DataBean.RecordsBean>? = null

    val data: List<DeviceLogEntity.DataBean.RecordsBean>?
        get() = mDatasRercord

    /**
     * Precondition: data must be non-null, because the !! on the addAll throws on null.
     */
    fun addData(data: List<DeviceLogEntity.DataBean.RecordsBean>?) {
        if (mDatasRercord == null) {
            mDatasRercord = ArrayList()
        }
        mDatasRercord!!.addAll(data!!)
        // distinct keeps the first occurrence of each record, judged by RecordsBean's equals, and
        // keeps their order. A page that repeats an already-loaded record therefore adds only the
        // new ones. An empty page skips the copy.
        if (data.isNotEmpty()) {
            // copy so the list stays mutable for later addAll/clear
            mDatasRercord = mDatasRercord?.distinct()?.toMutableList()
        }
        notifyDataSetChanged()
    }

    /**
     * The old list is emptied before it is replaced, so a reference obtained earlier through data
     * also becomes empty.
     */
    fun clearData() {
        mDatasRercord?.clear()
        mDatasRercord = ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MessageViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_device_log2, parent, false)
        return MessageViewHolder(v)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.setViews(position)
    }

    override fun getItemCount(): Int {
        return if (mDatasRercord != null) mDatasRercord!!.size else 0
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_log_data: TextView
        private val tv_log_week: TextView
        private val tv_log_record: TextView
        private val tv_log_time: TextView
        private val ll_top: RelativeLayout
        private val tv_log_data_month: TextView

        init {
            ll_top = itemView.findViewById<View>(R.id.ll_top) as RelativeLayout
            tv_log_data_month = itemView.findViewById<View>(R.id.tv_log_data_month) as TextView
            tv_log_data = itemView.findViewById<View>(R.id.tv_log_data) as TextView
            tv_log_week = itemView.findViewById<View>(R.id.tv_log_week) as TextView
            tv_log_record = itemView.findViewById<View>(R.id.tv_log_record) as TextView
            tv_log_time = itemView.findViewById<View>(R.id.tv_log_time) as TextView
        }

        /**
         * A header is shown at position 0, or when this record's "yyyy-MM-dd" day differs from the
         * previous record's day. In the string, indices 5 to 7 hold the two month digits and the
         * dash after them, and indices 8 to 9 hold the day. The time column takes indices 11 to 16
         * of "yyyy-MM-dd HH:mm", which is the HH:mm part.
         */
        fun setViews(position: Int) {
            val timeMouth =
                DateUtil.timeStamp2Date(
                    mDatasRercord!![position].createDate.toString(),
                    "yyyy-MM-dd")
            var timeDiffer = false
            timeDiffer = if (position > 0) {
                timeMouth != DateUtil.timeStamp2Date(mDatasRercord!![position - 1].createDate.toString(),
                    "yyyy-MM-dd")
            } else {
                true
            }
            if (timeDiffer) {
                ll_top.visibility = View.VISIBLE
                tv_log_data_month.text = timeMouth.substring(5, 8)
                tv_log_data.text = timeMouth.substring(8, 10)
                tv_log_week.text = getWeek(timeMouth)
            } else {
                // Rows are recycled, so the header must be hidden explicitly, or a reused row
                // would keep a header from its last binding.
                ll_top.visibility = View.GONE
            }
            tv_log_record.text = mDatasRercord!![position].title
            tv_log_time.text =
                DateUtil.timeStamp2Date(
                    mDatasRercord!![position].createDate.toString(),
                    "yyyy-MM-dd HH:mm"
                ).substring(11, 16)
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value appends one
     * character to the prefix. If parsing fails, the exception is caught and only the bare prefix
     * is returned.
     */
    private fun getWeek(pTime: String): String {
        var Week = "星期"
        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = format.parse(pTime)
            if (c[Calendar.DAY_OF_WEEK] == 1) {
                Week += '日'
            }
            if (c[Calendar.DAY_OF_WEEK] == 2) {
                Week += '一'
            }
            if (c[Calendar.DAY_OF_WEEK] == 3) {
                Week += '二'
            }
            if (c[Calendar.DAY_OF_WEEK] == 4) {
                Week += '三'
            }
            if (c[Calendar.DAY_OF_WEEK] == 5) {
                Week += '四'
            }
            if (c[Calendar.DAY_OF_WEEK] == 6) {
                Week += '五'
            }
            if (c[Calendar.DAY_OF_WEEK] == 7) {
                Week += '六'
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Week
    }
}
