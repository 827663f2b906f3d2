/*
 * Part of the stand-in for the radio service's servers (see RadioServer.java): the audio and image
 * files it serves, made here rather than fetched. Audio is a short WAV tone whose pitch follows
 * the content id; images are small pictures whose colour follows the requested path.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Media {
	private Media() {
	}

	/** A mono 8 kHz 8-bit WAV tone of the given length; the pitch is taken from the key. */
	static byte[] tone(String key, int seconds) {
		int rate = 8000;
		int n = rate * Math.max(1, seconds);
		double freq = 220 + Math.floorMod(key.hashCode(), 440);
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
		out.writeBytes("RIFF".getBytes());
		le(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes());
		le(out, 16, 4);
		le(out, 1, 2); // PCM
		le(out, 1, 2); // mono
		le(out, rate, 4);
		le(out, rate, 4); // bytes per second
		le(out, 1, 2); // block align
		le(out, 8, 2); // bits per sample
		out.writeBytes("data".getBytes());
		le(out, n, 4);
		for (int k = 0; k < n; k++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * freq * k / rate)));
		}
		return out.toByteArray();
	}

	/** A 96x96 picture, PNG or JPEG by the extension of the path, coloured from the path. */
	static byte[] image(String path) throws IOException {
		String format = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "jpg" : "png";
		int h = path.hashCode();
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(h & 0xffffff));
		g.fillRect(0, 0, 96, 96);
		g.setColor(new Color(~h & 0xffffff));
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int k = 0; k < bytes; k++) out.write((v >>> (8 * k)) & 0xff);
	}
}
