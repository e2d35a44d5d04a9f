/*
 * Holds package-wide constants and a few shared static objects, plus four helpers that read and
 * write addresses and sizes at a given offset in a byte block. Each helper returns the offset just
 * past the bytes it handled, so calls can be chained along a block.
 */
package sav.z;

import sav.outfit.Int1;

public class PN
{  
  public static final String PN = "Sav Processor";
  public static final float VN0 = 8.0f;
  public static final float VN = 9.0f;
  public static final String VD = "2008/06";
  public static final String CR = "1997-2008";
  public static final String CO = "Example Corp";
  public static final String UN = "Example Corp";
  public static final int RN = 6010100;

  static final int BYTE = 0xFF;
  /**
   * MARK keeps the low six bits of a byte; readAddress uses it to strip the top two bits that
   * writeAddress sets with ADDRESS.
   */
  static final int MARK = 0x3F; 
  static final int INDEX = 0x1F;
  static final int GRADE = 5;
  static final int TYPE = 0x20;
  static final int ADDRESS = 0xC0;
  static final int VECTOR = 0x80;
  static final int SEQUENCE = 0x40;
  static final int OWN = 0x40;
  static final int RD = -1;
  static final int RC = 0;
  static final int RE = 1;
  static final int ANY_NOTATION = 0;
  static final int POWER = 0x20;

  public static final int SPACE = 0x21;
  public static final int SPECIFIC = 0x22;
  static final int INTERNAL = 0x22;
  public static final int SIGN = 0x23;
  static final int ARITHMETICAL = 0x23;
  public static final int QUOTE = 0x24;
  public static final int NUMBER = 0x25;
  public static final int CAPITAL = 0x26;
  public static final int NATURAL = 0x27;
  public static final int RUSSIAN_C = 0x28;
  public static final int RUSSIAN_N = 0x29;
  static final int ARBITRARY1 = 0x2A;
  static final int ARBITRARY2 = 0x2B;
  static final int ARBITRARY3 = 0x2C;
  static final int ARBITRARY4 = 0x2D;
  /**
   * NOTATION, SIMPLE, ARBITRARY4 and DENOTATION all equal 0x2D, so any of them matches the same
   * code.
   */
  static final int NOTATION = 0x2D;
  public static final int SIMPLE = 0x2D;

  /**
   * CLASS_VALUE, CVALUE, COMPLEX and CATEGORY share 0x38, as RELATION and CONCEPTION share 0x39,
   * so these names are interchangeable.
   */
  static final int CLASS_VALUE = 0x38;
  static final int CVALUE = 0x38;
  public static final int COMPLEX = 0x38;
  static final int RELATION = 0x39;
  static final int CONCEPTION = 0x39;
  static final int NAME = 0x3A;
  static final int CLASS_NAME = 0x3A;
  static final int CNAME = 0x3A;
  static final int PROPERTY = 0x3B;
  static final int ENTITY = 0x3C;
  static final int SIMPLE_NAME = 0x3C;
  static final int SNAME = 0x3C;

  public static final int DESIGNATION = 0x25;
  public static final int DENOTATION = 0x2D;
  static final int CATEGORY = 0x38;
  static final int CONNECTION = 0x3C;

  static final Association aNull = new Association();
  static final Concept cNull = new Concept();

  static int tempAssNum = 0;
  static Trace tempAssHold = new Trace();

  static final int dataBegin = 32;
  /**
   * blockLength equals 1 << shiftAddress, that is 8192.
   */
  static final int blockLength = 8192;
  static final int shiftAddress = 13;
  static final int maxPartition = 8190;
  static final int minPartition = 4095;

  public static final int MAX_NUMBER_LENGTH;
  public static final int MAX_FRACTION_LENGTH = 6;
  public static final int MAX_NAME_LENGTH = 252;
  public static final int MAX_NUMBER = Integer.MAX_VALUE;

  /**
   * OUT_EXTENSION is 8192 * 1000 = 8,192,000, and IN_EXTENSION is half of it, 4,096,000.
   */
  public static long OUT_EXTENSION = blockLength * 1000L;
  static long IN_EXTENSION = OUT_EXTENSION >>> 1; 
    
  static boolean debug = false;

  public static String rootPath = "";
  static String UH;
  static int HIT_MAX = 10000;

  static {
    aNull.acontext = true; 
    // Integer.MAX_VALUE has 10 digits, so MAX_NUMBER_LENGTH is 10 + 1 + 6 = 17.
    MAX_NUMBER_LENGTH =
      Integer.toString(MAX_NUMBER).length() +
      1 + MAX_FRACTION_LENGTH;
  }

  /**
   * Reads a four-byte big-endian address whose first byte keeps only its low six bits, so values
   * up to 2^30 - 1 fit; returns onset + 4.
   */
  static int readAddress(byte[] block,
    int onset, Int1 address) 
  {
    int pos = onset;
    address.value =
      ((block[pos++] & MARK) << 24) |
      ((block[pos++] & BYTE) << 16) |
      ((block[pos++] & BYTE) << 8) |
      (block[pos++] & BYTE);
    return pos;
  }

  /**
   * Writes the address big-endian with the ADDRESS bits ORed into the first byte; readAddress
   * gives back any address from 0 to 2^30 - 1.
   */
  static int writeAddress(int address,
    byte[] block, int onset) 
  {
    int pos = onset;
    block[pos++] = (byte)(ADDRESS | (address >> 24));
    block[pos++] = (byte)(address >> 16);
    block[pos++] = (byte)(address >> 8);
    block[pos++] = (byte)address;
    return pos;
  }

  /**
   * A size takes one byte when the first byte is non-negative, else two: the low seven bits come
   * first and the second byte supplies bits 7 to 14.
   */
  static int readSize(byte[] block,
    int onset, Int1 size) 
  {
    int pos = onset;
    size.value = block[pos++] & 127;
    if (block[onset] < 0)
      size.value |= (block[pos++] & BYTE) << 7;
    return pos;
  }

  /**
   * Sizes up to 127 take one byte; larger ones set the sign bit of the first byte and store size
   * >> 7 in the second. For 200 the bytes are 0xC8 and 0x01, which readSize turns back into 72 |
   * 128 = 200; sizes from 0 to 32767 round-trip.
   */
  static int writeSize(int size,byte[] block,int onset)
  {
    int pos = onset;
    block[pos++] = (byte)(size & 0x7F);
    if (size > 127)
    {
      block[onset] |= 0xFFFFFF80;
      block[pos++] = (byte)(size >> 7);
    }     
    return pos;
  }
}
