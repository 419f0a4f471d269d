package com.oblator.smartTws.bean.eventbus;

/**
 * Marker event with no fields.
 */
public class NetWorkErr {
    //Event 网络Api返回值不为0
}
