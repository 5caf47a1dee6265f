package Sav.Processor;

public class PN {
/*
        Константы и процедуры кодирования
    данных в файле.
*/


    // Константы, задающие программную структуру данных

    static final String PN = "Sav Processor";
    static final String VN0 = "5.2";
    public static final String VN =  VN0;
    public static final String VD =  "2002/05";
    static final String UN = "Example Works";

    public static final int RN = 2050000;

    static final int BYTE = 255;
    /**
     * Mask for the low 6 bits. The codes below, up to ENTITY (62), fit in it.
     */
    static final int MARK = 63;
    static final int INDEX = 31;
    static final int GRADE = 5;
    static final int TYPE = 32;
    static final int ADDRESS = 192;
    static final int VECTOR = 128;
    static final int SEQUENCE = 64;
    public static final int ENTITY = 62;
    /**
     * Several names share one code: NAME, CLASS_NAME and CNAME are all 61. Changing one of them
     * alone splits codes that other code treats as equal.
     */
    public static final int NAME = 61;
    public static final int CLASS_NAME = 61;
    public static final int CNAME = 61;
    public static final int SIMPLE_NAME = 60;
    public static final int SNAME = 60;
    public static final int RELATION = 59;
    public static final int CONCEPTION = 59;
    public static final int PROPERTY = 58;
    public static final int VALUE = 57;
    public static final int CLASS_VALUE = 57;
    public static final int CVALUE = 57;
    public static final int SIMPLE_VALUE = 56;
    public static final int SVALUE = 56;
    public static final int UPPER_CONNECTION = 62;
    public static final int LOWER_CONNECTION = 56;
    public static final int OWN = 64;

    public static final int RD = - 1;
    public static final int RC = 0;
    public static final int RE = 1;

    public static final int IDENTITY = 55;
    public static final int CODE = 54;
    public static final int INTERNAL = 53;

    public static final int RUSSIAN_N = 45;
    public static final int RUSSIAN_C = 44;
    public static final int ARBITRARY4 = 43;
    public static final int ARBITRARY3 = 42;
    public static final int ARBITRARY2 = 41;
    public static final int ARBITRARY1 = 40;
    public static final int SPECIFIC = 38;
    public static final int NUMBER = 37;
    public static final int STRING = 36;
    public static final int DESIGNATION = 36;
    public static final int NATURAL = 35;
    public static final int CAPITAL = 34;
    public static final int ARITHMETICAL = 33;
    public static final int SIGN = 33;
    public static final int DENOTATION = 33;

    static final int POWER = 32;

    public static final int UPPER_NOTATION = 57;
    public static int LOWER_NOTATION = SPECIFIC;
    static final int dataBegin = 32; // начало данных в файле
    static final int blockLength = 8192; // фиксированное значение длины блока
          // при блочном чтении

    static final int shiftAddress = 13;

    static final int maxPartition = 8190;
    static final int minPartition = 4095;

    /**
     * Ten digits of Integer.MAX_VALUE, one more character and MAX_FRACTION_LENGTH's 6 fraction
     * digits give 17.
     */
    static int MAX_NUMBER_LENGTH = Integer.toString(Integer.MAX_VALUE).length() + 1 + 6;
          // для хранения числа
    public static final int MAX_FRACTION_LENGTH = 6;
          // для хранения дробной части
    public static int MAX_NAME_LENGTH = 1024;
          // для хранения имени
    public static final int MAX_NUMBER = Integer.MAX_VALUE;

    public static long MEMORY_MINIMUM = 400000;

    public static long OUT_EXTENSION = 2000000;
      // для сборщика памяти

    public static long IN_EXTENSION = OUT_EXTENSION>>>1;

    public static final Association aNull = new Association();
      // пустая ассоциация

    static int tempAssNum = 0;

    static Trace tempAssHold = new Trace();

    /**
     * Reads a 4-byte big-endian address. Masking the first byte with 63 drops the two tag bits
     * that writeAddress sets, so any 30-bit address round-trips. Returns the offset just past the
     * 4 bytes.
     */
    static int readAddress(byte[] buffer, int offset, Int1 address){

        int i = offset;
        address.value = ((buffer[i++] & 63)<<24)|
                        ((buffer[i++] & 255)<<16)|
                        ((buffer[i++] & 255)<<8)|
                        (buffer[i++] & 255);
        return i;
    }

    static int writeAddress(int address, byte[] buffer, int offset){

    // используем для представления адреса 4 байта

        int i = offset;
      // ORing in ADDRESS (192) sets the top two bits of the first byte as a tag. The address must
      // fit in 30 bits, or its high bits merge with the tag. Example: 0x01020304 is written as C1
      // 02 03 04.
      buffer[i++] = (byte)((address>>24) | ADDRESS);
      buffer[i++] = (byte)(address>>16);
      buffer[i++] = (byte)(address>>8);
      buffer[i++] = (byte)(address);

      return i;
    }

    static int readSize(byte[] buffer, int offset, Int1 size){

    /*
            Размер хранится в 1 или 2 байтах: младшие
        7 бит в первом байте; старший бит первого байта
        является признаком второго байта, в котором
        хранятся следующие биты значения.
    */

        int i = offset;
        // `-` binds tighter than `&`, so this is buffer[i] & 127, the low 7 bits.
        size.value = buffer[i++] & VECTOR - 1;
        // A negative first byte means its top bit is set, so a second byte follows. Example: bytes
        // 0x85 0x02 read as 5 | (2 << 7) = 261.
        if (buffer[offset] < 0)
            size.value |= (buffer[i++] & 255)<<7;

        return i;
    }

    static int writeSize(int size, byte[] buffer, int offset){

    /*
            Размер записывается в 1 или 2 байта: младшие
        7 бит в первый байт; при большем значении старший
        бит первого байта ставится как признак второго
        байта, в который записываются следующие биты.
    */

        int i = offset;
        buffer[i++] = (byte)(size & VECTOR - 1);
        // Sizes above 127 take two bytes. Only 7 + 8 = 15 bits are kept, so a size must stay below
        // 32768. Example: 261 is written as 0x85 0x02.
        if (size > VECTOR - 1){
            buffer[offset] |= 0xffffff80;
            buffer[i++] = (byte)(size >> 7);
        }

        return i;
    }

}
