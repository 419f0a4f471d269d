/*
 * Moves commands to a Bluetooth device, and replies back, through one process-wide dispatcher.
 * addSendPacket and addRecvPacket post to a background HandlerThread, which hands each item to the
 * queue of a single DataThread. Only that thread parses received bytes, keeps the outgoing lists,
 * writes through DeviceTransport and matches replies to sent commands by opcode and sequence
 * number. A command that expects a reply stays pending until it is matched or until four sends
 * have each timed out, and a TimerThread wakes DataThread every 500 ms so those timeouts get
 * checked. Results and errors reach each command's ResponseListener on the main thread.
 */
package com.jieli.jl_bt_rcsp.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jieli.jl_bt_rcsp.model.DataInfo;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.transport.DeviceTransport;
import com.jieli.jl_bt_rcsp.util.ByteUtil;
import com.jieli.jl_bt_rcsp.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketDispatcher {
    private static final String TAG = "b";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built
     * dispatcher; release sets it back to null.
     */
    private static volatile PacketDispatcher instance;
    /**
     * The transport for outgoing bytes, forwarded received packets and reported errors; it is
     * fixed for the life of the instance.
     */
    private final DeviceTransport callback;
    /**
     * Set in startThreads and cleared by DataThread itself when its run loop ends, which is also
     * how TimerThread learns to stop.
     */
    private DataThread dataThread;
    /**
     * Posts listener callbacks to the main looper, so ResponseListener code never runs on the
     * dispatcher threads.
     */
    private final Handler mainHandler;
    private WorkThread workThread;


    /**
     * Starting the threads in the constructor means the first getInstance call already leaves the
     * pipeline running.
     */
    private PacketDispatcher(DeviceTransport callback) {
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper());
        startThreads();
    }

    /**
     * The callback argument is used only when no instance exists yet; later calls ignore it and
     * return the existing dispatcher until release clears the instance.
     */
    public static PacketDispatcher getInstance(DeviceTransport callback) {
        if (instance == null) {
            synchronized (PacketDispatcher.class) {
                if (instance == null) {
                    instance = new PacketDispatcher(callback);
                }
            }
        }
        return instance;
    }

    private void startWorkThread() {
        if (workThread == null) {
            workThread = new WorkThread("Work_Thread");
        }
        workThread.start();
    }


    private void stopWorkThread() {
        if (workThread != null) {
            // quitSafely lets messages that are already due be handled before the looper stops;
            // nulling the field lets addRecvPacket or addSendPacket restart the threads.
            workThread.quitSafely();
            workThread = null;
        }
    }


    /**
     * stopThread only asks DataThread to end; it clears its lists and the dataThread field
     * asynchronously, so dataThread may still be set when this returns.
     */
    private void stopThreads() {
        if (dataThread != null) {
            dataThread.stopThread();
        }
        stopWorkThread();
    }


    private void startThreads() {
        // The work thread is started only together with a new DataThread; if a DataThread still
        // exists, nothing is started.
        if (dataThread == null) {
            dataThread = new DataThread();
            dataThread.start();
            startWorkThread();
        }
    }


    /**
     * Received raw bytes take the same work-thread hop as outgoing commands, so both reach
     * DataThread's queue in the order the work thread handles them.
     */
    public void addRecvPacket(DataInfo packet) {
        if (workThread == null) {
            startThreads();
        }
        if (workThread != null) {
            workThread.addRecvData(packet);
        }
    }

    public void addSendPacket(DataInfo packet) {
        if (workThread == null) {
            startThreads();
        }
        if (workThread != null) {
            workThread.addSendData(packet);
        }
    }

    /**
     * Clearing instance first lets the next getInstance build a new dispatcher with a fresh
     * transport while this one shuts down. The MTU limits that sendPacket's size check reads go
     * back to 520, and the response cache is emptied and dropped.
     */
    public void release() {
        Logger.warn(TAG, "-release-");
        instance = null;
        PacketConverter.setCommunicationMtu(520);
        PacketConverter.setReceiveMtu(520);
        PacketResponseCache.getInstance().clear();
        stopThreads();
    }

    /**
     * The single consumer that owns the send and receive lists. Every list change and every device
     * write happens on this thread, under the queue monitor, which it holds except while waiting.
     */
    private class DataThread extends Thread {
        /**
         * Filled by handleQueued from parsed device bytes; each checkResponseList pass removes
         * every non-null packet it examined.
         */
        private final List<BasePacket> receivedPackets; //待处理的回复数据
        /* Data list which needs a response from device. */
        private final List<DataInfo> haveResponseList;
        /**
         * The hand-off from the work thread. It is created without a bound, so offers normally
         * succeed at once.
         */
        private final LinkedBlockingQueue<DataInfo> queue;
        /* Data list which is waiting to send to device */
        private final List<DataInfo> noResponseList;
        /**
         * Written by stopThread from other threads and read by the loop, hence volatile.
         */
        private volatile boolean running;
        /**
         * At most one live timer; startTimer replaces it only once the old one has stopped
         * running.
         */
        private TimerThread timer;
        /**
         * True only while the loop has found the queue empty and is about to wait or is waiting;
         * wakeUp skips the notify otherwise, since the loop checks the queue again before it
         * waits.
         */
        private volatile boolean waiting;

        public DataThread() {
            super("DataHandlerThread");
            receivedPackets = new CopyOnWriteArrayList<>();
            queue = new LinkedBlockingQueue<>();
            noResponseList = new CopyOnWriteArrayList<>();
            haveResponseList = new CopyOnWriteArrayList<>();
        }


        /**
         * Waits up to 3 s for room and returns false on null input or on interruption; the
         * consumer is woken only when the item was queued.
         */
        private boolean offerPacket(DataInfo data) {
            boolean offer = false;
            if (data != null) {
                try {
                    offer = queue.offer(data, 3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (offer) wakeUp();
            return offer;
        }

        /**
         * Posts to the main thread; an item without a ResponseListener gets no notice.
         */
        private void notifyPacketResult(DataInfo data, CommandBase commandBase) {
            if (data == null) return;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (data.getCallback() != null) {
                        data.getCallback().onSuccess(commandBase);
                    }
                }
            });
        }

        /**
         * Unlike success, a failure is reported twice: to the item's own listener, if it has one,
         * and to the transport's reportError.
         */
        private void notifyError(DataInfo data, BaseError error) {
            if (data == null || error == null) return;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (data.getCallback() != null) {
                        data.getCallback().onFailure(error);
                    }
                    callback.reportError(error);
                }
            });
        }


        /**
         * Drops any cached response under this command's opcode and sequence number, then fails
         * the command with code 12295 tagged with its opcode.
         */
        private void handleTimeout(DataInfo dataInfo) {
            // Call time out
            PacketResponseCache.getInstance().removeResponse(dataInfo.getBasePacket());
            BaseError errorObj = new BaseError(3, 12295, "waiting for response timeout.");
            errorObj.setOpCode(dataInfo.getBasePacket().getOpCode());
            notifyError(dataInfo, errorObj);
        }


        /**
         * Pairs each candidate reply with a sent, still-pending command that has the same opcode
         * and sequence number, and reports the parsed result or a 12293 parse error. It also
         * retries or fails commands whose wait has run out. After it returns, none of the
         * candidate replies remain in receivedPackets, so a reply that matches nothing is
         * discarded rather than kept for later.
         */
        private void checkHaveResponseList(ArrayList<BasePacket> newAddPackets) {
            if (haveResponseList.size() > 0) {
                ArrayList<DataInfo> waitList = getWaitingPackets();
                Logger.verbose(TAG, "-checkHaveResponseList- waitList size : " + ((waitList == null) ? 0 : waitList.size()));
                if (waitList != null && waitList.size() > 0) { //等待回调的数据处理
                    ArrayList<BasePacket> delPacketList;
                    ArrayList<DataInfo> delList = new ArrayList<>();
                    // One timestamp serves every timeout test in this pass.
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (newAddPackets != null && newAddPackets.size() > 0) {
                        delPacketList = new ArrayList<>();
                        for (BasePacket tmpPacket : newAddPackets) {
                            Logger.verbose(TAG, "-checkHaveResponseList- opCode : " + tmpPacket.getOpCode() + ", sn : " + tmpPacket.getOpCodeSn());
                            for (DataInfo data : waitList) {
                                BasePacket packetData = data.getBasePacket();
                                if (packetData != null) {
                                    Logger.verbose(TAG, "-checkHaveResponseList- packet opCode : " + packetData.getOpCode() + ", packet sn : " + packetData.getOpCodeSn());
                                }
                                // Both fields must agree: a reply with the command's opcode but
                                // sequence number 6 does not complete a command sent as number 5.
                                if (packetData != null && tmpPacket.getOpCode() == packetData.getOpCode() && tmpPacket.getOpCodeSn() == packetData.getOpCodeSn()) {
                                    Logger.verbose(TAG, "-checkHaveResponseList- callback");
                                    CommandBase parseMsg = PacketConverter.convertToCommand(tmpPacket);
                                    // A reply that fails to parse still completes the command,
                                    // with an error instead of a result.
                                    if (parseMsg == null) {
                                        BaseError errorObj = new BaseError(3, 12293, "parse data failed.");
                                        errorObj.setOpCode(packetData.getOpCode());
                                        notifyError(data, errorObj);
                                    } else {
                                        notifyPacketResult(data, parseMsg);
                                    }
                                    //remove data which is done.
                                    PacketResponseCache.getInstance().removeResponse(packetData);
                                    delPacketList.add(tmpPacket);
                                    delList.add(data);
                                    // One reply completes at most one waiting command.
                                    break;
                                } else { //check timeout
                                    // Raises shorter timeouts to 500 ms, the same as the timer's
                                    // wake period; for example, 300 becomes 500.
                                    if (data.getTimeoutMs() < 500) { //回应超时的时间，防止小于 500ms 的情况
                                        data.setTimeoutMs(500);
                                    }
                                    // The delList test stops a command already completed or failed
                                    // earlier in this pass from being judged again against a later
                                    // reply.
                                    if (data.isSend() && !delList.contains(data) && (now - data.getSendTime()) > data.getTimeoutMs()) {
                                        int reSendCount = data.getReSendCount();
                                        Logger.warn(TAG, "wait for response timeout !!! reSend count : " + reSendCount + ", data : " + data);
                                        // Counting from 0, the first three expiries raise the
                                        // count and resend, and the fourth, seen with count 3,
                                        // fails the command. That makes four transmissions in all,
                                        // so with a 500 ms timeout the error comes after at least
                                        // 2 s.
                                        if (reSendCount >= 3) {
                                            Logger.warn(TAG, "retry count over time, callbackTimeOutError.");
                                            handleTimeout(data);
                                            delPacketList.add(tmpPacket);
                                            delList.add(data);
                                        } else {
                                            reSendCount++;
                                            data.setReSendCount(reSendCount);
                                            // Clearing the sent flag hands the command back to
                                            // findNextPacket for resending and keeps it out of
                                            // getWaitingPackets until then.
                                            data.setSend(false);
                                        }
                                    }
                                }
                            }
                        }
                        if (delPacketList.size() > 0) {
                            newAddPackets.removeAll(delPacketList);
                            receivedPackets.removeAll(delPacketList);
                        }
                        // Replies left here matched no pending command and are dropped.
                        if (newAddPackets.size() > 0) { //remove un-use data, difference tag and not notify data
                            Logger.warn(TAG, "-checkHaveResponseList- remove unused response.");
                            receivedPackets.removeAll(newAddPackets);
                        }
                        if (delList.size() > 0) {
                            haveResponseList.removeAll(delList);
                            delList.clear();
                            // Refreshes the list so the loop below does not check again the
                            // commands that were completed or failed above.
                            waitList = getWaitingPackets();
                        }
                    }
                    // A timeout sweep over all commands still waiting, which also covers passes
                    // with no new reply; it uses the same retry rule as above.
                    if (waitList != null && waitList.size() > 0) {
                        for (DataInfo data : waitList) {
                            if (data.getTimeoutMs() < 500) { //回应超时的时间，防止小于 500ms 的情况
                                data.setTimeoutMs(500);
                            }
                            if (data.isSend() && (now - data.getSendTime()) > data.getTimeoutMs()) {
                                int reSendCount = data.getReSendCount();
                                Logger.warn(TAG, "wait for response timeout 222222 !!! reSend count : " + reSendCount);
                                if (reSendCount >= 3) {
                                    Logger.warn(TAG, "retry count over time 222222, callbackTimeOutError." + data.getBasePacket());
                                    // Call time out
                                    handleTimeout(data);
                                    delList.add(data);
                                } else {
                                    reSendCount++;
                                    data.setReSendCount(reSendCount);
                                    data.setSend(false);
                                }
                            }
                        }
                        if (delList.size() > 0) {
                            haveResponseList.removeAll(delList);
                        }
                    }
                } else if (newAddPackets != null && newAddPackets.size() > 0) {
                    // Commands exist but none has been sent yet, so no reply can match them; the
                    // candidates are discarded.
                    receivedPackets.removeAll(newAddPackets);
                }
            } else {
                // Nothing awaits a reply, so all candidates are discarded.
                if (newAddPackets != null && newAddPackets.size() > 0) {
                    Logger.warn(TAG, "-checkHaveResponseList- 22222 remove unused response.");
                    receivedPackets.removeAll(newAddPackets);
                }
            }
        }

        /**
         * Every received packet is first forwarded to the transport's sendPacket. Packets whose
         * getHasResponse is 1 stop there, and the rest are tried as replies to sent commands.
         */
        private void checkResponseList() {
            ArrayList<BasePacket> realParsePacketList = new ArrayList<>();
            if (receivedPackets.size() > 0) {
                ArrayList<BasePacket> notifyPacketList = new ArrayList<>();
                // Iterates over a snapshot because receivedPackets is changed during this pass.
                List<BasePacket> receivedPacketListCopy = new ArrayList<>(receivedPackets);
                for (BasePacket packet : receivedPacketListCopy) {
                    if (packet != null) {
                        if (callback != null) {
                            callback.sendPacket(callback.getDevice(), packet);
                        }
                        int hasResponse = packet.getHasResponse();
                        if (hasResponse == 1) {
                            notifyPacketList.add(packet);
                        } else {
                            realParsePacketList.add(packet);
                        }
                    } else {
                        Logger.verbose(TAG, "-checkResponseList- packet is null");
                    }
                }
                if (!notifyPacketList.isEmpty()) {
                    receivedPackets.removeAll(notifyPacketList);
                }
                checkHaveResponseList(realParsePacketList);
            } else {
                // Called with null so that timeouts are still checked when nothing new has
                // arrived.
                checkHaveResponseList(null);
            }
        }

        /**
         * Returns null when no command expects a reply; otherwise it returns only the commands
         * already written to the device. Unsent and resend-pending commands are left out, so they
         * cannot time out.
         */
        private ArrayList<DataInfo> getWaitingPackets() {
            ArrayList<DataInfo> waitingPackets = null;
            if (haveResponseList.size() > 0) {
                waitingPackets = new ArrayList<>();
                for (DataInfo info : haveResponseList) {
                    if (info.isSend()) {
                        waitingPackets.add(info);
                    }
                }
            }
            return waitingPackets;
        }


        /**
         * Matching runs before the next packet is picked, so a command just marked for resend is
         * sent in this same call. At most one packet is written per call. When nothing is left to
         * send, the 500 ms timer keeps running while either list holds work and is stopped once
         * both are empty.
         */
        private void processNext() {
            checkResponseList();
            DataInfo packet = findNextPacket();
            if (packet == null) {
                if (haveResponseList.size() > 0) {
                    startTimer(500);
                } else {
                    if (noResponseList.size() > 0) {
                        startTimer(500);
                    } else {
                        stopTimer();
                    }
                }
            } else {
                sendPacket(packet);

            }
        }

        /**
         * A DataInfo of type 1 carries raw bytes from the device, which may hold several packets;
         * anything else is an outgoing command, filed by its packet's type. A full list (30
         * reply-expecting or 60 other commands) rejects the command with 12290 through the
         * transport only, without calling its ResponseListener.
         */
        private void handleQueued(DataInfo data) {
            if (data != null) {
                if (data.getType() == 1) {
                    ArrayList<BasePacket> packetDataList = PacketConverter.findPacketData(data.getRecvData());
                    if (packetDataList != null) {
                        receivedPackets.addAll(packetDataList);
                        for (BasePacket packetData : packetDataList) {
                            Logger.debug(TAG, "-handlerQueue- opCode : " + packetData.getOpCode());
                        }
                        wakeUp();
                    } else {
                        Logger.warn(TAG, "-handlerQueue- findPacketData not found. ");
                    }
                } else {
                    if (data.getBasePacket() != null) {
                        // Packet type 1 marks a command that waits for a device reply.
                        if (data.getBasePacket().getType() == 1) {
                            if (haveResponseList.size() < 30) {
                                haveResponseList.add(data);
                            } else {
                                Logger.info(TAG, "-handlerQueue- haveResponseDataList is busy. ");
                                callback.reportError(new BaseError(3, 12290, "System is busy"));
                            }
                        } else {
                            if (noResponseList.size() < 60) {
                                noResponseList.add(data);
                            } else {
                                Logger.info(TAG, "-handlerQueue- noResponseDataList is busy. ");
                                callback.reportError(new BaseError(3, 12290, "System is busy"));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Commands that need no reply always go first: the reply-expecting list is consulted only
         * when noResponseList is empty. Within a list the earliest unsent entry wins, so several
         * reply-expecting commands can be in flight at once.
         */
        private DataInfo findNextPacket() {
            DataInfo pre = null;
            if (noResponseList.size() > 0) {
                for (int i = 0; i < noResponseList.size(); i++) {
                    DataInfo packetData = noResponseList.get(i);
                    if (!packetData.isSend()) {
                        pre = packetData;
                        break;
                    }
                }
            } else {
                if (haveResponseList.size() > 0) {
                    for (int i = 0; i < haveResponseList.size(); i++) {
                        DataInfo packetData = haveResponseList.get(i);
                        if (!packetData.isSend()) {
                            pre = packetData;
                            break;
                        }
                    }

                }
            }
            return pre;
        }


        /**
         * Removes the command from whichever list its packet type put it in, then fails it with
         * 12290 and its opcode.
         */
        private void handleSendFailed(DataInfo packetData) {
            BasePacket basePacket = packetData.getBasePacket();
            if (basePacket == null) return;
            if (basePacket.getType() == 1) {
                haveResponseList.remove(packetData);
            } else {
                noResponseList.remove(packetData);
            }
            BaseError errorObj = new BaseError(3, 12290, "send data failed.");
            errorObj.setOpCode(basePacket.getOpCode());
            notifyError(packetData, errorObj);
        }

        /**
         * Rejects frames longer than the MTU plus 8 bytes; with an MTU of 520, a 528-byte frame is
         * written and a 529-byte one fails. A write is tried up to 3 times, 10 ms apart, and
         * blocks this thread meanwhile.
         */
        private void sendPacket(DataInfo packet) {
            byte[] data = PacketConverter.packSendData(packet.getBasePacket());

            if (data != null) {
                Logger.info(TAG, "send data : [" + ByteUtil.bytesToHexString(data, data.length) + "]");
                if (data.length > (8 + PacketConverter.getCommunicationMtu())) {

                    Logger.warn(TAG, "send data over communication mtu [" + PacketConverter.getCommunicationMtu() + "] limit.");
                    handleSendFailed(packet);
                    return;
                }
                boolean ret = false;
                for (int i = 0; i < 3; i++) {
                    if (callback != null) {
                        ret = callback.sendData(callback.getDevice(), data);
                    }
                    if (ret)
                        break;
                    else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Logger.info(TAG, "send ret : " + ret);
                if (!ret) {
                    handleSendFailed(packet);
                } else {
                    // A reply-expecting command stays listed, stamped with its send time for the
                    // timeout check. Any other command counts as done once written, and is
                    // reported and removed at once.
                    if (packet.getBasePacket().getType() == 1) {
                        packet.setSend(true);
                        packet.setSendTime(Calendar.getInstance().getTimeInMillis());
                    } else {
                        CommandBase baseMsg = PacketConverter.convertToCommand(packet.getBasePacket());
                        notifyPacketResult(packet, baseMsg);
                        noResponseList.remove(packet);
                    }
                }
            } else {
                Logger.info(TAG, "send data :: pack data error.");
                handleSendFailed(packet);
            }
        }

        /**
         * Starts a new timer only when none is running, so repeated calls from processNext leave
         * the current one alone.
         */
        private void startTimer(int timeout) {
            if (timer == null || !timer.running) {
                timer = new TimerThread(timeout, new TimerCallback() {
                    @Override
                    public void onStart(long threadId) {

                    }

                    @Override
                    public void onEnd(long threadId) {
                        // Clears the field only if it still points to this timer, so an old timer
                        // that ends late cannot drop a newer one.
                        if (timer != null && timer.getId() == threadId) {
                            timer = null;
                        }
                    }
                });
                timer.start();
            }
        }

        /**
         * Only clears the flag. The timer exits after its current sleep, up to 500 ms later; a
         * startTimer call before then starts a new one.
         */
        private void stopTimer() {
            if (timer != null && timer.running) {
                Logger.info(TAG, "-stopTimer- >>> ");
                timer.stopTimer();
            }
        }

        /**
         * notify needs the queue monitor, which DataThread releases only inside queue.wait, so a
         * caller on another thread blocks until the loop is actually waiting.
         */
        private void wakeUp() {
            if (waiting) {
                synchronized (queue) {
                    Logger.debug(TAG, "wakeUpThread....");
                    queue.notify();
                }
            }
        }


        /**
         * The wake lets a waiting loop see the cleared flag; a busy loop sees it at its next
         * check.
         */
        public void stopThread() {
            Logger.verbose(TAG, "-stopThread-");
            running = false;
            wakeUp();
        }


        /**
         * The whole loop runs under the queue monitor. An empty queue triggers one processNext,
         * for timeouts and pending sends, before the thread waits; otherwise one queued item is
         * taken and processed per turn.
         */
        @Override
        public void run() {
            synchronized (queue) {
                while (running) {
                    if (queue.isEmpty()) {
                        waiting = true;
                        processNext();
                        Logger.debug(TAG, "DataHandlerThread is waiting...");
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        waiting = false;
                        DataInfo data = queue.poll();
                        handleQueued(data);
                        processNext();
                    }
                }
            }
            Logger.warn(TAG, "-DataHandlerThread- exit...");
            // Pending commands are discarded without any ResponseListener call. Clearing
            // dataThread also ends TimerThread at its next wake and lets startThreads create a new
            // DataThread.
            noResponseList.clear();
            haveResponseList.clear();
            queue.clear();
            running = false;
            stopTimer();
            dataThread = null;
        }


        public void addRecvData(DataInfo data) {
            boolean ret = offerPacket(data);
            Logger.debug(TAG, "-tryToAddRecvData-  ret : " + ret + ",isWaiting = " + waiting);
        }

        @Override
        public synchronized void start() {
            // Set before the thread starts, so run does not find it false and exit at once.
            running = true;
            super.start();
            Logger.info(TAG, "DataHandlerThread start....");
        }

        public void addSendData(DataInfo data) {
            boolean ret = offerPacket(data);
            Logger.debug(TAG, "-tryToAddSendData-  ret : " + ret + ",isWaiting = " + waiting);
        }
    }

    /**
     * Tells the timer's owner when a TimerThread starts and ends, identified by its thread id.
     */
    public interface TimerCallback {
        void onStart(long threadId);

        void onEnd(long threadId);
    }


    /**
     * Wakes the current DataThread every interval milliseconds until it is stopped or until no
     * DataThread is left.
     */
    private class TimerThread extends Thread {

        private long interval;
        private TimerCallback listener;
        private volatile boolean running;

        TimerThread(long time, TimerCallback cb) {
            super("TimerThread");
            interval = time;
            listener = cb;
        }

        synchronized void stopTimer() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Read once into a local because DataThread clears the field when it exits; null
                // ends the timer.
                DataThread current = dataThread;
                if (current == null) {
                    break;
                }
                current.wakeUp();
            }
            // Also set when the loop is left through the break, so startTimer sees this timer as
            // finished.
            running = false;
            Logger.verbose(TAG, "TimerThread is end....name : " + this.getName());
            if (listener != null) {
                listener.onEnd(getId());
            }
        }


        @Override
        public synchronized void start() {
            // Marked running before the thread starts, so both startTimer's check and the run loop
            // see it as live at once.
            running = true;
            super.start();
            Logger.verbose(TAG, "TimerThread is start....name : " + this.getName());
            if (listener != null) {
                listener.onStart(getId());
            }
        }
    }


    /**
     * Relays posted items onto DataThread's queue from its own background looper, so callers of
     * addSendPacket and addRecvPacket never block on the queue monitor.
     */
    public class WorkThread extends HandlerThread implements Handler.Callback {
        private Handler handler;

        public WorkThread(String name) {
            super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        public void addRecvData(DataInfo obj) {
            // A message may be posted before onLooperPrepared runs; HandlerThread.getLooper waits
            // until the looper exists, so the handler can be built here.
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = obj;
            handler.sendMessage(message);
        }

        public void addSendData(DataInfo obj) {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = obj;
            handler.sendMessage(message);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                // what 1 is an outgoing command and 2 is received data; a null send item is
                // dropped by offerPacket.
                switch (msg.what) {
                    case 1: {
                        DataInfo sendData = (DataInfo) msg.obj;
                        if (dataThread != null) {
                            dataThread.addSendData(sendData);
                        }
                        break;
                    }
                    case 2: {
                        DataInfo recvData = (DataInfo) msg.obj;
                        if (dataThread != null && recvData != null) {
                            dataThread.addRecvData(recvData);
                        }
                        break;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(getLooper(), this);
        }
    }
}
