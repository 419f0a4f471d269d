/*
 * Mutable holder describing one image: its kind, enabled flag, header, version data, length, flags
 * and raw bytes; toString prints only the kind and imageVersion.
 */
package app.drabevex;

public class ImageInfo {
    public boolean enabled;
    public ImageKind kind = ImageKind.UNKNOW;
    public byte[] checksum;
    public String imageVersion;
    public ImageHeader header;
    public int length;
    public short flags;
    public int customerVersion;

    public byte[] rawBytes;
    public String label;


    @Override
    public String toString() {
        String text = "name=" + kind + ",image_version=" + imageVersion;
        return text;
    }
}
