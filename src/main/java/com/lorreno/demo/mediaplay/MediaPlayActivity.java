/*
 * The picture of one camera channel of the user's camera-platform account. The home page's
 * camera strip opens it with the channel's "UUID" (the camera layer's ChannelInfo) and "TYPE", 1
 * for the live picture (any other value, the recordings). It shows the channel's name as the
 * camera layer knows it; the platform stand-in sends no video, so the picture area says so. The
 * title's button opens the camera's settings (CameraDetailActivity) for the same channel.
 */
package com.lorreno.demo.mediaplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mivoria.CameraDetailActivity;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class MediaPlayActivity extends BaseActivity {
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        uuid = getIntent().getStringExtra("UUID");
        boolean live = getIntent().getIntExtra("TYPE", 1) == 1;

        TitleView titleView = findViewById(R.id.title_media_play);
        titleView.setHeadFuntion(R.drawable.icon_device_more);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                Intent intent = new Intent(MediaPlayActivity.this, CameraDetailActivity.class);
                intent.putExtra("UUID", uuid);
                startActivity(intent);
            }

            @Override
            public void onFunctionText() {
            }
        });
        ((TextView) findViewById(R.id.tv_media_mode)).setText(live ? R.string.media_live : R.string.media_record);
        ChannelInfo channel = uuid == null ? null : Business.getInstance().getChannel(uuid);
        titleView.setHead(channel == null ? "" : channel.getName());
        ((TextView) findViewById(R.id.tv_video_state)).setText(channel == null ? R.string.media_offline : R.string.media_no_picture);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
