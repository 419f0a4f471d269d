/*
 * Image kinds. UNKNOW is the default before a kind is assigned, and FF marks placeholder table
 * slots.
 */
package app.drabevex;

public enum ImageKind {
    MCU_CODE, DSP_CODE, AUDIO_DATA, DHA_CODE, MP_DATA, CUST_DEFAULT, DSP_PARAM, DSP1_DYNAMIC_CODE, Customer0, Customer1, Customer2, Customer3, NVDS, OTA_Tmp, UNKNOW, FF
}
