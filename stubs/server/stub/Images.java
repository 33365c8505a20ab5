// Stand-in server for the app's tests (written from the app's callers): image helpers of the
// image-host stand-in. Reads the size of an uploaded JPEG/PNG and makes the plain PNGs the
// stand-in serves as seed pictures, icons and the speed-test file.
package stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Images {
	private Images() {
	}

	/** {width, height} from a PNG header or a JPEG SOF marker; {0, 0} when neither is found. */
	public static int[] size(byte[] b) {
		if (b.length >= 24 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			ByteBuffer bb = ByteBuffer.wrap(b);
			return new int[] { bb.getInt(16), bb.getInt(20) };
		}
		if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) {
			return new int[] { 0, 0 };
		}
		int i = 2;
		while (i + 3 < b.length) {
			if ((b[i] & 0xFF) != 0xFF) {
				i++;
				continue;
			}
			int marker = b[i + 1] & 0xFF;
			if (marker == 0xFF) { // fill byte
				i++;
				continue;
			}
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD9)) { // no length
				i += 2;
				continue;
			}
			int len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
			boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
			if (sof && i + 8 < b.length) {
				int h = ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
				int w = ((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF);
				return new int[] { w, h };
			}
			i += 2 + len;
		}
		return new int[] { 0, 0 };
	}

	/** A w x h PNG of one colour (0xRRGGBB). */
	public static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
					.put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
