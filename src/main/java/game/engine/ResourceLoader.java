/*
 * Loads part of a bundled resource: it skips offset bytes, reads exactly length bytes, and turns
 * any I/O failure into a RuntimeException naming the file.
 */
package game.engine;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {
	/**
	 * Reads length bytes of the resource file, starting at offset.
	 */
	public static byte[] read(String file, int length, int offset) {
		byte[] data = new byte[length];
		try {
			DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream("/" + file));
			in.skipBytes(offset);
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(file + ": " + e.toString());
		}
		return data;
	}
}
