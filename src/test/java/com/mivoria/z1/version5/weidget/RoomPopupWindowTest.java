/*
 * Opens the room popup over a bare activity whose only content is a 200 by 100 anchor view. The
 * home list, selected house id and shown floor are preset as the home screen leaves them. The
 * listener and the floor callback turn every event into a tagged string in heard, so each test
 * compares the exact sequence of dismissal, room and floor events. Tests cover a room tap, a floor
 * tap, the management row of a home with floors, the area row of an office without floors, and the
 * popup staying hidden when no home list is loaded.
 */
package com.mivoria.z1.version5.weidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.ChooseRoomTypeActivity;
import com.mivoria.z1.createfamily.floor.ChooseFloorRoomActivity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomPopupWindowTest {
    private AppCompatActivity activity;
    private View anchor;
    /** What the popup told its listeners, in order. */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback appends a tag plus the position, so a tap on room 2 adds "room 2".
     */
    private final RoomPopupWindow.Listener listener = new RoomPopupWindow.Listener() {
        @Override
        public void onItemClickListener(int position) {
            heard.add("room " + position);
        }

        @Override
        public void onBottomItemClickListener(int position) {
            heard.add("bottom " + position);
        }

        @Override
        public void onPopupWindowDismissListener() {
            heard.add("dismissed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        anchor = new TextView(activity);
        screen.addView(anchor, 200, 100);
        activity.setContentView(screen);
        // Runs pending main-thread work so the anchor is attached and laid out before a popup is
        // shown against it.
        shadowOf(Looper.getMainLooper()).idle();
        // A home with floors "1,2,3", which gives three floor rows.
        home("2", "1,2,3", 2);
        // Floor 2 is saved under the house id; the floor test expects the 2层 row to be the marked
        // one.
        SharedpreferencesUtil.save("houseId", "h1");
        SharedpreferencesUtil.save("h1", "2"); // the floor the home screen shows
    }

    /** The home screen's current home, as it loaded it. */
    private static void home(String houseTypeCode, String floorList, int category) {
        // Builds a single house and installs it as the app's global home list.
        HomeListEntity.DataBean current = new HomeListEntity.DataBean();
        current.setId("h1");
        current.setName("我的家");
        current.setFloorList(floorList);
        current.setHouseCategory(category);
        current.setHouseTypeCode(houseTypeCode);
        HomeListEntity homes = new HomeListEntity();
        homes.setData(new ArrayList<>(List.of(current)));
        Constans.setHomeListEntity(homes);
        // Index 0 is the only entry in the installed list.
        Constans.deviceNumListPosition = 0;
    }

    /** As the home screen opens it: its rooms by name and icon, the shown room marked. */
    private RoomPopupWindow show() {
        // Three rooms with matching icon lists; 客厅 at index 1 is the room to mark.
        RoomPopupWindow popup = new RoomPopupWindow(activity, List.of("常用设备", "客厅", "主卧"),
                List.of("", "http://127.0.0.1:1/icon/1.png", "http://127.0.0.1:1/icon/2.png"), "客厅", listener, anchor, 1);
        popup.setOnSelectFloorListener(floor -> heard.add("floor " + floor));
        return popup;
    }

    /** The floor rows as laid out in the popup. */
    private static RecyclerView floors(RoomPopupWindow popup) {
        // The content is measured 1080 px wide with unbounded height and then laid out, because a
        // RecyclerView only creates its child rows during layout; without this, getChildCount
        // would be 0.
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content.findViewById(R.id.lv_ranking_classify1);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_ranking_title_item)).getText().toString();
    }

    @Test
    public void aTappedRoomReachesTheListenerAndClosesThePopup() {
        RoomPopupWindow popup = show();
        assertTrue(popup.isShowing());
        // Showing the popup dims the activity's window to 0.8.
        assertEquals(0.8f, activity.getWindow().getAttributes().alpha, 0.001f);
        GridView rooms = popup.getContentView().findViewById(R.id.lv_ranking_classify);
        assertEquals(3, rooms.getAdapter().getCount());
        // Binds row 1 straight from the adapter, without attaching it, to check the shown room's
        // highlight colour.
        TextView marked = rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.tv_ranking_title_item);
        assertEquals("客厅", marked.getText().toString());
        assertEquals(activity.getColor(R.color.z1_398dee), marked.getCurrentTextColor());

        rooms.performItemClick(null, 2, 2);

        // Dismissal is reported before the room, and the window's alpha returns to 1.0.
        assertEquals(List.of("dismissed", "room 2"), heard);
        assertFalse(popup.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void aTappedFloorReachesTheFloorListener() {
        RoomPopupWindow popup = show();
        RecyclerView floors = floors(popup);
        // Three floors plus the management row.
        assertEquals(4, floors.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rows.add(text(floors.getChildAt(i)));
        }
        // Floors are listed highest first, so 1层 is row 2.
        assertEquals(List.of("3层", "2层", "1层", "房间管理"), rows);
        assertEquals(View.VISIBLE, floors.getChildAt(1).findViewById(R.id.tv_bottom).getVisibility());
        assertEquals(View.GONE, floors.getChildAt(0).findViewById(R.id.tv_bottom).getVisibility());

        // Row 2 is 1层, so the floor listener hears "floor 1".
        floors.getChildAt(2).findViewById(R.id.ll_top).performClick();

        assertEquals(List.of("dismissed", "floor 1"), heard);
        assertFalse(popup.isShowing());
    }

    @Test
    public void theManagementRowOpensTheRoomsOfTheFloors() {
        RoomPopupWindow popup = show();

        floors(popup).getChildAt(3).findViewById(R.id.ll_top).performClick();

        Intent rooms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseFloorRoomActivity.class.getName(), rooms.getComponent().getClassName());
        // The management row passes the home's floor list, id and name from the installed home
        // list.
        assertEquals("1,2,3", rooms.getStringExtra("floorList"));
        assertEquals("房间设置", rooms.getStringExtra("houseTypeName"));
        assertEquals("h1", rooms.getStringExtra("houseId"));
        assertEquals("我的家", rooms.getStringExtra("houseName"));
        assertEquals(List.of("dismissed", "floor 其他房间"), heard);
    }

    @Test
    public void anOfficeWithoutFloorsOffersItsAreas() {
        // A house with no floors and category 3, which replaces the floor rows with a single area
        // row.
        home("5", "", 3);
        RoomPopupWindow popup = show();
        RecyclerView floors = floors(popup);
        assertEquals(1, floors.getChildCount());
        assertEquals("区域管理", text(floors.getChildAt(0)));

        floors.getChildAt(0).findViewById(R.id.ll_top).performClick();

        Intent areas = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseRoomTypeActivity.class.getName(), areas.getComponent().getClassName());
        assertEquals("办公区域", areas.getStringExtra("houseTypeName"));
        // The house category is passed through to the area screen.
        assertEquals(3, areas.getIntExtra("houseCategory", 0));
    }

    @Test
    public void withoutTheHomesNothingShows() {
        // With no home list, the popup is built but never shown.
        Constans.setHomeListEntity(null);

        assertFalse(show().isShowing());
    }
}
