/*
 * Picks photos for a feedback report from the phone's media store. FeedBackActivity starts it for
 * a result with MAX_COUNT (how many photos the report may hold, 4) and, when photos are already
 * chosen, ORIGINAL_PHOTOS (their file paths), which start ticked. Once the app may read images,
 * the media store's images are read on a worker thread and grouped by folder (PhotoDirectory);
 * the grid shows "all photos" first and the folder button switches folders. Tapping a photo ticks
 * or unticks it, never beyond MAX_COUNT. The done button answers result code 1001 with the file
 * paths of every ticked photo, the earlier ones first, under "data"; with none ticked, or on back,
 * the screen closes without an answer, so the report keeps its photos.
 */
package com.mivoria.z1.mine.feedback;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.feedback.entity.PhotoDirectory;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoPickerActivity extends BaseActivity {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";
    /** Result extra: the ticked photos' file paths. */
    public static final String EXTRA_SELECTED = "data";
    /** Result code that FeedBackActivity switches on. */
    public static final int RESULT_PHOTOS = 1001;
    private static final int DEFAULT_MAX_COUNT = 4;
    private static final int MSG_PHOTOS_LOADED = 1;

    private int maxCount;
    /** Ticked photos' paths, in the order they were ticked. */
    private final ArrayList<String> selected = new ArrayList<>();
    private List<PhotoDirectory> directories = new ArrayList<>();
    private PhotoDirectory currentDirectory;

    private TextView tvDirectory;
    private TextView tvEmpty;
    private Button btDone;
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Without MAX_COUNT in the intent the limit falls back to DEFAULT_MAX_COUNT, so a caller
        // that passes nothing still gets a cap of 4.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        ArrayList<String> original = getIntent().getStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS);
        // The photos passed in are ticked in the order given, skipping nulls and repeats, and any
        // beyond maxCount are dropped: with a limit of 4 and six paths passed, only the first four
        // distinct ones stay ticked.
        if (original != null) {
            for (String path : original) {
                if (path != null && !selected.contains(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
            }
        }
        // The views and the adapter must exist before askAndLoad, because loading ends in
        // showDirectory, which writes to the labels and refreshes photoAdapter.
        initView();
        askAndLoad();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_photo_picker);
        titleView.setHead(R.string.photo_picker_title);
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
        RecyclerView rvPhotos = findViewById(R.id.rv_photos);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoAdapter();
        rvPhotos.setAdapter(photoAdapter);
        tvEmpty = findViewById(R.id.tv_photo_empty);
        tvDirectory = findViewById(R.id.tv_directory);
        btDone = findViewById(R.id.bt_done);
        // The activity itself handles both clicks; onClick tells them apart by view id.
        tvDirectory.setOnClickListener(this);
        btDone.setOnClickListener(this);
        // Until the photos arrive the grid has no folder: it shows no cells, the empty label, and
        // the "all photos" title.
        showDirectory(null);
    }

    /** Asks for the right to read images (its name changed in Android 13), then reads them. */
    private void askAndLoad() {
        // The permission is chosen by the running system version, so a single request covers
        // phones on either side of Android 13.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(permission),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        loadPhotos();
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // Without the permission there is nothing to show, so the screen closes
                        // and the caller keeps its earlier photos.
                        ToastUtil.show(R.string.photo_picker_no_permission);
                        finish();
                    }
                });
    }

    private void loadPhotos() {
        // The media-store query runs off the main thread; its result goes back as a
        // MSG_PHOTOS_LOADED message, which callBackUiThread applies to the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = getHandler().obtainMessage(MSG_PHOTOS_LOADED);
                message.obj = queryDirectories();
                getHandler().sendMessage(message);
            }
        }, "photo-picker").start();
    }

    /**
     * The media store's images, newest first, as "all photos" followed by one directory per
     * folder; rows whose file is gone are left out.
     */
    private List<PhotoDirectory> queryDirectories() {
        PhotoDirectory all = new PhotoDirectory();
        all.setId("");
        all.setName(getString(R.string.photo_picker_all));
        // A LinkedHashMap keeps folders in the order they are first met, so with rows sorted
        // newest first, the folder holding the newest photo comes right after "all photos".
        Map<String, PhotoDirectory> byBucket = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows can point at files that no longer exist; skipping them keeps the grid from
                // showing blank cells that can't be loaded.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String bucketId = cursor.getString(1);
                // Photos are grouped by bucket id; the folder's name is taken from the first photo
                // met in that bucket.
                PhotoDirectory directory = byBucket.get(bucketId);
                if (directory == null) {
                    directory = new PhotoDirectory();
                    directory.setId(bucketId);
                    directory.setName(cursor.getString(2));
                    byBucket.put(bucketId, directory);
                }
                directory.addPhotoPath(path);
                all.addPhotoPath(path);
            }
        } catch (RuntimeException e) {
            // No media store to read: the grid stays empty.
        }
        List<PhotoDirectory> result = new ArrayList<>();
        // "All photos" is always added, even when nothing was found, so the list is never empty
        // and callBackUiThread can safely take element 0.
        result.add(all);
        result.addAll(byBucket.values());
        return result;
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == MSG_PHOTOS_LOADED) {
            @SuppressWarnings("unchecked")
            List<PhotoDirectory> loaded = (List<PhotoDirectory>) msg.obj;
            directories = loaded;
            // After loading, the grid starts on "all photos", the first entry.
            showDirectory(loaded.get(0));
        }
    }

    private void showDirectory(PhotoDirectory directory) {
        currentDirectory = directory;
        // A null directory, used before loading ends, still shows the "all photos" title.
        tvDirectory.setText(directory == null ? getString(R.string.photo_picker_all) : directory.getName());
        boolean empty = directory == null || directory.getPhotoPaths().isEmpty();
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The whole grid is redrawn because switching folders changes both the photos and their
        // count.
        photoAdapter.notifyDataSetChanged();
        showDone();
    }

    private void showDone() {
        // The button shows how many photos are ticked and the limit, for example 2 of 4, and is
        // refreshed after every tick and every folder switch.
        btDone.setText(getString(R.string.photo_picker_done, selected.size(), maxCount));
    }

    /**
     * A ticked path is always removed, even when the limit is reached; a new one is refused once
     * the limit is hit. With maxCount 4 and four photos ticked, tapping a fifth only shows the
     * warning. Ticked paths from other folders, or passed in by the caller, count toward the limit
     * too.
     */
    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            ToastUtil.show(getString(R.string.photo_picker_max, maxCount));
            return;
        } else {
            selected.add(path);
        }
        // The tapped cell's position isn't known here, so every visible cell is rebound to refresh
        // its tick.
        photoAdapter.notifyDataSetChanged();
        showDone();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_done) {
            // Finishing without setResult hands the caller RESULT_CANCELED, which is why the
            // report keeps its photos when none are ticked.
            if (selected.isEmpty()) {
                finish();
                return;
            }
            Intent data = new Intent();
            // A copy is put in the result so later changes to selected can't affect it.
            data.putStringArrayListExtra(EXTRA_SELECTED, new ArrayList<>(selected));
            setResult(RESULT_PHOTOS, data);
            finish();
        } else if (id == R.id.tv_directory) {
            // The folder list is empty only until loading ends; taps before then do nothing.
            if (directories.isEmpty()) {
                return;
            }
            String[] names = new String[directories.size()];
            for (int i = 0; i < names.length; i++) {
                PhotoDirectory d = directories.get(i);
                // Each entry reads like "Camera (12)": the folder's name and its photo count, in
                // the same order as directories, so the chosen index maps straight back to its
                // folder.
                names[i] = d.getName() + " (" + d.getPhotoPaths().size() + ")";
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.photo_picker_directory)
                    .setItems(names, (dialog, which) -> showDirectory(directories.get(which)))
                    .show();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // currentDirectory is not null here, because getItemCount reports no cells while it is
            // null.
            final String path = currentDirectory.getPhotoPaths().get(position);
            GlideExts.INSTANCE.load(path, holder.photo);
            // The tick comes from selected rather than from the view, because holders are reused
            // for other photos as the grid scrolls.
            holder.check.setChecked(selected.contains(path));
            // The listener is set again on every bind so a reused cell toggles its new photo, not
            // the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return currentDirectory == null ? 0 : currentDirectory.getPhotoPaths().size();
        }

        class PhotoHolder extends RecyclerView.ViewHolder {
            final ImageView photo;
            final CheckBox check;

            PhotoHolder(View view) {
                super(view);
                photo = view.findViewById(R.id.iv_photo);
                check = view.findViewById(R.id.cb_photo);
            }
        }
    }
}
