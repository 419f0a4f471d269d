package dolphin.tools.util;

public class StringUtil {

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String s) {
        // trim strips only characters up to U+0020, so a no-break space counts as content.
        return s == null || s.trim().isEmpty();
    }
}
