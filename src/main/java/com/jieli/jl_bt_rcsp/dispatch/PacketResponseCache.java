/*
 * Keeps parsed responses of type 2 or 3 in memory, keyed by opcode and sequence number, for lookup
 * with getResponse. PacketDispatcher removes a command's entry when its reply is handled or it
 * times out, and its release empties the cache and drops the singleton.
 */
package com.jieli.jl_bt_rcsp.dispatch;

import android.annotation.SuppressLint;

import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

import java.util.HashMap;

/**
 * @ClassName: PacketResponseCache
 * @Description: 命令的响应包临时缓存
 */
public class PacketResponseCache {

    private final HashMap<String, CommandBase> responses;
    private static PacketResponseCache instance;

    @SuppressLint("UseSparseArrays")
    private PacketResponseCache() {
        responses = new HashMap<>();
    }

    public static PacketResponseCache getInstance() {
        if (instance == null) {
            synchronized (PacketResponseCache.class) {
                if (instance == null) {
                    instance = new PacketResponseCache();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the sequence number only when it is non-negative: opcode 7 with sn 3 gives "7-3",
     * and with sn -1 gives "7", so every negative sn shares one key.
     */
    public static String buildKey(int opCode, int opCodeSn) {
        String key = String.valueOf(opCode);

        if (opCodeSn >= 0) {
            key += "-" + opCodeSn;
        }
        return key;
    }

    public CommandBase getResponse(int opCode, int opCodeSn) {
        return responses.get(buildKey(opCode, opCodeSn));
    }

    public void addResponse(CommandBase commandBase) {
        // Null and other types are ignored; a later response with the same key replaces the
        // earlier one.
        if (commandBase == null || (commandBase.getType() != 2 && commandBase.getType() != 3))
            return;
        String key = buildKey(commandBase.getOpCode(), commandBase.getOpCodeSn());
        responses.put(key, commandBase);
    }

    /**
     * 清除
     */
    public void clear() {
        responses.clear();
        // Dropping the singleton makes the next getInstance create a new, empty cache.
        instance = null;
    }

    /**
     * 通过key清除包命令
     *
     * @param opCode 业务命令
     * @param opCodeSn 序列
     */
    public void removeResponseByKey(int opCode, int opCodeSn) {
        responses.remove(buildKey(opCode, opCodeSn));
    }


    public void removeResponse(BasePacket packet) {
        if (packet == null) return;
        removeResponseByKey(packet.getOpCode(), packet.getOpCodeSn());
    }
}
