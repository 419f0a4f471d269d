/*
 * Single-method callback that passes a confirmed code string to whoever implements it.
 */
package com.oblator.smartTws.view.pop;

public interface DestroyAccountListener {


    void onConfirm(String code);

}
