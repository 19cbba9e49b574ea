/*
 * Converts between byte arrays and short, int and long values in little- or big-endian order. The
 * methods are static and share no state; none checks offsets or lengths, so reading past the array
 * throws ArrayIndexOutOfBoundsException.
 */
package com.bravetec.camv.protocol;

public class ByteUtils {

	 
    /**
     * Accepts only 1, 2 or 4 bytes, little-endian; any other length returns 0. {0x01, 0x02} gives
     * 0x0201 = 513, and four bytes with the top bit set give a negative int.
     */
    public static final int bytesToIntLE(byte[] data)
    {
        if (data.length == 1)
            return  (data[0] & 0xff);
        else if (data.length == 2)
            return ((data[0] & 0xff) | ((data[1] & 0xff) << 8));
        else if (data.length == 4)
            return ((data[0] & 0xff) |
                    ((data[1]& 0xff) << 8) |
                    ((data[2]& 0xff) << 16) |
                    ((data[3]& 0xff)<<24));
        else
            return 0;
    }
    
    /**
     * Reads just 4 bytes from offset, little-endian, into a long so the result is unsigned: four
     * 0xFF bytes give 4294967295, not -1.
     */
    public static final long bytesToLongLE(final byte[] data, final int offset) 
    {
        long result = 0;
        
        for (int x = 0; x < 4; ++x)
            result |= ((long) 0xff & data[offset + x]) << (8 * x);
        return result;
    }
    
    // Reads the first length bytes big-endian; the caller's array is left as it is
    public static final long bytesToLongBE(byte[] data, int length)
    {
	    // {0x01,0x02} with length 2 gives 0x0102 = 258.
	    // More than 8 bytes shifts the high ones out.
	    long val = 0;
	    for(int i=0; i<length; i++)
	    	val = (val << 8) | (data[i] & 0xff);
	    
	    return val;
    }
    
    /**
     * Swaps the first length bytes in place and returns the same array; with length 5 it swaps 0
     * with 4 and 1 with 3 and leaves index 2.
     */
    public static byte[] reverseBytes(byte data[], int length)
    {
        for(int i = 0; i < length / 2; i++)
        {
            byte temp = data[i];
            data[i] = data[length - 1 - i];
            data[length - 1 - i] = temp;
        }

        return data;
    }

    /**
     * Big-endian form of bytesToIntLE with the same 1, 2 or 4 byte rule: {0x01, 0x02} gives 258.
     */
    public static final int bytesToInt(byte[] data)
    {
        if (data.length == 1)
            return  (data[0] & 0xff);
        else if (data.length == 2)
            return (((data[0] & 0xff) << 8) | (data[1] & 0xff));
        else if (data.length == 4)
            return ((((data[0] & 0xff) << 24) |
                    ((data[1]& 0xff) << 16) |
                    ((data[2]& 0xff) << 8) |
                    (data[3]& 0xff)));
        else
            return  0;            
    }

    /**
     * Four little-endian bytes starting at offset; offset + 3 must lie inside the array.
     */
    public static final int bytesToIntAt (final byte[] data, final int offset)
    {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
        		| ((data[offset + 2] & 0xff) << 16)
                		| ((data[offset + 3] & 0xff) << 24);
    }
    
     /**
      * Each byte is widened to long before shifting, since an int shift by 32 or more would use
      * the count modulo 32 and put those bytes in the wrong place.
      */
     public static final long bytesToLongAt(final byte[] data, final int offset) 
     {
         return ((long) (data[offset] & 0xff))
                        | ((long) (data[offset + 1] & 0xff) << 8)
                        | ((long) (data[offset + 2] & 0xff) << 16)
                        | ((long) (data[offset + 3] & 0xff) << 24)
                        | ((long) (data[offset + 4] & 0xff) << 32)
                        | ((long) (data[offset + 5] & 0xff) << 40)
                        | ((long) (data[offset + 6] & 0xff) << 48)
                        | ((long) (data[offset + 7] & 0xff) << 56);
     }
    
    
     /**
      * Two little-endian bytes; the cast to short restores the sign, so {0x00, 0x80} gives -32768
      * and {0xFF, 0x7F} gives 32767.
      */
     public static final short bytesToShortAt(final byte[] data, final int offset) 
     {
         return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
     }

     /**
      * Yields length / 2 shorts from the start of data, so an odd trailing byte is dropped: length
      * 5 gives 2 shorts.
      */
     public static final short [] bytesToShorts(final byte[] data, final int length)
     {
         short [] result = new short [length / 2];
         
         for (int x = 0; x < result.length; ++x) {
             result[x] = bytesToShortAt(data, x * 2);
         }
         
         return result;
     }
     

     /**
      * Writes length shorts as 2 * length little-endian bytes.
      */
     public static final byte[] shortsToBytes(final short[] data, final int length)
     {
         byte[] result = new byte[length * 2];
         
         for (int x = 0; x < length; ++x) {
         	byte [] tmp = shortToBytesLE(data[x]);
             result[x * 2 + 0] = tmp[0];
             result[x * 2 + 1] = tmp[1];
         }
         
         return result;
     }
     
     
     /**
      * Most significant byte first: 258 gives {0, 0, 1, 2}.
      */
     public static final byte[] intToBytesBE (int data)
     {
         byte bytes[] = new byte [4];
         
             bytes[0] = (byte)(data >>> 24);
             bytes[1] = (byte)(data >>> 16);
             bytes[2] = (byte)(data >>> 8);
             bytes[3] = (byte)data;

         return bytes; 
     }

     
     /**
      * Least significant byte first: 258 gives {2, 1, 0, 0, 0, 0, 0, 0}.
      */
     public static final byte[] longToBytes (long data)
     {
         byte bytes[] = new byte [8];
         
	         bytes[0] = (byte)data;
	         bytes[1] = (byte)(data >>> 8);
	         bytes[2] = (byte)(data >>> 16);
	         bytes[3] = (byte)(data >>> 24);
	         bytes[4] = (byte)(data >>> 32);
	         bytes[5] = (byte)(data >>> 40);
	         bytes[6] = (byte)(data >>> 48);
	         bytes[7] = (byte)(data >>> 56);

         return bytes; 
     }
     
     /**
      * The short is sign-extended to int before the shift, but each byte cast keeps only the low 8
      * bits, so (short) -2 gives {0xFF, 0xFE}.
      */
     public static final byte[] shortToBytesBE (short data)
     {
         byte bytes[] = new byte [2];
         {
             bytes[0] = (byte)(data >>> 8);
             bytes[1] = (byte)data;
         }
         return bytes; 
     }
     

     
     /**
      * Least significant byte first: 258 gives {2, 1, 0, 0}.
      */
     public static final byte[] intToBytesLE (int data)
     {
         byte bytes[] = new byte [4];

             bytes[0] = (byte)data;
             bytes[1] = (byte)(data >>> 8);
             bytes[2] = (byte)(data >>> 16);
             bytes[3] = (byte)(data >>> 24);

         return bytes; 
     }
     
     /**
      * Low byte first; shortsToBytes uses it for each element.
      */
     public static final byte[] shortToBytesLE (short data)
     {
         byte bytes[] = new byte [2];
         {
             bytes[0] = (byte)data;
             bytes[1] = (byte)(data >>> 8);
         }
         return bytes; 
     }
     
}
