/*
 * Home screen that hosts four tabs, each an activity embedded through a LocalActivityManager, and
 * routes app messages. onCreate starts JPush, subscribes to "PUSH" (jump to the case list or show
 * an alert) and "LOGIN" (open the login screen as modal), then builds tabs with UITab indicators.
 * The tab host is kept in a static field so the login screens can switch tabs, and selectedTab
 * tracks which indicator is highlighted. onResume sends "LOGIN" while the user is a guest, and
 * back must be pressed twice within three seconds to finish.
 */
package cn.callera.esate.phone;

import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.jpush.android.api.JPushInterface;
import cn.vipapps.CALLBACK;
import cn.vipapps.CONFIG;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;
import cn.vipapps.android.ACTIVITY;

import ios.ui.UITab;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ACTIVITY {
	private ActivityManager mActivityManager;
	String mClassName = "cn.callera.esate.phone.MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// JPush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		MESSAGE.receive("PUSH", new CALLBACK<Bundle>() {
			@Override
			public void run(boolean isError, Bundle result) {
				getUrl();
			}
		});

		// One tint shared by every tab indicator.
		int tintColor = getResources().getColor(R.color.V);

		// 消息路由
		MESSAGE.receive("LOGIN", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				startActivity(new Intent(MainActivity.this,
						GuestLoginActivity.class).putExtra("modal", true));
			}
		});

		// The four arrays are parallel: index i gives a tab's ID, title, icon and content
		// activity, and each ID is its index as text so onTabChanged can parse it back into a
		// child position.
		String[] tabIDs = { "0", "1", "2", "3" };
		String[] tabTitles = { "房控", "查单", "市场信息", "我的" };
		int[] tabIcons = { R.drawable.menu_buildings, R.drawable.menu_rental,
				R.drawable.menu_team, R.drawable.menu_mine };

		Class[] tabClasses = { BuildingUnitsActivity.class,
				CaseListActivity.class, TeamActivity.class, MyActivity.class };

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		LocalActivityManager activityManager = new LocalActivityManager(this,
				false);
		Log.e("--------", "savedInstanceState=" + savedInstanceState);
		// The embedded activity manager needs dispatchCreate before TabHost.setup uses it, so tab
		// activities can restore from savedInstanceState.
		activityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(activityManager);
		// Unhighlights the previous indicator, if any, then highlights the new one; going from "0"
		// to "1" deselects child 0 and selects child 1.
		mOnTabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabID) {
				TabWidget tabWidget = tabHost.getTabWidget();

				if (selectedTab != null) {
					UITab tab = (UITab) tabWidget.getChildAt(selectedTab);
					tab.select(false);
				}

				selectedTab = Integer.parseInt(tabID);

				UITab tab = (UITab) tabWidget.getChildAt(selectedTab);
				tab.select(true);
			};
		};
		// Set before tabs are added, so when TabHost selects the first added tab the listener
		// already highlights it.
		tabHost.setOnTabChangedListener(mOnTabChangeListener);

		for (int i = 0; i < tabIcons.length; i++) {
			String tabID = tabIDs[i];
			String tabTitle = tabTitles[i];
			int tabIcon = tabIcons[i];
			Class tabClass = tabClasses[i];

			TabHost.TabSpec tabPage = tabHost.newTabSpec(tabID);

			UITab tab = new UITab(this);
			tab.title(tabTitle);
			tab.icon(tabIcon);
			tab.tintColor(tintColor);
			tabPage.setIndicator(tab);
			tabPage.setContent(new Intent(this, tabClass));

			tabHost.addTab(tabPage);
		}
	}

	/**
	 * Collects the package names of all activities that answer the home intent, that is the
	 * installed launchers.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// 查询所有桌面应用
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
			System.out.println(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 判断当前界面是否是桌面
	 */
	public boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		// True when the package of the most recent task's top activity is a launcher.
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * 点击状态栏消息跳转
	 */
	void getUrl() {
		// Reads the pending push alert and clears it so the same alert is not reused.
		String alert = CONFIG.get("EXTRA_ALERT").toString();
		CONFIG.set("EXTRA_ALERT", null);

		// Calling the listener directly updates the highlight even when tab 1 is already current,
		// since setCurrentTab then does nothing.
		if (isTopActivity()) {
			// 程序在前台时直接切换到查单页
			mOnTabChangeListener.onTabChanged("1");
			tabHost.setCurrentTab(1);
		} else {
			MESSAGE.send("CASE", new Bundle());
			DIALOG.alert(alert);

		}
		MESSAGE.send("CASE", new Bundle());
	}

	/**
	 * 判断程序是否在前台运行
	 */
	public boolean isTopActivity() {
		// Compares full class names, so this is true only while this activity is on top, not a
		// screen it launched; embedded tab activities still count as this one.
		mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager
				.getRunningTasks(1);
		// 值得注意的时，这里最好是传递完整的包名类名
		if (tasksInfo.size() > 0
				&& mClassName
						.equals(tasksInfo.get(0).topActivity.getClassName())) {
			return true;
		}
		return false;
	};

	private TabHost.OnTabChangeListener mOnTabChangeListener;
	public static TabHost tabHost;
	Integer selectedTab;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Post-increment: the first press (0) shows a hint and schedules a reset to 0 after
			// 3000 ms, a second press (1) within that window finishes, and any later count is just
			// consumed.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);
				break;
			case 1:
				finish();
				break;
			}
			// Every back key-down is consumed here, so default back handling never runs for it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	int keyBackClickCount = 0;

	@Override
	protected void onResume() {
		super.onResume();

		// 消息路由
		if (Common.isGuest()) {
			// The "LOGIN" receiver registered in onCreate then opens the login screen with modal
			// true, on every resume while the user is still a guest.
			MESSAGE.send("LOGIN", null);
		}

	}

}
