package com.inuker_qcy.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker_qcy.bluetooth.library.l.d.c_2;
import com.inuker_qcy.bluetooth.library.l.d.e_2;
import com.inuker_qcy.bluetooth.library.l.d.i;
import com.inuker_qcy.bluetooth.library.l.d.k;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Stand-in for the BLE client of a vendor's fork of BluetoothKit, which no registry serves; it
 * keeps the names its callers use (b read, g write, d notify, e unnotify, and the static map b of
 * device address to its BluetoothGatt). Written from those callers: the first request for an
 * address opens the GATT link through Android's BluetoothGatt and discovers the services; requests
 * then run one at a time per device, and each answer comes on the main thread with code 0 (done)
 * or -1 (failed, or the link dropped).
 */
public class h {
    public static HashMap<String, BluetoothGatt> b = new HashMap<>();

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Link> links = new HashMap<>();

    public h(Context context) {
        this.context = context;
    }

    /** read */
    public void b(String mac, UUID service, UUID character, final k response) {
        request(mac, new Op(service, character) {
            boolean start(Link link, BluetoothGattCharacteristic c) {
                return link.gatt.readCharacteristic(c);
            }

            void done(int code, byte[] value) {
                response.a(code, value);
            }
        });
    }

    /** write */
    public void g(String mac, UUID service, UUID character, final byte[] value, final e_2 response) {
        request(mac, new Op(service, character) {
            boolean start(Link link, BluetoothGattCharacteristic c) {
                c.setValue(value);
                return link.gatt.writeCharacteristic(c);
            }

            void done(int code, byte[] ignored) {
                response.e(code);
            }
        });
    }

    /** notify: the response then gets each value that the device notifies on this characteristic */
    public void d(String mac, final UUID service, final UUID character, final i response) {
        request(mac, new Op(service, character) {
            boolean start(Link link, BluetoothGattCharacteristic c) {
                link.listeners.put(service + "/" + character, response);
                return setNotify(link, c, true);
            }

            void done(int code, byte[] ignored) {
                response.e(code);
            }
        });
    }

    /** unnotify */
    public void e(String mac, final UUID service, final UUID character, final c_2 response) {
        request(mac, new Op(service, character) {
            boolean start(Link link, BluetoothGattCharacteristic c) {
                link.listeners.remove(service + "/" + character);
                return setNotify(link, c, false);
            }

            void done(int code, byte[] ignored) {
                response.e(code);
            }
        });
    }

    private boolean setNotify(final Link link, BluetoothGattCharacteristic c, boolean on) {
        if (!link.gatt.setCharacteristicNotification(c, on)) {
            return false;
        }
        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            // nothing to write on the device: done at once
            handler.post(new Runnable() {
                public void run() {
                    link.finish(0, null);
                }
            });
            return true;
        }
        config.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return link.gatt.writeDescriptor(config);
    }

    private void request(final String mac, final Op op) {
        handler.post(new Runnable() {
            public void run() {
                Link link = links.get(mac);
                if (link == null) {
                    link = new Link(mac);
                    links.put(mac, link);
                    link.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, link);
                    b.put(mac, link.gatt);
                }
                link.ops.add(op);
                link.next();
            }
        });
    }

    private abstract static class Op {
        final UUID service;
        final UUID character;

        Op(UUID service, UUID character) {
            this.service = service;
            this.character = character;
        }

        /** false when the operation cannot begin */
        abstract boolean start(Link link, BluetoothGattCharacteristic c);

        abstract void done(int code, byte[] value);
    }

    /** One device's link: its GATT, its queue of requests, and its notify listeners. */
    private class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        boolean ready;
        Op current;
        final LinkedList<Op> ops = new LinkedList<>();
        final HashMap<String, i> listeners = new HashMap<>();

        Link(String mac) {
            this.mac = mac;
        }

        void next() {
            if (!ready || current != null || ops.isEmpty()) {
                return;
            }
            current = ops.poll();
            BluetoothGattCharacteristic c = gatt.getService(current.service) == null ? null
                    : gatt.getService(current.service).getCharacteristic(current.character);
            if (c == null || !current.start(this, c)) {
                finish(-1, null);
            }
        }

        void finish(int code, byte[] value) {
            Op op = current;
            current = null;
            if (op != null) {
                op.done(code, value);
            }
            next();
        }

        /** GATT callbacks come on a binder thread: everything moves to the main thread */
        private void post(final int code, final byte[] value) {
            handler.post(new Runnable() {
                public void run() {
                    finish(code == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED && links.get(mac) == Link.this) {
                        links.remove(mac);
                        b.remove(mac);
                        ready = false;
                        g.close();
                        if (current != null) {
                            ops.addFirst(current);
                            current = null;
                        }
                        for (Op op : ops) {
                            op.done(-1, null);
                        }
                        ops.clear();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                public void run() {
                    ready = true;
                    next();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(status, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            post(status, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(status, c.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value) {
            handler.post(new Runnable() {
                public void run() {
                    i listener = listeners.get(c.getService().getUuid() + "/" + c.getUuid());
                    if (listener != null) {
                        listener.h(c.getService().getUuid(), c.getUuid(), value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }
    }
}
