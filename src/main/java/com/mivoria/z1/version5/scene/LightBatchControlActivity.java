/*
 * Shows two 0–100 sliders, one for brightness and one for warmth, for a single mode of a house
 * layout, and sends the chosen value to the server only when that slider's own save button is
 * tapped. initData reads the mode and house ids from the intent before initView runs, because
 * initView uses the mode id to restore the last saved values. onProgressChanged keeps the lightNum
 * and warmNum fields current, and the save buttons send those fields through modifyLight. A
 * successful save stores the value under a mode-specific preference key, so the next opening
 * starts from it.
 */
package com.mivoria.z1.version5.scene;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.chat.utils.SharedPreferencesUtils;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

/**
 * 版本五 —— 户型模组内 灯光批量设置的 设置界面
 */
public class LightBatchControlActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	
	private String modeId;  //模式id
	private String houseId; //户型id
	private TextView tvLightNum;//亮度百分比
	private TextView tvWarmNum; //冷暖百分比
	/**
	 * Updated only by onProgressChanged, and read by the brightness save button.
	 */
	private int lightNum;
	private int warmNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_batch_control);
		initData();
		initView();
	}
	
	private void initData() {
		Intent intent = getIntent();
		this.modeId = intent.getStringExtra("modeId");
		this.houseId = intent.getStringExtra("houseId");
	}



	/**
	 * 初始化 view
	 */
	private void initView() {
		TitleView title = ((TitleView)findViewById(R.id.title_view));
		title.setHead("灯光批量设置");
		title.setTitleListener(new OnTitleItemClickListener() {
			@Override
			public void onFunctionText() {
				
			}
			
			@Override
			public void onFunction() {
				
			}
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		// The keys are the mode id plus "_light" or "_warm", matching the keys modifyLight writes
		// after a successful save. A value never saved defaults to 100.
		String lightKey = modeId + "_light";
		int lightNum = (int) SharedPreferencesUtils.getParam(this, lightKey, 100);
		String warmKey = modeId + "_warm";
		int warmNum = (int)SharedPreferencesUtils.getParam(this, warmKey, 100);
		
		tvLightNum = findViewById(R.id.tv_light_num);
		SeekBar lightSeekBar = (SeekBar) findViewById(R.id.light_seek_bar);
		// The listener is attached before setProgress, so setting the restored value also runs
		// onProgressChanged and copies it into the field. A restored 0 leaves the field at its
		// initial 0.
		lightSeekBar.setOnSeekBarChangeListener(this);
		lightSeekBar.setMax(100);
		lightSeekBar.setProgress(lightNum);
		tvLightNum.setText(lightNum+"%");
		findViewById(R.id.tv_save_light).setOnClickListener(v->{
			// Sends the field, not the local variable of the same name above, so a save without
			// any drag sends the restored value.
			modifyLight("light",LightBatchControlActivity.this.lightNum);
		});
		
		tvWarmNum = findViewById(R.id.tv_warm_num);
		SeekBar warmSeekBar = (SeekBar) findViewById(R.id.warm_seek_bar);
		warmSeekBar.setOnSeekBarChangeListener(this);
		warmSeekBar.setMax(100);
		warmSeekBar.setProgress(warmNum);
		tvWarmNum.setText(warmNum+"%");
		findViewById(R.id.tv_save_warm).setOnClickListener(v->{
			// Warmth goes out with lightType "color", but the same brightness parameter carries
			// the value.
			modifyLight("color",LightBatchControlActivity.this.warmNum);
		});
	}
	
	/**
	 * Posts brightness, lightType, houseId and modeId to scene/batchLight. Only a response with
	 * code 1 counts as success: that value is then stored locally and a success toast is shown.
	 */
	private void modifyLight(final String type,final int num) {
		NetWorkUtil network = NetWorkUtil.instans();
		HashMap<String,String> map = new HashMap<>();
		map.put("brightness", String.valueOf(num));
		map.put("lightType", type);
		map.put("houseId", houseId);
		map.put("modeId", modeId);
		network.requestPostByAsynewApi("scene/batchLight?", map, new NetWorkUtil.ReqCallBack() {
			
			@Override
			public void onSuccess(String respone) {
				try {
					JSONObject json = JSONObject.parseObject(respone);
					int code = json.getIntValue("code");
					if(code == 1) {
						// For example, modeId "7" with type "color" stores under "7_warm", the key
						// initView reads for the warmth slider.
						String key = modeId + ("light".equals(type) ? "_light": "_warm");
						SharedPreferencesUtils.setParam(LightBatchControlActivity.this, key, num);
						// The toast is posted to the UI thread, whichever thread runs this
						// callback.
						runOnUiThread(()->{
							ToastUtil.show("设置成功");
						});
					}else {
						String msg = json.getString("msg");
						// A null or empty server message falls back to the generic failure text.
						msg = msg == null || "".equals(msg) ? "设置失败" : msg;
						// Copied into a separate variable so the lambda gets a value that is never
						// reassigned.
						String showMsg = msg;
						runOnUiThread(()->{
							ToastUtil.show(showMsg);
						});
					}
				} catch (Exception e) {
					// A response that cannot be parsed is only logged, and no toast is shown.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String message) {
				runOnUiThread(()->{
					ToastUtil.show("设置失败");
				});
			}
		});
		
	}

	@Override
	public void callBackUiThread(Message msg) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// One listener serves both sliders, so the view id decides which label and field change.
		// Each label shows the value as a percentage, for example 45 shows as "45%".
		switch (seekBar.getId()) {
			case R.id.light_seek_bar:
				tvLightNum.setText(progress + "%");
				lightNum = progress;
				break;
			case R.id.warm_seek_bar:
				tvWarmNum.setText(progress + "%");
				warmNum = progress;
				break;

			default:
				break;
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 拖动条开始拖动的时候调用
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 拖动条停止拖动的时候调用
	}
}
