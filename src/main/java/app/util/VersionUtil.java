package app.util;

public class VersionUtil {

    /**
     * Compares dot-separated numeric parts left to right, e.g. "1.2.3" against "1.10" is newer
     * because 10 > 2. Equal strings and any non-numeric part give false; when the shared parts are
     * equal the one with more parts is newer.
     */
    public static boolean isNewerVersion(String curVersion, String newVersion) {
        if (curVersion.equals(newVersion)) {
            return false;
        }
        String[] curVersions = curVersion.split("\\.");
        String[] newVersions = newVersion.split("\\.");
        int minLen = curVersions.length < newVersions.length ? curVersions.length : newVersions.length;
        for (int i = 0; i < minLen; ++i) {
            try {
                if (Integer.parseInt(newVersions[i]) > Integer.parseInt(curVersions[i])) {
                    return true;
                } else if (Integer.parseInt(newVersions[i]) < Integer.parseInt(curVersions[i])) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return newVersions.length > curVersions.length;
    }
}
