/*
 * Checked exception type with no members beyond those inherited from Exception.
 */
package app.bytes;

public class ByteException  extends Exception {
}
