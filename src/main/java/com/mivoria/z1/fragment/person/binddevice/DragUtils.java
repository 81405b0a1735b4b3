/*
 * Turns a view into a drop zone that reports, through one shared static callback, which dragged
 * item was released over it. bindDragInZone attaches a listener that keeps state for that zone
 * only: the drag's local state string captured at start, and an inside flag toggled by enter and
 * exit events. When the drag ends while the flag is still set and the state is non-empty, the
 * registered DragStatus receives the state, the zone's tag and its position. setCallBack must run
 * before a drag ends, because with a null callback the end event does nothing.
 */
package com.mivoria.z1.fragment.person.binddevice;

import android.content.ClipDescription;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import com.mivoria.z1.utils.LogUtils;

public class DragUtils {

    /**
     * Shared by every bound zone, so replacing it redirects the callbacks of all zones at once.
     */
    private static DragStatus mCallBack = null;

    public static void setCallBack(DragStatus callBack) {
        mCallBack = callBack;
    }

    public static void bindDragInZone(View dragZone, final String tag, final int position) {
        final int[] dragPoint = new int[2];

        // Single-element arrays let the anonymous listener change state that belongs to this one
        // zone; each call to bindDragInZone gets its own copies.
        final boolean[] isin = {false};
        final String[] localState = {""};
        dragZone.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // The drag source must pass a String local state, otherwise this cast
                        // throws ClassCastException.
                        localState[0] = (String) event.getLocalState();

                        LogUtils.INSTANCE.i("rex", "localState-----" + localState[0]);
                        // Returning true only for plain-text clips is what subscribes this zone to
                        // the rest of the drag; any other drag is ignored by this zone.
                        if (event.getClipDescription().hasMimeType(
                                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            return true;
                        } else {
                            return false;
                        }

                    case DragEvent.ACTION_DRAG_ENTERED:
                        LogUtils.INSTANCE.i("rex", "拖拽进入目标区域" + event.getX() + "----" + event.getY());
                        LogUtils.INSTANCE.e("rex", "拖拽进入目标区域");
                        isin[0] = true;
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        isin[0] = false;
                        LogUtils.INSTANCE.e("rex", "拖拽到目标区域外");
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // 拖拽结束时若仍在目标区域内则回调
                        if (isin[0] && !TextUtils.isEmpty(localState[0]) && mCallBack != null) {
                            mCallBack.complete(localState[0], tag, position);
                        }
                        // Reset so the next drag starts outside the zone.
                        isin[0] = false;
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DROP:
                        // 松开手指时获取当前坐标
                        LogUtils.INSTANCE.e("rex", "拖拽完成之后松开手指" + event.getX() + "----" + event.getY());
                        dragPoint[0] = (int) event.getX();
                        dragPoint[1] = (int) event.getY();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    public interface DragStatus {
        void complete(String deviceType, String areaKey, int devicePostion);
    }
}
