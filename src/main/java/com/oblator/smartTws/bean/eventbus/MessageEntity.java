package com.oblator.smartTws.bean.eventbus;

/**
 * Every obtainMessage call returns the same instance, so fields set by one sender overwrite what
 * an earlier one set.
 */
public class MessageEntity {
    public static final int ACTION_OTA_STATE = 1;//ota升级状态
    public static int ACTION_UNBIND_DEVICE = 2;//解绑耳机
    public static final int ACTION_INTO_PRODUCT = 3;//复制生产与测试信息
    /**
     * Unlike the other action codes it has no initializer, so it stays 0 unless assigned. The
     * two codes that screens switch on are final.
     */
    public static int ACTION_GAME_MODE;//游戏模式
    public int mWhat;//自己的状态

    public Object mMsg;//消息

    public String mac;//对耳机的标识

    private MessageEntity() {

    }

    /**
     * The holder class creates the instance lazily and thread-safely on first obtainMessage, but
     * field writes are not synchronized.
     */
    private static class Holder {
        private static final MessageEntity INSTANCE = new MessageEntity();
    }

    public static MessageEntity obtainMessage() {
        return MessageEntity.Holder.INSTANCE;
    }

    @Override
    public String toString() {
        return "MessageEntity{" +
                "mWhat=" + mWhat +
                ", mMsg=" + mMsg +
                ", mac=" + mac +
                '}';
    }
}
