/*
 * Static helpers that close a stream and log any failure, and that read little-endian shorts and
 * ints through a DataInput, which itself reads big-endian.
 */
package cn.brivovia.game9.lib.io;

import cn.brivovia.game9.module.log.Logger;

import java.io.Closeable;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public class IoUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}
	
	public static short readShortOrDefault(DataInput dataInput) throws IOException {
		try {
			return readSwappedShort(dataInput);
		} catch (EOFException e) {
			// Running out of input gives -1 instead of an exception. Other IOExceptions still pass
			// up to the caller.
			return -1;
		}
	}

	public static byte readByte(DataInput dataInput) throws IOException {
		byte byteA = dataInput.readByte();
		return byteA;
	}

	public static short readSwappedShort(DataInput dataInput) throws IOException {
		short shortVal = dataInput.readShort();
		// The two bytes are swapped, so bytes 34 12 read as 0x3412 and return 0x1234.
		return (short) (((shortVal << 8) & 0xFF00) | ((shortVal >> 8) & 0x00FF));
	}

	public static int readSwappedInt(DataInput dataInput) throws IOException {
		int intVal = dataInput.readInt();
		// The byte order is reversed, so 0x12345678 read big-endian returns 0x78563412.
		return ((intVal << 24) & 0xFF000000) | ((intVal >>> 24) & 0x000000FF) | ((intVal >>> 8) & 0x0000FF00) | ((intVal << 8) & 0x00FF0000);
	}

}
