/*
 * Enumerates five core sides: left and right for Standalone and GRS, plus Unknow.
 */
package app.imagetype;

public enum CoreSide {
    Standalone_L,
    Standalone_R,
    GRS_L,
    GRS_R,
    Unknow
}
