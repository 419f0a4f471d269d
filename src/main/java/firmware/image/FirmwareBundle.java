/*
 * Splits a firmware file into typed images and checks them against a part number and a version
 * family. load either treats a full flash dump as an optional short header followed by a file
 * system table whose entries locate each image, or treats the whole input as one image. Each piece
 * goes through parseImage, which picks a header format from its leading bytes and fills an
 * ImageInfo. Parsed images build up in images, while partNo and ecoCode come from the dump header.
 * The verify methods and getImages read that state afterwards, so load must run first.
 */
package firmware.image;

import app.drabevex.CustomerDataReader;
import app.drabevex.FileHeader;
import app.drabevex.FileSystemTable;
import app.drabevex.ImageHeader;
import app.drabevex.ImageInfo;
import app.drabevex.ImageKind;
import app.drabevex.TableEntry;
import app.imagetype.ImageKindResolver;
import app.bytes.ByteArrays;
import app.bytes.ByteConverter;
import app.bytes.StreamReader;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirmwareBundle {
  /**
   * Raw list of ImageInfo in the order load added them; several entries may share a kind, and
   * getImage returns the first of them.
   */
  private List images = new ArrayList();
  /**
   * partNo and ecoCode stay -1 unless a dump header of at least two bytes was read; partNo > 0 is
   * what turns on the part check in the verify methods.
   */
  private short partNo = (short) -1;
  private short ecoCode = (short) -1;

  public void load(byte[] bytes) throws Exception {
    int initLen = bytes.length;
    // Full flash dumps (1 MB or 2 MB, optionally prefixed by a header) are split via their file system table
    if (initLen == 1048608
        || initLen == 1048592
        || bytes.length == 1048576
        || bytes.length == 2097152
        || bytes.length == 2097184) {
      InputStream in;
      // The header length is whatever exceeds the 1 MB or 2 MB body: 1048608 gives 32, 1048592
      // gives 16, 2097184 gives 32, and the exact sizes give 0.
      int headerLen = bytes.length - 1048576;
      if (bytes.length >= 2097152) {
        headerLen = bytes.length - 2097152;
      }
      in = new ByteArrayInputStream(bytes);
      String header = null;
      FileSystemTable fileSystemTable = null;
      if (headerLen > 0) {
        byte[] h = new byte[headerLen];

        int readByte = in.read(h);
        if (headerLen != readByte) {
          throw new Exception("read_bytes_fail");
        }
        header = ByteArrays.toDashedHex(h, 0);
        System.out.println("header=" + header);
        // Each header byte is copied into a two-byte buffer with a zero second byte and read back
        // as a short, so partNo comes from h[0] and ecoCode from h[1].
        if (headerLen >= 2) {
          byte[] n = new byte[2];
          n[0] = h[0];
          n[1] = 0;
          this.partNo = ByteConverter.readShort(n, 0);
          n[0] = h[1];
          this.ecoCode = ByteConverter.readShort(n, 0);
        }
        System.out.println("PA=" + partNo);
        System.out.println("ECO=" + ecoCode);
      }
      int readByte;
      // The mark sits just after the header, before the four flag bytes, so each later reset makes
      // table offsets count from the start of the dump body; ByteArrayInputStream ignores the read
      // limit, so mark(0) still holds.
      in.mark(0);

      byte[] fst_flag = new byte[4];
      readByte = in.read(fst_flag);
      if (4 != readByte) {
        throw new Exception("read_bytes_fail");
      }
      // Read tables until the stream runs out; the last complete one is used
      while (true) {
        // A short read, or a table that the FileSystemTable constructor rejects, ends the loop;
        // the failure is rethrown only when no table was ever built.
        try {
          int fstLen = 140;
          byte[] fst = new byte[fstLen];
          readByte = in.read(fst);
          if (fstLen != readByte) {
            throw new Exception("read_bytes_fail");
          }
          fileSystemTable = new FileSystemTable(fst);
        } catch (Exception ex) {
          if (fileSystemTable == null) {
            throw ex;
          }
          break;
        }
      }

      System.out.println("fst=" + fileSystemTable);
      TableEntry[] fstes = fileSystemTable.getEntries();

      for (TableEntry fs : fstes) {
        // An offset or length of -1 marks an unused slot.
        if (fs.length == -1 || fs.offset == -1) {
          continue;
        }
        ImageKind kind = fs.kind;
        // OTA_Tmp and NVDS regions are skipped and never parsed.
        if (kind == ImageKind.OTA_Tmp || kind == ImageKind.NVDS) {
          continue;
        }
        // The sum is taken as a long so a large offset plus length cannot wrap past int and slip
        // under the body size; for example, offset 0xFF000 with length 0x2000 ends past a 1 MB
        // body of 0x100000 and fails.
        if (fs.offset < 0
            || fs.length < 0
            || (long) fs.offset + fs.length > bytes.length - headerLen) {
          throw new Exception("read_bytes_fail");
        }
        in.reset();
        in.skip(fs.offset);
        byte[] f = new byte[fs.length];

        int readByte2 = in.read(f);
        if (fs.length != readByte2) {
          throw new Exception("read_bytes_fail");
        }
        System.out.println("name=" + fs.kind);
        // A null result means no known header tag was found, and that region is dropped without an
        // error.
        ImageInfo info = parseImage(f);
        if (info != null) {
          images.add(info);
        }
      }

    } else {
      // Any other size is taken as a single image.
      ImageInfo info = parseImage(bytes);
      if (info != null) {
        images.add(info);
      }
    }
  }

  public FirmwareBundle() {}

  /**
   * Loads at once; the no-argument form leaves the bundle empty until load is called, and each
   * load call appends to images.
   */
  public FirmwareBundle(byte[] init) throws Exception {
    load(init);
  }

  /**
   * Maps the ECO code to the expected image version prefix; unknown codes are not checked.
   */
  public static void validateVersion(int eco, List encodedImages)
      throws Exception {
    String versionCode;
    if (eco == 40309009) {
      versionCode = "1.2";
    } else if (eco == 40309282) {
      versionCode = "1.3";
    } else {
      // Codes in the inclusive range 41484288 to 41523609 all select the 2. family; codes outside
      // it that match neither exact value return without any check.
      if (eco < 41484288 || eco > 41523609) {
        return;
      }
      versionCode = "2.";
    }
    checkImageVersions(versionCode, encodedImages);
  }

  /**
   * Fills an image whose header may be followed by a second header; when a second header is
   * present its fields describe the image, otherwise the first header's are used.
   */
  private void fillPatchImage(ImageInfo image, StreamReader reader, byte[] bytes)
      throws Exception {
    ImageHeader hdr = ImageHeader.parse(reader, true);
    ImageHeader dshdr = hdr;
    if (!hdr.getUuidString().equals("patch")) {
      // Second header offset is header size plus image offset plus image length, padded on image
      // length to 16; e.g. size 64, offset 0, length 100 gives 164, and 100 % 16 = 4 adds 12 to
      // reach 176.
      int patchLen = hdr.size + hdr.imageOffset;
      int imageLen = hdr.imageLength;
      int offset = patchLen + imageLen;
      // the following header starts on a 16-byte boundary
      patchLen = imageLen % 16;
      if (patchLen > 0) {
        patchLen = 16 - patchLen;
        offset += patchLen;
      }
      // Resetting before skipping makes the offset absolute; atEnd guards files that carry only
      // the first header.
      reader.stream.reset();
      reader.stream.skip(offset);
      if (!reader.atEnd()) {
        dshdr = ImageHeader.parse(reader, true);
      }
    }
    image.imageVersion = dshdr.getImageVersion();
    image.kind = ImageKind.MCU_CODE;
    image.rawBytes = ByteConverter.shortToBytes(dshdr.imageSignature);
    image.flags = dshdr.version;
    image.customerVersion = dshdr.customerVersion;
    image.label = dshdr.customerInfo;
    image.enabled = true;
    image.header = dshdr;
    if (image.kind == ImageKind.MCU_CODE) {
      // When no second header was read, dshdr is the first header itself and the patchCrcAndTrim
      // path runs; otherwise extractImage produces the stored bytes.
      if (hdr.equals(dshdr)) {
        image.checksum = ImageCheck.patchCrcAndTrim(bytes, false);
      } else {
        image.checksum = ImageCheck.extractImage(bytes);
      }
    }
  }

  /**
   * Throws on the first image that breaks the family's rules: 1.2 requires MCU_CODE, DSP_CODE and
   * DHA_CODE versions starting with 1.2 and CUST_DEFAULT, DSP_PARAM and AUDIO_DATA without a
   * header; 1.3 requires every version to start with 1.3 and those three kinds to carry a header;
   * 2. requires every version to start with 2. and flags equal to 5.
   */
  public static void checkImageVersions(String versionCode, List images)
      throws Exception {
    if (versionCode.startsWith("1.2")) {
      Iterator records = images.iterator();
      while (records.hasNext()) {
        ImageInfo record = (ImageInfo) records.next();
        if ((record.kind == ImageKind.MCU_CODE
                || record.kind == ImageKind.DSP_CODE
                || record.kind == ImageKind.DHA_CODE)
            && !record.imageVersion.startsWith("1.2")) {

          throw new Exception(
              "image_version_not_match, " + record.kind.toString() + "(" + record.imageVersion + ")");
        }
        if ((record.kind == ImageKind.CUST_DEFAULT
                || record.kind == ImageKind.DSP_PARAM
                || record.kind == ImageKind.AUDIO_DATA)
            && record.header != null) {

          throw new Exception(
              "image_version_not_match, " + record.kind.toString() + "(" + record.imageVersion + ")");
        }
      }
    } else if (versionCode.startsWith("1.3")) {
      Iterator records = images.iterator();
      while (records.hasNext()) {
        ImageInfo record = (ImageInfo) records.next();
        // Unlike the 1.2 branch, this prefix rule applies to every kind.
        if (!record.imageVersion.startsWith("1.3")) {
          throw new Exception(
              "image_version_not_match, " + record.kind.toString() + "(" + record.imageVersion + ")");
        }
        if ((record.kind == ImageKind.CUST_DEFAULT
                || record.kind == ImageKind.DSP_PARAM
                || record.kind == ImageKind.AUDIO_DATA)
            && record.header == null) {
          throw new Exception(
              "image_version_not_match, " + record.kind.toString() + "(" + record.imageVersion + ")");
        }
      }
    } else if (versionCode.startsWith("2.")) {
      Iterator records = images.iterator();
      while (records.hasNext()) {
        ImageInfo record = (ImageInfo) records.next();
        if (!record.imageVersion.startsWith("2.")) {
          throw new Exception(
              "image_version_not_match, " + record.kind.toString() + "(" + record.imageVersion + ")");
        }
        if (record.flags != 5) {
          throw new Exception(
              "formate_version_not_match, " + record.kind.toString() + "(" + record.flags + ")");
        }
      }
    } else {
      throw new Exception("not_support_mcu_version=" + versionCode);
    }
  }

  /**
   * Needs at least 26 bytes, since bytes 24 and 25 are read first as a second tag. Tags are tried
   * in order: the CRC tag in the first four bytes, then the two-byte tag at offset 24, then the
   * plain tag.
   */
  private ImageInfo parseImage(byte[] bytes) throws Exception {

    byte[] bb = new byte[2];
    bb[0] = bytes[24];
    bb[1] = bytes[25];
    InputStream cis = new ByteArrayInputStream(bytes);
    StreamReader reader = new StreamReader(cis);
    int magic = reader.readInt32();
    // Rewinds after peeking the four-byte magic so the chosen parser starts at the first byte.
    reader.stream.reset();
    ImageInfo info = new ImageInfo();
    // checksum starts as the whole input; each matching branch replaces it with trimmed or patched
    // bytes.
    info.checksum = bytes;
    if (ImageKindResolver.isCrcTag(magic)) {
      fillDataImage(info, reader, bytes);
    } else if (ByteArrays.arraysEqual(bb, ImageKindResolver.tagMc)) {
      fillPatchImage(info, reader, bytes);
    } else if (ImageKindResolver.isPlainTag(magic)) {
      ImageHeader hdr = ImageHeader.parse(reader, true);
      info.imageVersion = hdr.getImageVersion();
      byte[] sign = ByteConverter.shortToBytes(hdr.imageSignature);
      info.flags = hdr.version;
      String label = hdr.customerInfo;
      int bv = hdr.customerVersion;
      info.kind = ImageKindResolver.kindOf(hdr.imageSignature);
      info.header = hdr;
      info.checksum = ImageCheck.patchCrcAndTrim(bytes, false);
      if (info.kind != ImageKind.CUST_DEFAULT && info.kind != ImageKind.MP_DATA) {
      }
    } else {
      return null;
    }
    return info;
  }

  /**
   * Handles images with a CRC-tagged FileHeader: after patchBodyCrc runs on the input, only the
   * first headerLength + imageLength bytes are kept, so trailing bytes are dropped.
   */
  private void fillDataImage(ImageInfo image, StreamReader reader, byte[] bytes)
      throws Exception {
    ImageCheck.patchBodyCrc(bytes, false);
    FileHeader hdr = FileHeader.parse(reader);
    image.imageVersion = hdr.getVersionString();
    image.rawBytes = ByteConverter.shortToBytes(hdr.imageSignature);
    image.kind = ImageKindResolver.kindOf(hdr.imageSignature);
    image.flags = hdr.getFormatVersion();
    reader.stream.reset();
    image.checksum = reader.readBytes(hdr.imageLength + hdr.headerLength);

    // Logs how much of the input was kept; 60000 kept of 120000 prints 50%.
    System.out.println(
        "\t*********percent="
            + Math.round(image.checksum.length * 100.0 / bytes.length)
            + "%");
    if (image.kind != ImageKind.CUST_DEFAULT && image.kind != ImageKind.MP_DATA) {
    }
  }

  /**
   * Sums only the images that getImages returns, so kinds outside that list and later duplicates
   * of a kind are not counted.
   */
  public int totalLength() {
    int len = 0;
    Iterator ims = getImages().iterator();
    while (ims.hasNext()) {
      ImageInfo image = (ImageInfo) ims.next();
      len += image.checksum.length;
    }
    return len;
  }

  /**
   * Linear search that returns null when no image of that kind was loaded.
   */
  public ImageInfo getImage(ImageKind kind) {
    Iterator itor = this.images.iterator();
    while (itor.hasNext()) {
      ImageInfo info = (ImageInfo) itor.next();
      if (info.kind == kind) {
        return info;
      }
    }
    return null;
  }

  public void verify(int productId, int eco) {
    List images = getImages();
    this.verifyPartAndVersion(productId, eco, images);
  }

  @SneakyThrows
  public void verifyPartAndVersion(int productId, int eco, List images) {
    // The part check runs only when a header supplied partNo and the caller passes a productId
    // above 1; otherwise only the version is checked.
    if (this.partNo > 0 && productId > 1) {
      if (this.partNo != productId) {
        throw new Exception("Part No not match");
      }
    }
    validateVersion(eco, images);
  }

  /**
   * Same part check as verifyPartAndVersion, but the caller names the version prefix directly
   * instead of an ECO code.
   */
  public void verifyVersion(int productId, String version, List images)
      throws Exception {

    if (this.partNo > 0 && productId > 1) {
      if (this.partNo != productId) {
        throw new Exception("Part No not match");
      }
    }
    checkImageVersions(version, images);
  }

  public List getImages() {
    List images = new ArrayList();
    // Fixed order with the three non-code kinds first, then the three code kinds; kinds absent
    // from the bundle are left out.
    ImageKind[] kinds =
        new ImageKind[] {
          ImageKind.CUST_DEFAULT,
          ImageKind.DSP_PARAM,
          ImageKind.AUDIO_DATA,
          ImageKind.MCU_CODE,
          ImageKind.DSP_CODE,
          ImageKind.DHA_CODE,
        };
    for (ImageKind kind: kinds) {
      ImageInfo image = getImage(kind);
      if (image != null) {
        images.add(image);
      }
    }
    return images;
  }

  public boolean isLeft() throws Exception {
    ImageInfo image = getImage(ImageKind.CUST_DEFAULT);
    if (image == null) {
      throw new Exception("no_cust_data_image");
    }
    // Reads the customer data for 0x0f from the CUST_DEFAULT image; bit 1 of its first byte
    // decides the result, e.g. 0x01 returns true and 0x03 returns false.
    byte[] bins = CustomerDataReader.readCustomerData((byte) 0x0f, image.checksum);
    if (bins == null || bins.length <= 0) {
      throw new Exception("unknow_left_or_right");
    }
    return (bins[0] & 2) == 0;
  }
}
