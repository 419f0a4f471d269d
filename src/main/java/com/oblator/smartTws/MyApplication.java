/*
 * Application subclass that sets up process-wide state at startup and exposes a singleton and a
 * foreground/background flag. onCreate stores the instance and chooses a log file directory. It
 * picks the server and log level from HY_HEALTHY_VISION, copies the locale's language to the
 * network layer, and registers activity callbacks whose start/stop counting drives isBackground.
 * initSDK is a separate public step. It starts the share, crash-report and map SDKs, attaches
 * user, device and locale data to crash reports, and applies device-specific workarounds.
 */
package com.oblator.smartTws;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import app.core.AppInitializer;

import com.baidu.mapapi.SDKInitializer;
import com.oblator.hypods.beans.BleLogger;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.LocationUtils;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication myApplication;

	/**
	 * Build levels compared by number: values above DEBUG_VISION select the release server, and
	 * only RELEASE_VISION turns off debug logging and crash-report debug mode.
	 */
	public static final int DEBUG_VISION = 0;
	public static final int DEBUG_RELEASE_VISION = 1;
	public static final int RELEASE_VISION = 2;
	public static int HY_HEALTHY_VISION = RELEASE_VISION;

	public static boolean CONNECT_BLE_BEFORE_BT = false;
	/**
	 * Number of activities between onActivityStarted and onActivityStopped; zero means no activity
	 * is started.
	 */
	private int mActiveActivityCount = 0;

	/**
	 * Suppresses the hidden API warning dialog on Android P (API 28).
	 */
	private void closeAndroidPDialog(){
		// The bounds admit only API level 28.
		if(Build.VERSION.SDK_INT >27  && Build.VERSION.SDK_INT < 29 ){
			try {
				Class aClass = Class.forName("android.content.pm.PackageParser$Package");
				Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
				declaredConstructor.setAccessible(true);
				Class cls = Class.forName("android.app.ActivityThread");
				Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
				declaredMethod.setAccessible(true);
				Object activityThread = declaredMethod.invoke(null);
				Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
				mHiddenApiWarningShown.setAccessible(true);
				// Marks the warning as already shown on the running ActivityThread; any reflection
				// failure is printed and ignored, so startup continues.
				mHiddenApiWarningShown.setBoolean(activityThread, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	private void fixAndroid7TakePhotoIssure(){
		// Only models whose name contains "vivo" get the process-wide StrictMode VM policy
		// replaced.
		if(Build.MODEL.contains("vivo")){
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}
	public static MyApplication getInstance() {
		return myApplication;
	}
	private void initCrashExtraInfo() {
		try {

			UserDataOperator userDataOperator = new UserDataOperator(this);
			UserInfo mLoginUser = userDataOperator.getLoginUser();
			// Crash reports carry the logged-in account, or a fixed placeholder id when nobody is
			// logged in.
			if(mLoginUser!=null){
				CrashReport.setUserId(mLoginUser.getUserAccount());
			}else{
				CrashReport.setUserId("user");
			}
			SharePreferencesUtil mMyShared = SharePreferencesUtil.getSharedPreferences(this);
			List<DeviceSettings> listDeviceBind = mMyShared.getDevicess();
			// Each bound device is stored under its list index, e.g. the second one becomes key
			// "BindDevice1".
			for (int i = 0; i < listDeviceBind.size(); i++) {
				DeviceSettings d = listDeviceBind.get(i);
				CrashReport.putUserData(this,("BindDevice"+i),d.toString());
			}

			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			String countries = locale.getCountry();
			CrashReport.putUserData(this,"language",language);
			CrashReport.putUserData(this,"country",countries);
		}
		catch (Exception e){
			// Any failure is only logged, so crash data set before the failing step stays in
			// place.
			HyLog.e("initCrashExtraInfo Exception :"+e);
		}
	}

		private void initPath(){
		// Uses the app's external files directory when storage is mounted or not removable,
		// otherwise internal storage; requireNonNull throws if getExternalFilesDir yields null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			SdCardUtil.filePath=Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
			HyLog.e("111 "+Objects.requireNonNull(getExternalFilesDir(null)).getPath()+ " 2-- "+Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath());
		}else{
			HyLog.e("not Environment.MEDIA_MOUNTED");
			SdCardUtil.filePath= this.getFilesDir().getAbsolutePath();
		}
		// BleLogger writes under the same directory chosen here.
		BleLogger.setFilePath(SdCardUtil.filePath);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public void initSDK() {
		HyLog.e("initSDK");
		MobSDK.init(this);

		MobSDK.submitPolicyGrantResult(true);
		CrashReport
				.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID", (HY_HEALTHY_VISION != RELEASE_VISION));
		// Runs after initCrashReport has been called, so the user id and extra data go to the
		// started reporter.
		initCrashExtraInfo();

		HyLog.e("\u624b\u673a\u578b\u53f7:"+Build.MODEL+" , android ver : "+Build.VERSION.SDK_INT
				+" , brand : "+Build.BRAND+" , MANUFACTURER : "+Build.MANUFACTURER);

		try {
			// Formats as name(code), e.g. version name 1.2 with code 12 gives "1.2(12)".
			String variable = BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")";
			HyLog.e("\u5e94\u7528\u7248\u672c\u53f7:"+variable);
		}catch (Exception e){
		}

		fixAndroid7TakePhotoIssure();
		closeAndroidPDialog();

		AppInitializer.init(MyApplication.this);
		// Privacy consent is given before initialize is called below.
		SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("app","app onCreate \uff1a");
		myApplication = this;
		// Runs first among the startup steps, so SdCardUtil.filePath and BleLogger's path are set
		// early in onCreate.
		initPath();
		LocationUtils.getInstance().init(this);

		// Both DEBUG_RELEASE_VISION and RELEASE_VISION select the release server; DEBUG_VISION
		// leaves the network default unchanged.
		if(HY_HEALTHY_VISION>DEBUG_VISION){
			DesayNetWork.setNetWorkServerRelease(true);
		}

		if(HY_HEALTHY_VISION==RELEASE_VISION){
			HyLog.setDEBUG(false);
		}else {
			HyLog.setDEBUG(true);
		}

		setServerLanguage();
		// Registered last in onCreate; only activities started after this point are counted.
		registerLifecycle(this);
	}

	private void registerLifecycle(Context context){
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						
					}

					@Override
					public void onActivityStarted(Activity activity) {
						// Trace: two activities start (count 2), one stops (1), the other stops
						// (0) and the transition is logged, after which isBackground is true.
						if(mActiveActivityCount == 0){
							HyLog.e("\u540e\u53f0\u5207\u6362\u5230\u524d\u53f0 ");
						}
						mActiveActivityCount ++;
					}

					@Override
					public void onActivityResumed(Activity activity) {

					}

					@Override
					public void onActivityPaused(Activity activity) {

					}

					@Override
					public void onActivityStopped(Activity activity) {
						mActiveActivityCount--;
						if(mActiveActivityCount == 0){
							HyLog.e("\u524d\u53f0\u5207\u6362\u5230\u540e\u53f0 ");
						}
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

					}

					@Override
					public void onActivityDestroyed(Activity activity) {

					}
				});
	}
	
	public boolean isBackground(){
		// Also true before any activity has started, since the count begins at zero.
		return mActiveActivityCount<=0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		HyLog.d("MyApplication onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		HyLog.d("MyApplication onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		HyLog.d("MyApplication onTerminate");
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level){
		HyLog.d("MyApplication onTrimMemory \u7a0b\u5e8f\u6e05\u7406\u5185\u5b58\u65f6\u6267\u884c level = "+level);
		HyLog.e("onTrimMemory ");
		super.onTrimMemory(level);
	}

	private void setServerLanguage() {
		Configuration config = getResources().getConfiguration();
		// Only the language code is sent, e.g. locale en_US gives "en"; the country is dropped.
		Locale locale = config.locale;
		String language = locale.getLanguage();
		HyLog.e(" app start current language = " + language);

		DesayNetWork.LANGUAGE = language;

	}
}
