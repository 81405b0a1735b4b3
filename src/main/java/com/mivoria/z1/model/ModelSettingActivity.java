/*
 * Shows the settings screen for one of four scene modes: home, away, sleep and wake-up. From it
 * the user can switch the mode on or off and add device actions to it. Intent extras pick the mode
 * and say whether any device exists; without devices the switch is disabled and a no-device panel
 * is shown. Server results reach callBackUiThread as Message objects, and the what code picks the
 * branch; code 145 carries a ModelSetEntity that setViewData turns into grouped, expanded list
 * rows. The loading dialog opens before a request and each result branch dismisses it.
 */
package com.mivoria.z1.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.ModelOpenEntity;
import com.mivoria.z1.database.entity.entitya2.ModelSetEntity;
import com.mivoria.z1.device.DeviceExpandableListView;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模式设置
 */
public class ModelSettingActivity extends BaseActivity {
	private TitleView mTitleView;
	private ImageView modelAddIv;// 右上角添加图片
	private RelativeLayout allAddRl, noDeviceRl, mainDeclare, topDecalre;

	private CheckBox modelOpenCb;// 模式开关

	/**
	 * ziId holds the group key of the run that convertList is building; respone is passed
	 * unchanged to ChooseDeviceActivity when the add icon is tapped.
	 */
	private String isHaveDevice, ziId, respone;// 是否有设备：1 有设备

