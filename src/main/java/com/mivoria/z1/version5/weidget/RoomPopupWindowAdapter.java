/*
 * Feeds the room grid: each cell shows a name from one list and an icon from a parallel list, and
 * the currently selected name is highlighted. Cells are recycled through a ViewHolder kept in the
 * view tag, so every bind resets the image, text, height and color.
 */
package com.mivoria.z1.version5.weidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivoria.z1.R;
import com.mivoria.z1.exts.GlideExts;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView 适配器
 *
 */

public class RoomPopupWindowAdapter extends BaseAdapter{

	private Context mContext;
	private List<String> mStringList=new ArrayList<String>();
	private List<String> mImgList=new ArrayList<String>();
	private String nowSeleteName;
	/**
	 * Pixel height for each cell's text view, truncated from the float passed in.
	 */
	private int itemHeight;

	public RoomPopupWindowAdapter(Context context, List<String> stringList, List<String> imgList, String nowSeleteName, float itemHeight){
		this.mContext = context;
		this.mStringList = stringList;
		this.mImgList = imgList;
		this.nowSeleteName = nowSeleteName;
		this.itemHeight = (int)itemHeight;
	}

	@Override
	public int getCount() {
		return mStringList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh cell inflates the layout once and caches its views in the tag, while a recycled
		// cell reuses the cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.grid_item_rank_title_content, null);
			holder.itemTextView = convertView.findViewById(R.id.tv_ranking_title_item);
			holder.title_img = convertView.findViewById(R.id.title_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mStringList.get(position);
		// This one fixed name gets a bundled icon, and every other name loads mImgList at the same
		// position, so mImgList must be at least as long as mStringList.
		if ("常用设备".equals(name)) {
			holder.title_img.setImageDrawable(ContextCompat.getDrawable(holder.title_img.getContext(), R.drawable.icon_commonly_used));
		} else {
			GlideExts.INSTANCE.load(mImgList.get(position), holder.title_img);
		}
		holder.itemTextView.setText(name);
		//手动设置item的高度
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.itemTextView.getLayoutParams();
		// Set on every bind because recycled cells keep whatever height they had before.
		layoutParams.height = itemHeight;
		holder.itemTextView.setLayoutParams(layoutParams);
		// Exact string match against the name given at construction, so duplicate names are all
		// highlighted.
		if(mStringList.get(position).equals(nowSeleteName)) {
			holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.z1_398dee));
		}else{
			holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.z1_333333));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView itemTextView;
		ImageView title_img;
	}

}
