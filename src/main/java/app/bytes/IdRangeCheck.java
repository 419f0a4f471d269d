/*
 * Tests whether an id lies within one fixed range, with both bounds inclusive.
 */
package app.bytes;

/**
 * 判断id范围
 */
public class IdRangeCheck {
    public static boolean inRange(int id) {

        if ( (41484288 <= id && id <=41523609) ){
            return true;
        }else {
            return false;
        }
    }

}
