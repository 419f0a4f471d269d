/*
 * Holds server settings and a lazily created singleton. getServerChannel picks the release or
 * debug base address by RELEASE, and the smartTws.server system property can override either one.
 * The singleton keeps a context, a list of result listeners and a static callback listener. The
 * first getInstance call fixes the context and listener. The string constants at the end are
 * endpoint paths.
 */
package com.oblator.smartTws.network;

import android.content.Context;

import com.oblator.smartTws.HyLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 服务器接口对接内容
 */
public class DesayNetWork {
	/*  配置服务器的URL */

	public static String LANGUAGE = "en";

	public static final String BASE_ADDRESS_DEBUG = "https://api.vendorapp.example";

	public static final String BASE_ADDRESS_RELEASE = "https://api.vendorapp.example";

	/**
	 * System property that, when set (e.g. "http://127.0.0.1:8080"), replaces every server address
	 * the app is built with: runs and tests point it at the server stand-in.
	 */
	public static final String SERVER_ADDRESS_PROPERTY = "smartTws.server";

	/**
	 * Returns the property's value when it is set, otherwise givenAddress unchanged.
	 */
	public static String serverAddress(String givenAddress) {
		return System.getProperty(SERVER_ADDRESS_PROPERTY, givenAddress);
	}


	public static final int APPLICATION_LENOVO = 6002;

	//开发版对接的服务器.
	public static boolean RELEASE = true;
	/**
	 * getServerChannel reads RELEASE on each call, so a change applies to the next address lookup.
	 */
	public static void setNetWorkServerRelease(boolean isRelease) {
		RELEASE = isRelease;
		HyLog.e(NetWorkDebugTAG, "setNetWorkServerRelease RELEASE = " + RELEASE);
	}

	public static String getServerChannel(){
		String baseAddress = serverAddress(RELEASE ? BASE_ADDRESS_RELEASE : BASE_ADDRESS_DEBUG);
		// The language is only logged and doesn't change the returned address.
		if(LANGUAGE != null) HyLog.e(" language = " + LANGUAGE);

		return baseAddress;
	}

	public static final String NetWorkDebugTAG = "net_work_debug";

	private Object netWorkLock = new Object();
	private OnResultListener onResultListener;
	private List<OnResultListener> onResultListeners = new ArrayList<OnResultListener>();
	private static Context context;

	private static OnNetWorkCallBackListener mOnNetWorkCallBackListener;

	private static DesayNetWork Instance = null;

	private DesayNetWork(Context context) {
		this.context = context;
	}

	public static DesayNetWork getInstance(Context mContext, OnNetWorkCallBackListener listener) {
		// Only the first call builds the instance and registers the listener; later calls return
		// it and ignore both arguments.
		if (Instance == null) {
			Instance = new DesayNetWork(mContext);
			setOnNetWorkCallBackListener(listener);
		}
		return Instance;
	}

	private static void setOnNetWorkCallBackListener(OnNetWorkCallBackListener listener) {
		// Keeps the first non-null listener; because getInstance calls this only while creating
		// the instance, the listener is fixed once per process.
		if (mOnNetWorkCallBackListener == null) mOnNetWorkCallBackListener = listener;
	}

	/**
	 * A success delivers a ResponseEntity; a failure comes either as an int code or as the raw
	 * okhttp Response.
	 */
	public interface OnNetWorkCallBackListener {

		void OnNetworkEventCallBack(int netWorkTask, ResponseEntity result);

		void OnNetworkErrorCallBack(int netWorkTask, int errorCode);

		void OnNetworkErrorCallBack(int netWorkTask, Response errorMsg);
	}

	/**
	 * 异步返回数据接口
	 */
	public interface OnResultListener {
		public void onResult(String result);
	}

	public void addOnResultListener(OnResultListener listener) {
		// Duplicates are allowed; removeOnResultListener drops only the first equal entry.
		onResultListeners.add(listener);
	}

	public void removeOnResultListener(OnResultListener listener) {
		onResultListeners.remove(listener);
	}


	public static final String XRX_DEVICE_LIST = "tws/app/list";
	public static final String UMIDIGI_LOGIN = "/vendorapp/userinfoDatas/login";
	public static final String UMIDIGI_REGISTER = "/vendorapp/userinfoDatas/register";
	public static final String UMIDIGI_GET_CODE =  "/vendorapp/userinfoDatas/getpin";
	public static final String UMIDIGI_CHECK_CODE = "/vendorapp/userinfoDatas/checkpin";
	public static final String UMIDIGI_CHANGE_PSW = "/vendorapp/userinfoDatas/modifypasswd";
	public static final String UMIDIGI_COMMIT_USERINFO =  "/vendorapp/userinfoDatas/info";
	public static final String UMIDIGI_DESTROY_ACCOUNT = "/vendorapp/userinfoDatas/deluser";
	public static final String UMIDIGI_GET_VERSION =  "/vendorapp/devicever/download";
}
