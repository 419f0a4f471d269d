package com.jieli.jl_bt_rcsp.data.model.event;

/**
 * The device's volume changed (public function, attribute 1).
 */
public class NoticeEvent {
    private final int volume;

    public NoticeEvent(int volume) {
        // From toNoticeEvent the volume is one unsigned byte, 0 to 255.
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "NoticeEvent{volume=" + volume + '}';
    }
}
