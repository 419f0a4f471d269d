/*
 * Translates between the equaliser mode and function numbers used on the wire and the app's local
 * numbering, and turns a local equaliser mode into a display string. Every method is a stateless
 * static lookup. The two equaliser methods are inverses for 2 to 6 and 255. The two function
 * methods pass 1 to 13 through unchanged and differ only in the value they give for anything else.
 */
package com.oblator.smartTws.utils;

import android.content.Context;

import com.oblator.smartTws.R;

public class HyProtocolUtils {

    /**
     * 协议音效模式转化成本地模式
     *
     * @param eqType
     * @return 255自定义，未知模式返回1
     */
    public static int getLocalEqTypeByHyProtocol(int eqType) {
        // Any code outside 0x02–0x06 and 0x81 falls to 1, so 0x01, 0x00 or 0x07 all become local
        // mode 1, while 0x81 (129) becomes 255.
        int type;
        switch (eqType) {
            case 0x02:
                type = 2;
                break;
            case 0x03:
                type = 3;
                break;
            case 0x04:
                type = 4;
                break;
            case 0x05:
                type = 5;
                break;
            case 0x06:
                type = 6;
                break;
            case 0x81:
                type = 255;
                break;

            default:
                type = 1;
                break;
        }
        return type;
    }

    /**
     * 本地模式转化成协议音效模式（自定义255对应0x81，其余编号相同）
     *
     * @param eqType
     * @return 协议音效模式
     */
    public static int getHyProtocolEqTypeByLocalType(int eqType) {
        // Only 255 is renumbered; an input such as 7 comes back as 7, even though
        // getLocalEqTypeByHyProtocol would turn 7 into 1.
        return eqType == 255 ? 0x81 : eqType;
    }

    /**
     * 将协议功能码映射为本地功能编号
     *
     * @param cmd
     * @return 0 无效
     */
    public static int getLocalFuncIdByHyProtocol(int cmd) {
        // Codes 1 to 13 keep their number; anything else, including 0 and negatives, yields 0.
        int local = 0;
        switch (cmd) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                local = cmd;
                break;

            default:
                local = 0;
                break;
        }
        return local;
    }

    /**
     * 将本地功能编号映射为协议功能码，未知编号返回0xaf
     *
     * @param local
     */
    public static int getHyProtocolFuncIdByLocal(int local) {
        // Starts at 0xaf so that any local number outside 1 to 13, such as 0, is sent as 0xaf.
        int cmd = 0xaf;
        switch (local) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                cmd = local;
                break;
        }
        return cmd;
    }

    public static String getEqTypeNameByLocalType(Context context, int eqType) {
        // The default string is preloaded so that local mode 1 and any unlisted value, such as 7,
        // both give the default name.
        String name = context.getResources().getString(R.string.mode_default);
        switch (eqType) {
            case 1:
                name = context.getResources().getString(R.string.mode_default);
                break;
            case 5:
                name = context.getResources().getString(R.string.mode_soft);
                break;
            case 2:
                name = context.getResources().getString(R.string.mode_popular);
                break;
            case 4:
                name = context.getResources().getString(R.string.mode_rock);
                break;
            case 3:
                name = context.getResources().getString(R.string.mode_heavy_bass);
                break;
            case 6:
                name = context.getResources().getString(R.string.mode_classical);
                break;
            case 255:
                name = context.getResources().getString(R.string.mode_custom);
                break;
            default:
                break;
        }
        return name;
    }
}
