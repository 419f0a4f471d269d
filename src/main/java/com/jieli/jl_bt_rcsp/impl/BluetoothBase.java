/*
 * Keeps a set of event listeners and fans each device, adapter or protocol event out to them on
 * the main thread. Every protected notify method wraps one listener callback in a ListenerAction.
 * notifyListeners then posts it inside a NotifyTask to the handler from AppHelper, so subclasses
 * may call the notify methods from any thread. The constructor initialises AppHelper with the
 * context first, because both receiver registration and later posting go through it. A receiver
 * registered in the constructor turns Bluetooth adapter on/off broadcasts into notifyAdapterState
 * calls, and it stays registered until unregisterAdapterReceiver or finalize runs.
 */
package com.jieli.jl_bt_rcsp.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.EmptyCommand;
import com.jieli.jl_bt_rcsp.data.model.event.AttrChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.FunctionChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NoticeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NotifyInfo;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.transport.DeviceTransport;
import com.jieli.jl_bt_rcsp.callback.CallbackAdapter;
import com.jieli.jl_bt_rcsp.callback.EventListener;
import com.jieli.jl_bt_rcsp.dispatch.DeviceManager;
import com.jieli.jl_bt_rcsp.util.AppHelper;
import com.jieli.jl_bt_rcsp.util.Logger;

import java.util.HashSet;

public abstract class BluetoothBase implements DeviceTransport {

    protected String tag = getClass().getSimpleName();
    /**
     * Created by the first addListener and null until then. A task posted while it is null reaches
     * nobody, even if a listener is added before the task runs, because the task keeps the
     * reference taken at post time.
     */
    private HashSet<EventListener> listeners; //callbacks
    protected BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapterReceiver adapterReceiver;

    public BluetoothBase(Context context) {
        AppHelper.init(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerAdapterReceiver();
    }


    /**
     * Null actions are dropped. Every other action is posted rather than run, so callbacks always
     * arrive later on the main thread, in the order they were posted.
     */
    private void notifyListeners(ListenerAction action) {
        if (action != null) {
            AppHelper.getMainHandler().post(new NotifyTask(listeners, action));
        }
    }

    private static class NotifyTask implements Runnable {
        private final HashSet<EventListener> listeners;
        private final ListenerAction action;

        private NotifyTask(HashSet<EventListener> listeners, ListenerAction action) {
            this.listeners = listeners;
            this.action = action;
        }

        @Override
        public void run() {
            if (listeners == null || listeners.size() <= 0) return;
            // Iterates over a snapshot, so a listener that adds or removes listeners inside its
            // callback does not disturb this loop. A listener removed after the snapshot is taken
            // still gets this one event.
            HashSet<EventListener> set = new HashSet<>(listeners);
            for(EventListener listener : set){
                if(action != null && listener != null){
                    action.dispatch(listener);
                }
            }
        }
    }

    /**
     * One callback call bound to its arguments; each notify method supplies an anonymous subclass
     * that calls a single EventListener method.
     */
    private static abstract class ListenerAction {
        abstract public void dispatch(EventListener listener);
    }


    private class BluetoothAdapterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    if (null == bluetoothAdapter) return;
                    // Reads the adapter's current state instead of an intent extra. Only the
                    // settled STATE_OFF and STATE_ON values produce a notification; transitional
                    // states are logged and ignored.
                    int state = bluetoothAdapter.getState();
                    Logger.info(tag, "recv action : ACTION_STATE_CHANGED, state : " + state);
                    if (BluetoothAdapter.STATE_OFF == state) {
                        notifyAdapterState(false);
                    } else if (BluetoothAdapter.STATE_ON == state) {
                        notifyAdapterState(true);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }


    private void registerAdapterReceiver() {
        // The null check means repeated calls register only one receiver. Because
        // unregisterAdapterReceiver clears the field, a later call would register a fresh one.
        if (adapterReceiver == null) {
            adapterReceiver = new BluetoothAdapterReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            AppHelper.getContext().registerReceiver(adapterReceiver, filter);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        unregisterAdapterReceiver();
        super.finalize();
    }

    /**
     * Clearing the field keeps repeated calls from unregistering the same receiver twice, which
     * Context.unregisterReceiver rejects with an exception.
     */
    protected void unregisterAdapterReceiver() {
        if (adapterReceiver != null) {
            AppHelper.getContext().unregisterReceiver(adapterReceiver);
            adapterReceiver = null;
        }
    }


    protected void notifyDataResult(final ReadFileInfoResponse info) {
        if (info == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onFileData(info);
            }
        });
    }

    protected void notifyReady() {
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onStateReset();
            }
        });
    }

    protected void notifyDeviceCommand(final BluetoothDevice device, final CommandBase command) {
        if (device == null || command == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onPacketResult(device, command);
            }
        });
    }

    protected void notifyDeviceEvent(final BluetoothDevice device, final EmptyCommand event) {
        if (device == null || event == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onDeviceData(device, event);
            }
        });
    }

    protected void notifyDeviceByte(final byte value) {
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onStatusByte(value);
            }
        });
    }

    protected void notifySettingChanged(final SettingParam param) {
        if (param == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onEvent(param);
            }
        });
    }

    /**
     * No null check here: a null error is still delivered to every listener's onError.
     */
    protected void notifyError(final BaseError error) {
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onError(error);
            }
        });
    }

    /**
     * Adapter power changes arrive as onConnectionChanged, true for on and false for off.
     */
    protected void notifyAdapterState(final boolean enable) {
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onConnectionChanged(enable);
            }
        });
    }

    /**
     * Dispatches onDeviceDisconnected with the given device, which may be null. Subclasses call
     * this once a device is confirmed connected, and addListener uses the same callback to bring a
     * new listener up to date.
     */
    protected void notifyConnected(final BluetoothDevice device) {
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onDeviceDisconnected(device);
            }
        });
    }

    protected void notifyInfo(final NotifyInfo info) {
        if (info == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onResponse(info);
            }
        });
    }

    protected void notifyAttrChanged(final AttrChangeEvent event) {
        if (event == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onNotify(event);
            }
        });
    }

    protected void notifyFunctionChanged(final FunctionChangeEvent event) {
        if (event == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onCommand(event);
            }
        });
    }

    protected void notifyNotice(final NoticeEvent event) {
        if (event == null) return;
        notifyListeners(new ListenerAction() {
            @Override
            public void dispatch(EventListener listener) {
                listener.onStatusChanged(event);
            }
        });
    }

    /**
     * Adding the same listener twice has no effect because listeners is a set. If DeviceManager
     * reports the current device as connected, the new listener gets onDeviceDisconnected right
     * away, synchronously on the calling thread rather than through the main handler.
     */
    public void addListener(CallbackAdapter listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new HashSet<>();
            }
            listeners.add(listener);
            if (getDevice() != null && DeviceManager.getInstance().isConnected(getDevice())) {
                listener.onDeviceDisconnected(getDevice());
            }
        }
    }

    /**
     * Does nothing for a null listener or before any listener was added. Tasks that have already
     * taken their snapshot still call the removed listener.
     */
    public void removeListener(CallbackAdapter listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }


}
