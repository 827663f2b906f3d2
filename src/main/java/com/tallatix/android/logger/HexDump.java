package com.tallatix.android.logger;

import java.io.PrintStream;

/**
 * Prints bytes as hex lines of 16, each with its offset and the printable characters.
 */
public class HexDump {

	public static void dumpHexData(PrintStream out, String title, byte[] data, int length) {
		out.println(title);
		for (int offset = 0; offset < length; offset += 16) {
			StringBuilder hex = new StringBuilder();
			StringBuilder text = new StringBuilder();
			for (int i = offset; i < offset + 16; i++) {
				if (i < length) {
					int b = data[i] & 0xFF;
					hex.append(String.format("%02X ", b));
					text.append((b >= 0x20 && b < 0x7F) ? (char) b : '.');
				} else {
					hex.append("   ");
				}
			}
			out.println(String.format("%04X: ", offset) + hex + " " + text);
		}
	}
}
