/*
 * Converts Serializable objects to and from text using Java serialization plus a hex-like encoding
 * that maps each 4-bit nibble to a letter from 'a' to 'p'. Both directions swallow exceptions.
 * serialize returns null for a null object or any failure, and deserialize returns null for null,
 * empty or undecodable input.
 */
package app.telemetry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializationUtil {
	public static Object deserialize(String data) {
        Object obj = null;
        if (data != null && data.length() != 0) {
        	try {
        		byte[] buffer = fromHex(data);
        		ByteArrayInputStream byteArray = new ByteArrayInputStream(buffer);
        		ObjectInputStream objectIn = new ObjectInputStream(byteArray);
        		obj = objectIn.readObject();
            } catch (Exception e) {
            }
        }
        return obj;
    }

    public static String serialize(Serializable obj) {
        String data = null;
        if (obj != null) {
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
                objectOut.writeObject(obj);
                // Closing the object stream flushes its buffered data into byteOut before the
                // bytes are taken.
                objectOut.close();
                data = toHex(byteOut.toByteArray());
            } catch (Exception e) {
            }
        }
        return data;
    }

    private static String toHex(byte[] input) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // Each byte becomes two letters, high nibble first. For example, 0x3C gives 3+'a' =
            // 'd' and then 12+'a' = 'm', so the output has twice as many characters as there are
            // bytes. The & 0x0F removes sign bits from negative bytes: (byte)0xF0 >> 4 is -1,
            // which masks to 15, giving 'p'.
            int b = (input[i] >> 4) & 0x0F;
            str.append((char) (b + 'a'));
            b = input[i] & 0x0F;
            str.append((char) (b + 'a'));
        }
        return str.toString();
    }

    private static byte[] fromHex(String input) {
    	int offset;
        // Every two letters decode to one byte. An odd-length string makes charAt(i + 1) throw on
        // the last pair, and deserialize catches that.
        byte[] buffer = new byte[input.length() / 2];
        char c;
        for (int i = 0; i < input.length(); i += 2) {
        	c = input.charAt(i);
        	offset = c - 'a';
        	// The high nibble is shifted into place and the low nibble added. For example, 'd','m'
        	// gives 3<<4 = 48 plus 12 = 60, which is 0x3C. When the high nibble is 8 or more, the
        	// byte cast wraps to a negative value, which matches the original signed byte.
        	buffer[i / 2] = (byte) (offset << 4);
        	
        	c = input.charAt(i + 1);
        	offset = c - 'a';
        	buffer[i / 2] += (byte) offset;
        }
        return buffer;
    }
}
