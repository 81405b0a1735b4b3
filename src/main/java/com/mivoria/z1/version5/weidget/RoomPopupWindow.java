/*
 * Shows a full-width drop-down popup that offers a four-column grid of rooms plus a four-column
 * list of floors, and reports the user's choice through callbacks. The constructor does
 * everything: it dims the host window, sizes the room grid from the item count, binds both
 * adapters, and shows the popup under the anchor view. Room taps go to the Listener, and floor
 * taps go to the optional OnSelectFloorListener. Any dismissal restores the host window's alpha
 * through the dismiss listener, and any touch on the content or any key on the grid closes the
 * popup.
 */
package com.mivoria.z1.version5.weidget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.floor.FloorChangeAdapter;
import com.mivoria.z1.net.Constans;

import java.util.List;

public class RoomPopupWindow extends PopupWindow {

    /**
     * Called without a null check from the item-click and dismiss handlers, so the constructor
     * needs a non-null listener.
     */
    private Listener mListener;
    private RoomPopupWindowAdapter mListPopupWindowAdapter;
    /**
     * Read only when a floor is tapped, so it can be set after construction even though the popup
     * is already shown by then.
     */
    private OnSelectFloorListener onSelectFloorListener;

    /**
     * mImgList is indexed in parallel with mStringList by the adapter, and view is the anchor the
     * popup drops down from.
     */
    public RoomPopupWindow(final Activity context, List<String> mStringList, List<String> mImgList,String nowSeleteName,Listener listener,View view,int direc) {
        super(context);

        mListener = listener;
        int popupWindowWidth = 0;//popupWindow宽
        int popupWindowHeight = 0;//popupWindow高
        //px 标准与设备的比率 1.5...
        float mDensity = 0;
        //px dpi 标准dpi 160...
        int mDensityDpi = 0;

        //GridView子项高度
        float itemHeight = 50;
        //子项距左，右间距
        float spacing = 12;

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
        // Converts dp to px, so at density 2.0 an item is 100px tall and the spacing is 24px.
        itemHeight *= mDensity;
        spacing *= mDensity;


        //降低窗口透明度
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Dims the activity behind the popup, and onDismiss sets it back to 1.0.
        lp.alpha = 0.8f;
        context.getWindow().setAttributes(lp);

        //popupWindow宽高 设置
        WindowManager manager = context.getWindowManager();//获取窗口管理者
        @SuppressWarnings("deprecation")
        int mScreenWidth = manager.getDefaultDisplay().getWidth();
        popupWindowWidth = mScreenWidth;
        //GridView 高度 按行数计算，最多4行
        int length = mStringList.size();
        // Rows are ceil(n/4), capped at four: 10 items give 10/4=2 with remainder 2, so 3 rows; 20
        // items give 20/4=5>3, so 4 rows and the grid scrolls.
        if(length/4>3){
            popupWindowHeight= (int) itemHeight*4;
        }else {
            int h;
            if(mStringList.size()%4==0){
                h = mStringList.size()/4;
            }else{
                h = mStringList.size()/4+1;
            }
            popupWindowHeight= (int) itemHeight*h;
        }
        // The popup wraps its content, so its real size comes from the grid layout params set
        // below.
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //填充布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_window_ranking_classify1, null);
        //填充
        setContentView(rootView);
        GridView lv_ranking_classify = (GridView) rootView.findViewById(R.id.lv_ranking_classify);
        lv_ranking_classify.setNumColumns(4);
        //左边距
        lv_ranking_classify.setPadding(30,0,0,0);
        //高度 为子项高度总和
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lv_ranking_classify.getLayoutParams();
        layoutParams.height =popupWindowHeight;
        // The grid is screen width minus the side spacing, so 1080 - 24 = 1056px at density 2.0.
        layoutParams.width =popupWindowWidth- (int)spacing;
        lv_ranking_classify.setLayoutParams(layoutParams);
        if(mListPopupWindowAdapter!=null){
            mListPopupWindowAdapter = null;
        }
        mListPopupWindowAdapter = new RoomPopupWindowAdapter(context, mStringList, mImgList, nowSeleteName,itemHeight);
        lv_ranking_classify.setAdapter(mListPopupWindowAdapter);

        RecyclerView lv_ranking_classify1 = (RecyclerView) rootView.findViewById(R.id.lv_ranking_classify1);
        // Without home data the constructor stops here, and the popup is then never shown, focused
        // or given any click or dismiss listeners.
        if(Constans.getHomeListEntity() == null){
            lp.alpha = 1.0f;
            context.getWindow().setAttributes(lp);
            return;
        }
        FloorChangeAdapter floorChangeAdapter = new FloorChangeAdapter(
                context, Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition)
                .getFloorList());
        //布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        lv_ranking_classify1.setHasFixedSize(true);
        lv_ranking_classify1.setLayoutManager(gridLayoutManager);
        lv_ranking_classify1.setAdapter(floorChangeAdapter);
        lv_ranking_classify1.setPadding(30,0,0,0);

        //获取焦点
        setFocusable(true);
        //动画
        this.setAnimationStyle(R.style.AnimList);
        //设置可触
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // Drops below the anchor, shifted right by the anchor's width and raised 5px.
        showAsDropDown(view,view.getWidth(),-5);
        floorChangeAdapter.setOnItemClickListener(floor -> {
            // Closing first runs the dismiss listener, which restores the window alpha before the
            // floor callback fires.
            dismiss();
            if (onSelectFloorListener!=null) {
                onSelectFloorListener.selectFloor(floor);
            }
        });

        //GridView点击事件
        lv_ranking_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The position indexes mStringList as passed to the constructor.
                mListener.onItemClickListener(position);
            }
        });

        //GridView 按键监听
        lv_ranking_classify.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent event) {
                // Every key event on the grid, of any key or action, closes the popup and is
                // consumed.
                dismiss();
                return true;
            }
        });

        //PopupWindow关闭监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopupWindowDismissListener();
                //恢复窗口透明度
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });


        //PopupWindow content_view 点击事件
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the content view that is not consumed by a child closes the popup.
                RoomPopupWindow.this.setFocusable(false);
                RoomPopupWindow.this.dismiss();
                return true;
            }
        });
    }

    public interface Listener {
        void onItemClickListener(int description);
        void onBottomItemClickListener(int description);
        void onPopupWindowDismissListener();
    }

    public void setOnSelectFloorListener(OnSelectFloorListener listener){
        this.onSelectFloorListener = listener;
    }

    public interface OnSelectFloorListener{
        void selectFloor(String floorName);
    }

}
