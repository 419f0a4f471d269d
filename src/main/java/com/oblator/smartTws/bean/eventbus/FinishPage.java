/*
 * Empty class; an instance carries no data, only its type.
 */
package com.oblator.smartTws.bean.eventbus;

public class FinishPage {
}