	/**
	 * mChildData is the group being filled by convertList and mDatas holds the finished groups;
	 * row clicks look up their id in mDatas by group and child position.
	 */
	private List<ModelSetEntity.DataBean.ControlListEntity> mChildData = new ArrayList<ModelSetEntity.DataBean.ControlListEntity>();// 设备详情
	private List<List<ModelSetEntity.DataBean.ControlListEntity>> mDatas = new ArrayList<List<ModelSetEntity.DataBean.ControlListEntity>>();
	private List<ModelSetEntity.DataBean.ControlListEntity> mObjEntity;// 见ModelSetEntity
	private LoadingDialog mLoadingDialog;
	private ModelSetAdapter mModelSetAdapter;
	private DeviceExpandableListView mListView;
	private TextView modelNameTv, modelDeclareTv, tvDeclare, tv_1;// 模式名字、模式说明文字、模式说明文字2、模式说明文字3
	private int model;// 模式ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_setting);
		// initView must run before initListener, since the listeners attach to views that initView
		// looks up.
		initView();
		initListener();
		selectModelDetail();
	}

	/**
	 * Creates the dialog once and reuses it; every callBackUiThread branch that ends a request
	 * dismisses it.
	 */
	private void initLoadDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the mode detail on every resume, including right after onCreate, so the screen
		// refreshes after returning from ChooseDeviceActivity.
		selectModelDetail();
	}

	private void initView() {
		// Both extras are required: a missing bundle or a non-Integer model throws here, and a
		// null isHaveDevice throws at the equals check below.
		model = (Integer) getIntent().getExtras().get("model");
		// 1 有设备
		isHaveDevice = (String) (getIntent().getExtras())
				.get("isHaveDevice");
		modelAddIv = findViewById(R.id.iv_time_set_add);
		modelNameTv = findViewById(R.id.tv_model_name);
		modelDeclareTv = findViewById(R.id.tv_model_declare);
		tvDeclare = findViewById(R.id.tv_che_dan);
		tv_1 = findViewById(R.id.tv_1);
		topDecalre = findViewById(R.id.rl_declare);
		mainDeclare = findViewById(R.id.rl_text_declare);
		noDeviceRl = findViewById(R.id.rl_text_declare_no_device);
		allAddRl = findViewById(R.id.rl_time_set_add);
		modelOpenCb = findViewById(R.id.cb_model_open);
		mTitleView = findViewById(R.id.title_model_set);
		mTitleView.setHead(R.string.model_setting);
		mTitleView.setTitleListener(new OnTitleItemClickListener() {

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
		// Only modes 1 to 4 set the title and description texts; any other value leaves the
		// layout's own texts.
		switch (model) {
		case 1:
			modelNameTv.setText("回家模式");
			modelDeclareTv.setText("可开启灯光、空调等设备");
			tvDeclare.setText("触发“回家模式”后，执行以下动作");
			tv_1.setText("触发“回家模式”后，所要");
			break;
		case 2:
			modelNameTv.setText("离家模式");
			modelDeclareTv.setText("可关闭灯光、空调等");
			tvDeclare.setText("触发“离家模式”后，执行以下动作");
			tv_1.setText("触发“离家模式”后，所要");
			break;
		case 3:
			modelNameTv.setText("睡眠模式");
			modelDeclareTv.setText("可关闭电视、开启夜灯等");
			tvDeclare.setText("触发“睡眠模式”后，执行以下动作");
			tv_1.setText("触发“睡眠模式”后，所要");
			break;
		case 4:
			modelNameTv.setText("起床模式");
			modelDeclareTv.setText("关闭夜灯、打开窗帘等");
			tvDeclare.setText("触发“起床模式”后，执行以下动作");
			tv_1.setText("触发“起床模式”后，所要");
			break;
		}
		mListView = findViewById(R.id.expandablelist);
		mObjEntity = new ArrayList<ModelSetEntity.DataBean.ControlListEntity>();
		// 没有设备
		if (!isHaveDevice.equals("1")) {
			modelOpenCb.setEnabled(false);
			noDeviceRl.setVisibility(View.VISIBLE);
			allAddRl.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		modelAddIv.setOnClickListener(this);
		modelOpenCb.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_time_set_add:
			Intent intent = new Intent(ModelSettingActivity.this, ChooseDeviceActivity.class);
			intent.putExtra("model", model);
			intent.putExtra("respone", respone);
			startActivity(intent);
			break;
		// 模式开关
		case R.id.cb_model_open:
			// The click arrives after the CheckBox has toggled, so isChecked is already the new
			// state: checked sends flag 1 and unchecked sends 0.
			if (modelOpenCb.isChecked()) {
				updateModelBasic("1");
			} else {
				updateModelBasic("0");
			}
			break;
		}

	}

	@Override
	public void callBackUiThread(Message msg) {
		switch (msg.what) {
		case 145:
			if (msg.obj != null) {
				// Detail results are ignored unless devices exist. The flag is compared as text
				// through String.valueOf, so the checkbox is set the same way whatever type
				// getFlag returns.
				if (isHaveDevice.equals("1")) {
					ModelSetEntity modelSetEntity = (ModelSetEntity) msg.obj;
					if (modelSetEntity.getData() != null) {
						if (String.valueOf(modelSetEntity.getData().getFlag()).equals("1")) {
							// 1、开启
							modelOpenCb.setChecked(true);
						} else {
							modelOpenCb.setChecked(false);
						}
						setViewData(modelSetEntity);
					}
				}

			}
			break;
		case 146:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// Branches 146, 152 and 154 show msg.obj as a toast, so whoever sends them must put a
			// String there.
			ToastUtil.show((String) msg.obj);
			break;
		// 开关
		case 149:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// Only the success path of updateModelBasic sends 149, always with a ModelOpenEntity.
			// An inner flag of 1 reveals the action list and reloads it; any other value shows the
			// plain description instead.
			ModelOpenEntity modelOpenEntity = (ModelOpenEntity) msg.obj;
			if (modelOpenEntity.getObj() != null) {
				if (modelOpenEntity.getObj().getFlag() == 1) {
					mListView.setVisibility(View.VISIBLE);
					mainDeclare.setVisibility(View.GONE);
					topDecalre.setVisibility(View.VISIBLE);
					selectModelDetail();
				} else {
					mListView.setVisibility(View.GONE);
					mainDeclare.setVisibility(View.VISIBLE);
					topDecalre.setVisibility(View.GONE);
				}
			}

			break;
		case 150:
			// 150 covers both a rejected update and a network failure; it closes the dialog and
			// returns the switch to its previous state, and the message in msg.obj is not shown.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			modelOpenCb.setChecked(!modelOpenCb.isChecked());
			break;
		// 更新视图
		case 151:
			// After a change, reloads the detail and asks the list to refresh its rows.
			selectModelDetail();
			mListView.deferNotifyDataSetChanged();
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			break;
		case 152:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			ToastUtil.show((String) msg.obj);
			break;
		// 关闭提示框
		case 153:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			break;
		case 154:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			ToastUtil.show((String) msg.obj);
			break;
		}
	}

	private void setViewData(final ModelSetEntity modelSetEntity) {
		// Replaces the rows with the server list and regroups them before the adapter is built,
		// because the click handler below looks rows up in mDatas.
		mObjEntity = modelSetEntity.getData().getControlList();
		convertList(mObjEntity);
		// model 模式 1、开启
		if (String.valueOf(modelSetEntity.getData().getFlag()).equals("1")) {
			if (mObjEntity != null) {
				mListView.setVisibility(View.VISIBLE);
				mainDeclare.setVisibility(View.GONE);
				topDecalre.setVisibility(View.VISIBLE);
				mModelSetAdapter = new ModelSetAdapter(ModelSettingActivity.this, mObjEntity);
				mListView.setAdapter(mModelSetAdapter);
				// Every group is expanded, so each device's actions show without a tap.
				for (int i = 0; i < mModelSetAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				// type：0 删除，1 开关
				mModelSetAdapter.setmOnExpandItemClickListener(new OnExbandItemClickListener() {

					@Override
					public void onClick(View view, int groupPosition, int childPosition, int type, int action,
							String controlId) {
						switch (type) {
						case 0:
							// 0 监听删除
							delModelControl(controlId);
							break;
						case 1:
							// 1：开关，action 为 0 时发送 "1"，否则发送 "0"
							if (action == 0) {
								// The row id comes from the grouped mDatas at the clicked
								// positions, not from the flat list the adapter was given.
								updateModelControl(mDatas.get(groupPosition).get(childPosition).getId().toString(),
										"1");
							} else {
								updateModelControl(mDatas.get(groupPosition).get(childPosition).getId().toString(),
										"0");
							}
							break;
						}
					}
				});

			} else {
				mListView.setVisibility(View.GONE);
				mainDeclare.setVisibility(View.VISIBLE);
				topDecalre.setVisibility(View.GONE);
			}

		} else {
			mListView.setVisibility(View.GONE);
			mainDeclare.setVisibility(View.VISIBLE);
			topDecalre.setVisibility(View.GONE);
		}

	}

	// 分组
	private List<List<ModelSetEntity.DataBean.ControlListEntity>> convertList(
			List<ModelSetEntity.DataBean.ControlListEntity> modelSetEntity) {
		// Splits the list into runs of consecutive entries that share a ziId; nothing sorts it, so
		// equal ziIds that are apart form separate groups. Example with ziIds A, A, B: i=0 and i=1
		// fill the current group; i=2 sees B, stores [A,A] and starts [B]; [B] is stored as the
		// last item, giving [[A,A],[B]].
		// Each load regroups from scratch, so positions match the list now shown.
		mDatas = new ArrayList<List<ModelSetEntity.DataBean.ControlListEntity>>();
		mChildData = new ArrayList<ModelSetEntity.DataBean.ControlListEntity>();
		if (modelSetEntity != null && !modelSetEntity.isEmpty()) {
			ziId = modelSetEntity.get(0).getZiId().toString();
			for (int i = 0; i < modelSetEntity.size(); i++) {
				if (modelSetEntity.get(i).getZiId().equals(ziId)) {// 放入当前分组
					mChildData.add(modelSetEntity.get(i));
				} else {// 创建新的分组
					ziId = modelSetEntity.get(i).getZiId().toString();
					mDatas.add(mChildData);
					mChildData = new ArrayList<ModelSetEntity.DataBean.ControlListEntity>();
					mChildData.add(modelSetEntity.get(i));
				}
				// When every entry shares one ziId, the group is stored once its size reaches the
				// list size; the else-if keeps it from being added a second time at the last
				// index.
				if (mChildData.size() == modelSetEntity.size()) {// 全都在一个组中
					mDatas.add(mChildData);
				} else if (i == modelSetEntity.size() - 1) {// 到达最后一个。
					mDatas.add(mChildData);
				}
			}
		}
		return mDatas;
	}

	/**
	 * 修改模式基本信息
	 */
	private void updateModelBasic(String flag) {
		initLoadDialog();
		NetWorkUtil netWorkUtil = NetWorkUtil.instans();
		HashMap<String, String> baseParams = new HashMap<String, String>();
		// The user is identified by the phone number saved in shared preferences, or by an empty
		// string if none is stored.
		baseParams.put("userId", SharedpreferencesUtil.get("userphone", ""));
		baseParams.put("modelType", String.valueOf(model));
		baseParams.put("flag", flag);
		netWorkUtil.requestPostByAsynewApi("scene/houseScene/updateModelBasic?", baseParams, new NetWorkUtil.ReqCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.INSTANCE.i("updateModelBasic","ShareDeviceActivity onSuccess()" + result);
				ModelOpenEntity modelOpenEntity = JSON.parseObject(result, ModelOpenEntity.class);
				// A top-level flag of 1 means the server accepted the change; anything else goes
				// to 150 along with the server message.
				if (1 == modelOpenEntity.getFlag()) {
					Message msg = Message.obtain();
					msg.what = 149;
					msg.obj = modelOpenEntity;
					callBackUiThread(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 150;
					msg.obj = modelOpenEntity.getMsg();
					callBackUiThread(msg);
				}
			}

			@Override
			public void onFail(String errorMsg) {
				Message msg = Message.obtain();
				msg.what = 150;
				msg.obj = errorMsg;
				callBackUiThread(msg);
			}
		});

	}

	/**
	 * Shared by the three requests below: flag 1 sends okWhat, anything else failWhat with the
	 * message; the detail also keeps its reply text in respone for ChooseDeviceActivity.
	 */
	private NetWorkUtil.ReqCallBack modelCallBack(final int okWhat, final int failWhat) {
		return new NetWorkUtil.ReqCallBack() {
			@Override
			public void onSuccess(String result) {
				ModelSetEntity entity = JSON.parseObject(result, ModelSetEntity.class);
				Message msg = Message.obtain();
				msg.what = entity.getFlag() == 1 ? okWhat : failWhat;
				msg.obj = entity.getFlag() == 1 ? entity : entity.getMsg();
				if (okWhat == 145 && entity.getFlag() == 1) {
					respone = result;
				}
				callBackUiThread(msg);
			}

			@Override
			public void onFail(String errorMsg) {
				Message msg = Message.obtain();
				msg.what = failWhat;
				msg.obj = errorMsg;
				callBackUiThread(msg);
			}
		};
	}

	private void delModelControl(String controlId) {
		initLoadDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ids", controlId);
		NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/delModelControl?", map, modelCallBack(151, 152));
	}

	private void updateModelControl(String controlId, String cmdType) {
		initLoadDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", controlId);
		map.put("cmdType", cmdType);
		NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/updateModelControl?", map, modelCallBack(151, 154));
	}

	private void selectModelDetail() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("modelType", String.valueOf(model));
		NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelDetail?", map, modelCallBack(145, 146));
	}
}
