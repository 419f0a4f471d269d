package firmware.image;

import java.util.Iterator;
import java.util.List;

/**
 * Matches byte patterns at fixed offsets against candidate buffers and keeps the first buffer that
 * fits.
 */
public class PatternMatcher {
  /**
   * Parallel to pattern: pattern[i] is the byte expected at data[offsets[i]].
   */
  public int[] offsets;
  public byte[] pattern;
  public long createdAt;
  /**
   * Once set to TRUE, match never resets it.
   */
  public Boolean matched;
  public byte[] matchedData;

  public PatternMatcher() {
    this.createdAt = System.currentTimeMillis();
    this.matched = Boolean.FALSE;
    this.offsets = new int[0];
    this.pattern = new byte[0];
    this.matchedData = new byte[0];
  }

  /**
   * Example: offsets {0,4} and pattern {0x7E,0x01} match a 5-byte array with data[0]==0x7E and
   * data[4]==0x01, but skip a 4-byte array.
   */
  public boolean match(List source) {
    if (this.offsets == null) return false;
    if (this.pattern == null) return false;
    if (this.offsets.length == 0) return false;
    if (this.pattern.length == 0) return false;
    if (this.offsets.length != this.pattern.length) return false;
    int maxOff = 0;
    for (int offet: this.offsets) {
      if (offet > maxOff) {
        maxOff = offet;
      }
    }

    byte[] data = new byte[0];
    for (Iterator itor = source.iterator(); itor.hasNext(); ) {
      data = (byte[]) itor.next();
      // The length must exceed the largest offset so every data[off] is in range; null and short
      // entries are skipped.
      if (data != null && data.length > maxOff) {
        boolean matched = true;
        for (int i = 0; i < this.offsets.length; i++) {
          int off = this.offsets[i];
          byte bt = this.pattern[i];
          if (data[off] != bt) {
            matched = false;
          }
        }
        if (matched) {
          this.matchedData = data;
          this.matched = Boolean.TRUE;
          break;
        }
      }
    }
    return this.matched;
  }

  public boolean waitForValidResult(int timeout) {
    // checked under the monitor that the matching side notifies on, so a match between the check
    // and the wait is not missed
    synchronized (this) {
      if (!this.matched) {
        try {
          // A timeout of 0 waits until notified, with no time limit.
          this.wait((long) timeout);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    if (!this.matched) return false;
    // Reading index 12 needs at least 13 bytes.
    if (matchedData.length < 13) return false;
    return (this.matchedData[12] == 0 || this.matchedData[12] == 1);
  }
}
