/*
 * Hosts two pages, scenes (page 0) and automations (page 1), in a view pager under a title bar
 * that shows the current house. Tapping a radio button or label switches pages, refreshes that
 * page's fragment and shows only that page's button. The title bar opens one of two popups: the
 * house list, or an action menu. A single listener, rebuilt for each popup, tells them apart by a
 * flag. Choosing a house, or a ChooseHomeEvent with message "1" or "3", updates the house name and
 * refreshes both fragments. The fragment is registered on EventBus from onCreate until onDestroy.
 */
package com.mivoria.z1.version5.scene;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.MainActivityAdapter;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.auto.AutoFragment;
import com.mivoria.z1.version5.auto.AutomationActivity;
import com.mivoria.z1.version5.fragment.Scene5Fragment;
import com.mivoria.z1.version5.model.ActiveModelActivity;
import com.mivoria.z1.view.MainViewPager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本五 场景自动化首页
 */
public class MainSceneFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private RadioButton deviceSceneRb;
	private RadioButton deviceAutoRb;
	private Button deviceSceneBt;
	private Button deviceAutoBt;
	private TextView deviceSceneTv;
	private TextView deviceAutoTv;

	private MainViewPager logViewPager;
	private Scene5Fragment scene5Fragment;
	private AutoFragment autoFragment;
	
	private RankingPopupWindow mWindow;
	private TitleView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册EventBus
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main_scene, container, false);
		// The views, pager and listeners are set up only on API 23 or higher. On lower levels the
		// view fields stay null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			initView(view);
		}
		return view;
	}

	/**
	 * EventBus delivers this on the main thread. Messages "1" and "3" take the house name from the
	 * global home list at Constans.deviceNumListPosition. Any other message, including the "2"
	 * this fragment posts itself, is ignored, so a house chosen here is not refreshed twice.
	 */
	public void onEventMainThread(ChooseHomeEvent data) {
		String msg = data.getMsg();
		LogUtils.INSTANCE.e("nettyUtil", msg);

		if (msg.equals("1") || msg.equals("3")) {
			if (mTitleView != null) {
				mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData()
						.get(Constans.deviceNumListPosition).getName());
			}
			reRefrash();
		}
	}

	/**
	 * Either child fragment may still be null when initView has not run, so each one is checked
	 * before it is refreshed.
	 */
	public void reRefrash() {
		if (scene5Fragment != null) {
			scene5Fragment.reRefrash();
		}
		if (autoFragment != null) {
			autoFragment.reRefrash();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView(View view) {
		deviceSceneRb = (RadioButton) view.findViewById(R.id.rb_device_scene);
		deviceAutoRb = (RadioButton) view.findViewById(R.id.rb_device_auto);
		deviceSceneBt = (Button) view.findViewById(R.id.btn_scene);
		deviceAutoBt = (Button) view.findViewById(R.id.btn_auto);

		deviceSceneTv = (TextView) view.findViewById(R.id.tv_device_scene);
		deviceAutoTv = (TextView) view.findViewById(R.id.tv_device_auto);

		logViewPager = (MainViewPager) view.findViewById(R.id.mvp_device_log);
		mTitleView = ((TitleView) view.findViewById(R.id.title_device_log4));
		mTitleView.clearBackGroud();
		mTitleView.setHeadHomeVisible(R.drawable.icon_home_house1);
		mTitleView.setHeadFuntion(R.drawable.icon_scene_activation);
		mTitleView.setTitleListener(new OnTitleItemClickListener() {

			@Override
			public void onFunctionText() {

			}

			@Override
			public void onFunction() {
				if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
					VirtualHouseUtils.INSTANCE.showTips();
				} else {
					List<String> list = new ArrayList<String>();
					list.add("场景激活");
					list.add("添加自动化");
					// Flag 1 marks the action menu. Item 0 opens scene activation and item 1 opens
					// automation creation.
					initListItem(list, 1, "123", mTitleView);
				}

			}

			@Override
			public void onBack() {
				// The back slot of the title bar opens the house list (flag 0), with the current
				// house name passed along.
				initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt(), mTitleView);
			}
		});
		deviceSceneRb.setOnClickListener(this);
		deviceAutoRb.setOnClickListener(this);
		deviceSceneTv.setOnClickListener(this);
		deviceAutoTv.setOnClickListener(this);

		scene5Fragment = new Scene5Fragment();
		autoFragment = new AutoFragment();

		List<Fragment> fragmentList = new ArrayList<>();
		fragmentList.add(scene5Fragment);
		fragmentList.add(autoFragment);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		logViewPager.setAdapter(new MainActivityAdapter(fm, fragmentList));
		// With only two pages, a limit of 1 keeps both fragments alive, so each can be refreshed
		// whichever page is showing.
		logViewPager.setOffscreenPageLimit(1);
		logViewPager.setScanScroll(true);
		logViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping to a page does the same work as tapping its radio button in onClick.
				switch (position) {
				case 0:
					scene5Fragment.reRefrash();
					deviceAutoBt.setVisibility(View.INVISIBLE);
					deviceSceneBt.setVisibility(View.VISIBLE);
					break;
				case 1:
					autoFragment.reRefrash();
					deviceAutoBt.setVisibility(View.VISIBLE);
					deviceSceneBt.setVisibility(View.INVISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private RankingPopupWindow.Listener listener;

	/**
	 * The listener is rebuilt before each popup, so its captured flag matches the list being
	 * shown.
	 */
	private void initListItem(final List<String> list, final int flag, String mData, View mParent) {
		setPopupWindowListener(flag);
		mWindow = null;
		mWindow = new RankingPopupWindow(getActivity(), list, mData, listener, mParent, flag);
	}

	private void setPopupWindowListener(final int flag) {
		listener = null;
		listener = new RankingPopupWindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
			}

			@Override
			public void onItemClickListener(int position) {

				if (flag == 1) {
					if (position == 1) {
						Intent intent = new Intent(getContext(), AutomationActivity.class);
						MainSceneFragment.this.startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), ActiveModelActivity.class);
						intent.putParcelableArrayListExtra("sceneList",
								(ArrayList) scene5Fragment.getSceneList());
						MainSceneFragment.this.startActivity(intent);
					}

				} else {
					// Position 100 is the house-management entry, and any other position is an
					// index into Constans.deviceNumList.
					if (position == 100) {
						Intent intent = new Intent(getContext(), HomeManageActivity.class);
						MainSceneFragment.this.startActivity(intent);
					} else {
						// Records the choice in the global Constans state before setDefaultHouse
						// and the refresh run. The other screens learn of it through the "2"
						// event, and the room selection goes back to the first room.
						Constans.isUseDefFlag = false;
						Constans.deviceNumListPosition = position;
						mTitleView.setHomeNameTxt(Constans.deviceNumList.get(position));
						// 针对于从户型列表中选择不同的户型 这里重新赋值
						MainActivity4.setDefaultHouse();

						reRefrash();
						EventBus.getDefault().post(new ChooseHomeEvent("2"));
						Constans.roomPosition = 0;
					}
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_device_scene:
		case R.id.tv_device_scene:
			// 初始化设备场景
			logViewPager.setCurrentItem(0, false);
			scene5Fragment.reRefrash();
			deviceAutoBt.setVisibility(View.INVISIBLE);
			deviceSceneBt.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_device_auto:
		case R.id.tv_device_auto:
			// 初始化自动化
			logViewPager.setCurrentItem(1, false);
			autoFragment.reRefrash();
			deviceAutoBt.setVisibility(View.VISIBLE);
			deviceSceneBt.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void callBackUiThread(Message msg) {
	}
}
