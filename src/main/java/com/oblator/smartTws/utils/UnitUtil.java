/*
 * Converts and formats lengths and weights using fixed factors: 0.621 miles per km, 3.281 feet per
 * metre, 0.3937 inches per cm and 0.4535924 kg per pound. The two static flags, set by setUnit
 * from device unit codes, decide whether the format methods and getKilogram give metric or
 * imperial output. The flags are global and shared by every caller, so setUnit must run before
 * imperial output can appear. String results come from DecimalFormat patterns, which give a fixed
 * number of decimals in the default locale's format.
 */
package com.oblator.smartTws.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UnitUtil {


    //1 km = 0.621mile
    public static String KmToMi(double km) {
        // For example, 10 km becomes 6.21 and is returned as "6.21".
        return new DecimalFormat("0.00").format(km * 0.621);
    }

    //1 mile = 1 / 0.621 km
    public static String MiToKm(double mi) {
        return new DecimalFormat("0.00").format(mi / 0.621);
    }


    /**
     * Unrounded float counterpart of MiToKm: 1 mile gives about 1.61.
     */
    public static float Mi2Km(float mi) {
        return (float) (mi / 0.621);
    }


    public static boolean unit_length_Metric = true; //default: KM
    public static boolean unit_weight_Metric = true; //default: KG

    /**
     * Only 0x01 selects metric, and any other code selects imperial. For example, setUnit(0, 1)
     * gives miles and feet together with metric weight.
     */
    public static void setUnit(int unitlen, int unitweigth) {
        unit_length_Metric = unitlen == BAND_UNITS_METRIC;
        unit_weight_Metric = unitweigth == BAND_UNITS_CELSIUS;
    }

    /**
     * The input is in metres. 2500 gives "2.50" when metric, or 2.5 × 0.621 = 1.5525, shown as
     * about "1.55", when imperial.
     */
    public static String formatmiAndMDistanceToString(float dis) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (unit_length_Metric) {
            return decimalFormat.format(dis / 1000f);
        } else {
            return decimalFormat.format(dis / 1000f * 0.621);
        }
    }

    /**
     * Metres in, metres or feet out: 10 gives "10.00" or "32.81".
     */
    public static String formatFtAndMDistanceToString(float dis) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (unit_length_Metric) {
            return decimalFormat.format(dis);
        } else {
            return decimalFormat.format(dis * 3.281);
        }
    }

    public static String formatFtAndMDistanceToStringOneDecimal(float dis) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (unit_length_Metric) {
            return decimalFormat.format(dis);
        } else {
            return decimalFormat.format(dis * 3.281);
        }
    }

    public static String formatFtAndMDistanceToStringTwoDecimal(float dis) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (unit_length_Metric) {
            return decimalFormat.format(dis);
        } else {
            return decimalFormat.format(dis * 3.281);
        }
    }

    /**
     * 10 inches gives 10 / 0.3937 ≈ 25.4, which rounds to 25. cmToInch rounds the same way in the
     * other direction.
     */
    public static int inchToCm(int inches) {
        return (int) Math.round(inches / 0.3937D);
    }

    public static int cmToInch( int cm) {
        return (int) Math.round(cm * 0.3937D);
    }

    /**
     * Returns its argument unchanged.
     */
    public static int getMeter(int inches) {
        return inches;
    }

    /**
     * Rounds half-up to one decimal, so 65.25 becomes 65.3. NaN or infinity makes the BigDecimal
     * constructor throw, and the input is then returned as is.
     */
    public static float formatWeight(float weight){
        float w = weight;
        try {
        BigDecimal b = new BigDecimal(weight);
         w = b.setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        } catch (Exception e) {

        }

        return w;
    }


    /**
     * Device unit codes compared in setUnit: 0x01 means metric length or Celsius, and 0x00 means
     * the other unit.
     */
    public static final int BAND_UNITS_INCH = 0x00;//设置带的单位，默认是公寸已经厘米
    public static final int BAND_UNITS_METRIC = 0x01;
    public static final int BAND_UNITS_FAHRENHEIT = 0x00;//华氏度和摄氏度的
    public static final int BAND_UNITS_CELSIUS = 0x01;

    public static int mToFoot(int m) {
        return (int) Math.round(m * 3.2808D);

    }

    // 1lb = 0.4535924kg
    public static float poundToKg(float poud) {
        // 10 lb gives 4.535924, which rounds half-up to 4.5.
        float pond = poud * 0.4535924F;
        return new BigDecimal(pond).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

    }

    public static float kgToPound(float kg) {
        float pound = kg / 0.4535924F;
        return new BigDecimal(pound).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

    }

    // 1kg = 2.205磅
    public static float getKilogram(float kgValue) {
        // Metric mode returns the input unchanged. Otherwise the value is multiplied by 2.205 and
        // rounded to a whole number, so 70 gives 154.35 and then 154.
        float kg = kgValue;
        if (unit_weight_Metric) {
            kg = kgValue;
        } else {
            kg = Math.round(2.205D * kgValue);

        }
        return kg;
    }


    // 1lb = 0.4535924kg
    public static float kgToLBForFatScale(float h) {
        // Zero returns 0 early. Otherwise h × 1155845 / 16 / 65536 is rounded to one decimal and
        // then doubled. For h = 10: 11558450 / 16 = 722403.125, divided by 65536 ≈ 11.023, rounded
        // to 11.0, doubled to 22.0. Because rounding happens before doubling, results move in
        // steps of 0.2.
        float result = 0.00f;
        if (0 == h) {
            return result;
        }

        BigDecimal multiplier = new BigDecimal("1155845");
        BigDecimal divisor = new BigDecimal("16");
        BigDecimal divisor2 = new BigDecimal("65536");
        BigDecimal h1 = new BigDecimal(String.valueOf(h));
        BigDecimal constant = new BigDecimal("2");
        return new BigDecimal(String.valueOf(h1.multiply(multiplier).doubleValue())).divide(divisor, 5, BigDecimal.ROUND_HALF_EVEN).divide(divisor2, 1, BigDecimal.ROUND_HALF_UP).multiply(constant).floatValue();
    }

}
