package com.renribex.bob.gateway.security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: BoB
 * </p>
 * 
 * <p>
 * Description: 网关加解密类库Base64实现
 * </p>
 */
public class Base64
{
    private static Log log = LogFactory.getLog(Base64.class);

    /**
     * Index 64 is '=', used only by encode for padding; decode's table has no entry for it, so
     * padding is skipped there.
     */
    private static byte[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".getBytes();

    private static byte[] codes = new byte[256];

    static
    {
        for (int i = 0; i < 256; i++)
        {
            if (i >= '0' && i <= '9')
                codes[i] = (byte) (i - '0' + 52);
            else if (i >= 'A' && i <= 'Z')
                codes[i] = (byte) (i - 'A' + 0);
            else if (i >= 'a' && i <= 'z')
                codes[i] = (byte) (i - 'a' + 26);
            else
                codes[i] = -1;
        }
        // Set after the loop because the loop marks '+' and '/' as -1 along with every other
        // non-alphanumeric byte.
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /*
     * Decodes a byte array from Base64 format. Characters outside the Base64 alphabet are skipped.
     * 
     * @param srcByte
     *        Base64-encoded data.
     * @return Decoded data.
     * @throws Error
     *         If the decoded length does not match the expected length.
     */
    protected static byte[] decode(byte[] srcByte)
    {
        byte[] destByte = null;

        // Output size assumes every four input bytes carry three data bytes; for input "QUJD" (4
        // bytes) len is 3, and each trailing '=' removes one byte, so "QUI=" gives 2.
        int len = (srcByte.length + 3) / 4 * 3;
        if ((srcByte.length > 0) && (srcByte[srcByte.length - 1] == '=')) --len;
        if ((srcByte.length > 1) && (srcByte[srcByte.length - 2] == '=')) --len;
        destByte = new byte[len];
        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int ix = 0; ix < srcByte.length; ++ix)
        {
            // The & 0xFF turns a negative Java byte into a 0..255 index; without it any byte above
            // 127 would index out of bounds.
            int value = codes[srcByte[ix] & 0xFF];
            if (value >= 0)
            {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // At most 12 bits are pending here, so one byte is written per step and the
                // remaining shift stays 0, 2 or 4.
                if (shift >= 8)
                {
                    shift -= 8;
                    destByte[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // Skipped bytes (whitespace, '=' in the middle, other symbols) still count toward len but
        // yield no output, so such input ends short here and fails with an Error, not an
        // exception.
        if (index != destByte.length)
            throw new Error("miscalculated data length!");
        return destByte;
    }

    /*
     * Encodes a byte array into Base64 format. No blanks or line breaks are inserted.
     * 
     * @param srcByte
     *        A byte array containing binary data.
     * @return A byte array containing only Base64 character data.
     */
    protected static byte[] encode(byte[] srcByte)
    {
        // Rounds up to whole 4-byte groups: 1 or 2 source bytes still take 4 output bytes, 0 bytes
        // gives an empty array.
        byte[] destByte = new byte[((srcByte.length + 2) / 3) * 4];
        int i = 0, index = 0;
        while (i < srcByte.length)
        {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & srcByte[i]);
            val <<= 8;
            if ((i + 1) < srcByte.length)
            {
                val |= (0xFF & srcByte[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < srcByte.length)
            {
                val |= (0xFF & srcByte[i + 2]);
                quad = true;
            }
            // Positions 3 and 2 are filled first so val can be shifted right 6 bits per step; with
            // one source byte left both become '=', with two only position 3 does.
            destByte[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            destByte[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            destByte[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            destByte[index + 0] = alphabet[val & 0x3F];
            i += 3;
            index += 4;
        }
        return destByte;
    }
}
