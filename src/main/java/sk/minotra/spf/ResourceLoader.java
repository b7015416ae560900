package sk.minotra.spf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

import engine.graphics.Image;

/**
 * Loads the kit images: a .pal file is one PNG PLTE chunk (length, "PLTE", the RGB colours, CRC)
 * and a .p file is a palette PNG whose PLTE chunk is replaced by those colours, so that one image
 * takes the colours of each team.
 */
public final class ResourceLoader {

	public ResourceLoader() {
	}

	/**
	 * The first count colour bytes of the PLTE chunk in file (33 bytes are 11 colours), or null
	 * when the file is missing.
	 */
	public final byte[] readBytes(String file, int count) {
		byte[] chunk = read(file);
		if (chunk == null || chunk.length < 8 + count) {
			return null;
		}
		byte[] colours = new byte[count];
		System.arraycopy(chunk, 8, colours, 0, count);
		return colours;
	}

	/**
	 * The palette PNG in file with its PLTE chunk replaced by one holding the given colours, as one
	 * image; null when the file is missing. Without colours the image keeps its own.
	 */
	public final Image[] decodeImages(String file, byte[] palette) {
		byte[] png = read(file);
		if (png == null) {
			return null;
		}
		if (palette != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(png, 0, 8);
			int pos = 8;
			while (pos + 8 <= png.length) {
				int length = readInt(png, pos);
				int end = pos + 12 + length;
				if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
					byte[] chunk = new byte[4 + palette.length];
					chunk[0] = 'P';
					chunk[1] = 'L';
					chunk[2] = 'T';
					chunk[3] = 'E';
					System.arraycopy(palette, 0, chunk, 4, palette.length);
					CRC32 crc = new CRC32();
					crc.update(chunk, 0, chunk.length);
					writeInt(out, palette.length);
					out.write(chunk, 0, chunk.length);
					writeInt(out, (int) crc.getValue());
				} else {
					out.write(png, pos, Math.min(end, png.length) - pos);
				}
				pos = end;
			}
			png = out.toByteArray();
		}
		return new Image[] {new Image(png)};
	}

	/**
	 * The bytes of a resource (read from the root without a leading slash), or null when it is
	 * missing.
	 */
	static byte[] read(String file) {
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
