package com.jieli.jl_bt_ota.parse;

import com.jieli.jl_bt_ota.protocol.base.BaseCommand;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The commands sent and waiting for a reply, by opcode and opcodeSn, so that a reply can be
 * decoded into the command it answers.
 */
public class CommandRegistry {
    /**
     * One registry for the process, shared by every manager.
     */
    private static final CommandRegistry instance = new CommandRegistry();
    private final Map<Integer, BaseCommand> pending = new ConcurrentHashMap<>();

    public static CommandRegistry getInstance() {
        return instance;
    }

    /**
     * Only the low 8 bits of each part count, so opcodes 0x1E5 and 0xE5 share a key.
     */
    private static int key(int opCode, int opCodeSn) {
        return (opCode & 0xFF) << 8 | (opCodeSn & 0xFF);
    }

    public void register(BaseCommand command) {
        // A command with the same opcode and sn replaces the one already registered.
        pending.put(key(command.getOpCode(), command.getOpCodeSn()), command);
    }

    public BaseCommand find(int opCode, int opCodeSn) {
        return pending.get(key(opCode, opCodeSn));
    }

    public BaseCommand remove(int opCode, int opCodeSn) {
        return pending.remove(key(opCode, opCodeSn));
    }
}
