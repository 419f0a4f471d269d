/*
 * Has one private flag with no setter or constructor to change it, so it stays false.
 */
package com.oblator.smartTws.bean.eventbus;

public class AlertChange {
    private boolean isChange;
}
