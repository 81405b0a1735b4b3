/*
 * Loads the infrared brands for the device type passed in the extras and filters them as the user
 * types. queryDeviceBrand fetches the list, its reply comes back as 119, and load_brand copies
 * stringList into fan, the list that MyAdapter shows. Each text change posts eChanged, which
 * rebuilds fan from stringList by matching the brand name or its pinyin. Tapping a row opens
 * FanStepOneActivity with the brand plus the incoming ziId, deviceType and optional rid, and any
 * EventBus event closes this screen.
 */
package com.mivoria.z1.devicea2.fana2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.AddChildDeviceEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entitya2.BrandListA2Entity;
import com.mivoria.z1.device.fan.FanLearnActivity;
import com.mivoria.z1.device.tv.Brand;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.PingYinUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FanListA2Activity extends BaseActivity {

	private TitleView mTitleView;
	public MyAdapter adapter;
	private ListView brandsListView;
	/**
	 * Full brand list from the server; reply 119 replaces it.
	 */
	private List<BrandListA2Entity.ObjEntity.BrandListEntity> stringList;
	/**
	 * Rows on screen; eChanged and load_brand rebuild it from stringList, and MyAdapter reads only
	 * this list.
	 */
	private ArrayList<BrandListA2Entity.ObjEntity.BrandListEntity> fan;
	private List<Brand> list;
	private String deviceType;

	private EditText searchEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		// The extras must hold "deviceType" and "ziId"; both are read without a null check.
		deviceType = getIntent().getExtras().get("deviceType").toString();
		initView();
		initListener();
		queryDeviceBrand(deviceType);
	}

	/**
	 * 获取指定品类的品牌信息
	 *
	 * @param deviceType
	 */
	private void queryDeviceBrand(String deviceType) {
		NetWorkUtil util = NetWorkUtil.instans();
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("deviceType", deviceType);
		bodyParams.put("ziId", getIntent().getExtras().get("ziId").toString());
		util.requestGetByAsy("infrared/yky/brand/list?", bodyParams, new NetWorkUtil.ReqCallBack() {
			@Override
			public void onSuccess(String respone) {
				LogUtils.INSTANCE.i("queryDeviceBrand", "ShareDeviceActivity onSuccess()" + respone);
				BrandListA2Entity brandListEntity = JSON.parseObject(respone, BrandListA2Entity.class);
				// Only flag 1 posts 119; other flags are dropped and no toast is shown.
				if (1 == brandListEntity.getFlag()) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = brandListEntity;
					msg.arg1 = R.string.position;
					callBackUiThread(msg);
				}
			}

			@Override
			public void onFail(String message) {
				Message msg = Message.obtain();
				msg.what = 120;
				msg.obj = message;
				callBackUiThread(msg);
			}
		});
	}

	/**
	 * Every event, whatever its message, is logged and turned into 1008, which finishes the
	 * screen; AirChoseListActivity posts one after its download succeeds.
	 */
	public void onEventMainThread(EventBusEntity consumeEntity) {
		String tempString = consumeEntity.getMsg();
		LogUtils.INSTANCE.e("nettyUtil", tempString);
		Message msg = new Message();
		msg.what = 1008;
		callBackUiThread(msg);
	}

	private void initView() {
		searchEt = (EditText) findViewById(R.id.et_search);
		stringList = new ArrayList<BrandListA2Entity.ObjEntity.BrandListEntity>();
		fan = new ArrayList<BrandListA2Entity.ObjEntity.BrandListEntity>();
		brandsListView = (ListView) findViewById(R.id.listview_brand_list);
		mTitleView = (TitleView) findViewById(R.id.title_brand_list);
		// A type not listed here keeps the title from the layout.
		switch (deviceType) {
		case "001":
			mTitleView.setHead(R.string.select_air_brand);
			break;
		case "003":
			mTitleView.setHead(R.string.select_fan_brand);
			break;
		case "004":
			mTitleView.setHead(R.string.select_tvone_brand);
			break;
		case "005":
			mTitleView.setHead(R.string.select_sweep_brand);
			break;
		case "006":
			mTitleView.setHead(R.string.select_tv_brand);
			break;
		}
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
		adapter = new MyAdapter(this);
		brandsListView.setAdapter(adapter);
	}

	private void initListener() {
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Posting to the handler runs the filter after this text-change callback returns.
				myhandler.post(eChanged);
			}

		});
	}

	Handler myhandler = new Handler();
	/**
	 * Clears fan and rebuilds it from the full list each time, so an empty query shows every
	 * brand.
	 */
	Runnable eChanged = new Runnable() {
		public void run() {
			String s = searchEt.getText().toString();

			fan.clear();

			getmDataSub(stringList, s);

			adapter.notifyDataSetChanged();
		}
	};

	private void getmDataSub(List<BrandListA2Entity.ObjEntity.BrandListEntity> mDataSubs, String data) {
		// The match is a case-sensitive contains, first on the raw name and then on PingYinUtil's
		// pinyin; the else-if adds a brand at most once, and an empty query matches every row.
		for (int i = 0, size = mDataSubs.size(); i < size; i++) {
			if (mDataSubs.get(i).getBrandName().contains(data)) {
				fan.add(mDataSubs.get(i));
			} else if (PingYinUtil.getPingYin(mDataSubs.get(i).getBrandName()).contains(data)) {
				fan.add(mDataSubs.get(i));
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Clearing the box fires afterTextChanged, which reruns the filter with an empty query and
		// restores the full list.
		searchEt.setText("");
	}

	public void load_brand() {
		// Shows the whole unfiltered list and ignores whatever is typed in the search box.
		fan.clear();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < stringList.size(); i++) {
			fan.add(stringList.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return fan.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the brand entity.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandlist_listview_item, null);
			}

			TextView name = (TextView) convertView.findViewById(R.id.name);

			if (position != fan.size()) {
				name.setText(fan.get(position).getBrandName());
			}

			// The listener is set again on every bind so that it captures this row's position,
			// even when convertView is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FanListA2Activity.this, FanStepOneActivity.class);
					intent.putExtra("brandId", fan.get(position).getBrandId());
					intent.putExtra("brandName", fan.get(position).getBrandName().toString());
					intent.putExtra("fanStateTag", "0");
					intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
					intent.putExtra("deviceType", deviceType);
					// rid is forwarded only when the caller supplied one.
					if (getIntent().getExtras().get("rid") != null) {
						intent.putExtra("rid", getIntent().getExtras().get("rid").toString());
					}
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * 输入品牌名称 PopupWindow
		 */
		public void showModifyPop(final int adapterPosition, final int i) {
			// When the dialog reports 1, a non-empty "nameTag" extra sends the name to
			// updateConnDevice; otherwise an empty name is refused with a toast and a non-empty
			// one goes to addChildDevice with type "003".
			final ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(FanListA2Activity.this, new Callback1() {
				@Override
				public void callback(int i, String positioName) {
					if (i == 1) {
						if (!TextUtils.isEmpty(getIntent().getExtras().get("nameTag").toString())) {
							updateConnDevice(positioName);
						} else {
							if (TextUtils.isEmpty(positioName)) {
								ToastUtil.show("品牌不能为空");
							} else {
								addChildDevice(getIntent().getExtras().get("ziId").toString(), "003", positioName);
							}
						}
					}
				}
			});
			// Caps input at 10 ems, and setCancelable(false) means a tap outside the dialog or the
			// back key does not close it.
			confirmNameDialog.setMaxEms(10);
			confirmNameDialog.setHintName(R.string.Enter_brand_name);
			confirmNameDialog.setContent(R.string.Brand_name);
			confirmNameDialog.setCancleBtn(R.string.cancel);
			confirmNameDialog.setSureBtn(R.string.sure);
			confirmNameDialog.setCancelable(false);
			confirmNameDialog.show();
		}

		private void updateConnDevice(String positioName) {
		}

		private void addChildDevice(String ziId, String deviceType, final String deviceBrand) {
		}

	}

	public void callBackUiThread(Message msg) {
		switch (msg.what) {
		case 1008:
			finish();
			break;
		// 品牌列表获取成功
		case 119:
			// Replaces the source list and shows all of it; text already in the search box is
			// applied only on the next change.
			stringList = ((BrandListA2Entity) msg.obj).getObj().getBrandList();
			load_brand();
			break;
		case 120:
			ToastUtil.show((String) msg.obj);
			break;
		// 创建子设备返回
		case 123:
			// Returns the new device's brand as "deviceName" with result code 1009, then closes.
			AddChildDeviceEntity addDeviceEntity = (AddChildDeviceEntity) msg.obj;
			Intent intent = new Intent(FanListA2Activity.this, FanLearnActivity.class);
			intent.putExtra("deviceName", addDeviceEntity.getObj().getDeviceBrand());
			setResult(1009, intent);
			finish();
			break;
		default:
			break;
		}

	}
}
