package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 4 (speech start); only its raw bytes are kept.
 */
public class LinkInfoResponse extends PacketPayload {
}
