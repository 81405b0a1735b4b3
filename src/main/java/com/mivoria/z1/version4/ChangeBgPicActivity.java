/*
 * Changes a place's background picture. MyNewHomeActivity opens it with the place's "id". The
 * user picks one of the four built-in wallpapers, a picture from the album or a new photo; the
 * picture is written to a file and UploadBigBgService uploads it as the place's picture
 * (house/uploadPic), which the home pages then show. ChangePicEntity tells the place's screen at
 * once: the wallpaper's number "1" to "4", or the picture file's path. The screen then closes.
 */
package com.mivoria.z1.version4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.ChangePicEntity;
import com.mivoria.z1.homemanage.UploadBigBgService;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

//更换场所背景
public class ChangeBgPicActivity extends BaseActivity {
    /**
     * Request codes by which onActivityResult tells a camera result from an album result, so the
     * two must differ.
     */
    private static final int TAKING_PICTURES = 4001;
    private static final int PHOTO_ALBUM = 4002;
    /** The built-in wallpapers, "1" to "4" in this order. */
    private static final int[] WALLPAPERS = {R.drawable.pic_wallpaper01, R.drawable.pic_wallpaper02,
            R.drawable.pic_wallpaper03, R.drawable.pic_wallpaper04};
    /**
     * Matched by position with WALLPAPERS: the view at index i picks wallpaper i, named i + 1, so
     * both arrays must keep the same order and length.
     */
    private static final int[] WALLPAPER_VIEWS = {R.id.iv_wallpaper1, R.id.iv_wallpaper2, R.id.iv_wallpaper3, R.id.iv_wallpaper4};

    /**
     * The place whose picture changes, sent to UploadBigBgService as "parentId"; it is "" when the
     * intent carries no "id".
     */
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bg_pic);
        // The id is read as an Object and turned to text, so any extra type works; with no extras
        // or no "id" it stays empty.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
        houseId = id == null ? "" : id.toString();
        TitleView titleView = findViewById(R.id.title_change_bg);
        titleView.setHead(R.string.change_bg_title);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Every wallpaper view and both picture rows send their taps to onClick.
        for (int viewId : WALLPAPER_VIEWS) {
            findViewById(viewId).setOnClickListener(this);
        }
        findViewById(R.id.rl_album).setOnClickListener(this);
        findViewById(R.id.rl_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Wallpapers are checked first, and a wallpaper tap returns at once, so the album and
        // camera branches below only see other views.
        for (int i = 0; i < WALLPAPER_VIEWS.length; i++) {
            if (v.getId() == WALLPAPER_VIEWS[i]) {
                useWallpaper(i);
                return;
            }
        }
        if (v.getId() == R.id.rl_album) {
            // ACTION_GET_CONTENT with an image type lets a picker app hand back a content Uri,
            // which onActivityResult copies into a file.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_ALBUM);
        } else if (v.getId() == R.id.rl_camera) {
            // With no output file given, the camera returns only a small Bitmap under the "data"
            // extra, which onActivityResult saves.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKING_PICTURES);
        }
    }

    private void useWallpaper(int index) {
        // The drawable is saved as a PNG in the cache so the upload service gets a file path like
        // any picked picture; index 2 is written to house_bg_3.png and named "3".
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), WALLPAPERS[index]);
        File file = new File(getCacheDir(), "house_bg_" + (index + 1) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure nothing is uploaded or posted and the screen stays open.
            ToastUtil.show(R.string.change_bg_fail);
            return;
        }
        apply(file, String.valueOf(index + 1));
    }

    /** Uploads the picture as the place's and tells the place's screen what it now shows. */
    private void apply(File file, String shown) {
        // The service reads a list of paths under "data"; here it holds the one file.
        ArrayList<String> list = new ArrayList<>();
        list.add(file.getAbsolutePath());
        Intent intent = new Intent(this, UploadBigBgService.class);
        intent.putExtra("data", list);
        intent.putExtra("parentId", houseId);
        startService(intent);
        // Posted right after the service is started, without waiting for the upload's outcome, so
        // the place's screen changes at once.
        EventBus.getDefault().post(new ChangePicEntity(shown));
        ToastUtil.show(R.string.change_bg_done);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo, or a result with no data, leaves the screen open and
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The time in the name gives each picked picture its own file, unlike the wallpapers'
        // fixed names.
        File file = new File(getCacheDir(), "house_bg_" + System.currentTimeMillis() + ".png");
        try {
            if (requestCode == PHOTO_ALBUM && data.getData() != null) {
                Uri uri = data.getData();
                // The picture is copied as it is in 8 KB chunks; both streams close when the block
                // ends, including on failure.
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    // openInputStream can return null; turning that into an IOException makes the
                    // failure toast show.
                    if (in == null) {
                        throw new IOException("no picture at " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (requestCode == TAKING_PICTURES && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                // Any other result, such as a camera result without a Bitmap, is ignored and the
                // screen stays open.
                return;
            }
        } catch (IOException e) {
            ToastUtil.show(R.string.change_bg_fail);
            return;
        }
        // A picked or taken picture is named by its file's path rather than a wallpaper number.
        apply(file, file.getAbsolutePath());
    }

    /**
     * Left empty: this screen handles no messages through this callback.
     */
    @Override
    public void callBackUiThread(Message msg) {
    }
}
