/*
 * Holds network result codes and login type ids; constructing any instance starts one
 * HandlerThread that all instances share.
 */
package com.oblator.smartTws.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * 服务器接口调用类
 */
public class NetWorkManager {
	public static final int NETWORK_ERROR_UNREACHABLE = -1000;
	public static final int NETWORK_ERROR_NETWORK_DOWN = -1001;
	public static final int SERVER_CALLBACK_SUCCESS = 1;
	public static final int SERVER_CALLBACK_FAIL = 0;

	private static final String gattThreadName = "desay_gatt_thread";
	/**
	 * Static, so every NetWorkManager in the process shares this single thread.
	 */
	private static HandlerThread netWorkThread = new HandlerThread(gattThreadName);
	private Context mContext;
	private Handler mHandler;

	public static int LOGIN_TYPE_EMAIL = 901;
	public static int LOGIN_TYPE_THIRD_PART = 902;

	public NetWorkManager(Context context) {
		mContext = context;
		// The isAlive check keeps a later construction from calling start again, which
		// HandlerThread would reject with IllegalThreadStateException.
		if(!netWorkThread.isAlive() ){
			netWorkThread.start();
		}
	}

}
