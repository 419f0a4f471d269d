package com.oblator.smartTws.ota.bes.bessdk.service.base;

/**
 * What a BES update service reports: its steps (with the step codes of BesOtaCMD, 666 linked, 444
 * link failed), the end of the update, and its errors.
 */
public interface BesServiceListener {
    void onStateChangedMessage(int code, String msg);

    void onSuccessMessage(int code);

    void onErrorMessage(int code);

    void onTotaConnectState(boolean state);
}
