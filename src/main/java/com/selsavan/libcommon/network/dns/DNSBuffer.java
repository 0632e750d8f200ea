package com.selsavan.libcommon.network.dns;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and writes DNS wire data in a region of a byte array. Numbers are big endian. Positions
 * are relative to the start of the region, which is also where compression pointers count from.
 * Running past the end throws IndexOutOfBoundsException.
 */
public class DNSBuffer {

	private static final int MAX_LABEL_LENGTH = 63;
	private static final int MAX_NAME_LENGTH = 255;

	/** An empty buffer of the given size, for writing. */
	public DNSBuffer(int size) {
		this(new byte[size], 0, size);
	}

	/** A buffer over data[offset, offset + length), for reading. */
	public DNSBuffer(byte[] data, int offset, int length) {
		
		if (offset < 0 || length < 0 || offset > data.length - length) {
			throw new IndexOutOfBoundsException("bad region " + offset + "+" + length
					+ " of " + data.length);
		}
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.position = 0;
	}

	public int position() {
		return position;
	}

	public void position(int position) {
		
		if (position < 0 || position > length) {
			throw new IndexOutOfBoundsException("position " + position + " outside 0.." + length);
		}
		this.position = position;
	}

	public int remaining() {
		return length - position;
	}

	public void checkRemaining(int n) {
		
		if (n < 0 || remaining() < n) {
			throw new IndexOutOfBoundsException("need " + n + " bytes, " + remaining()
					+ " remaining");
		}
	}

	/** Copy of the bytes from the start of the region up to the position. */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, offset, offset + position);
	}

	public void writeByte(int value) {
		
		checkRemaining(1);
		data[offset + position++] = (byte) value;
	}

	/** Returns 0..255. */
	public int readByte() {
		
		checkRemaining(1);
		return data[offset + position++] & 0xff;
	}

	public void writeShort(int value) {
		
		checkRemaining(2);
		data[offset + position++] = (byte) (value >> 8);
		data[offset + position++] = (byte) value;
	}

	/** Returns 0..65535. */
	public int readShort() {
		
		checkRemaining(2);
		int value = ((data[offset + position] & 0xff) << 8)
			| (data[offset + position + 1] & 0xff);
		position += 2;
		return value;
	}

	/** Reads 32 bits; callers wanting the unsigned value mask with 0xffffffffL. */
	public int readInt() {
		
		checkRemaining(4);
		int high = readShort();
		return (high << 16) | readShort();
	}

	public byte[] readBytes(int n) {
		
		checkRemaining(n);
		byte[] bytes = Arrays.copyOfRange(data, offset + position, offset + position + n);
		position += n;
		return bytes;
	}

	/**
	 * Writes the name as length-prefixed labels and a closing zero, without compression.
	 */
	public void writeName(String name) {
		
		checkRemaining(nameByteLength(name) + 1);
		for (String label : name.split("\\.")) {
			if (label.isEmpty()) {
				continue;
			}
			byte[] bytes = label.getBytes(StandardCharsets.UTF_8);
			writeByte(bytes.length);
			for (byte b : bytes) {
				writeByte(b);
			}
		}
		writeByte(0);
	}

	/**
	 * Reads a name, following compression pointers. Returns the labels joined by dots, with no
	 * trailing dot ("" for the root).
	 */
	public String readName() {
		
		StringBuilder name = new StringBuilder();
		int wireLength = 1;
		int resumeAt = -1;
		int labelStart = position;
		
		while (true) {
			int len = readByte();
			if (len == 0) {
				break;
			}
			if ((len & 0xC0) == 0xC0) {
				int target = ((len & 0x3F) << 8) | readByte();
				// Only pointers to earlier data are allowed, which also rules out loops.
				if (target >= labelStart) {
					throw new IllegalArgumentException("bad compression pointer " + target);
				}
				if (resumeAt < 0) {
					resumeAt = position;
				}
				position = target;
				labelStart = target;
				continue;
			}
			if ((len & 0xC0) != 0) {
				throw new IllegalArgumentException("unsupported label type " + len);
			}
			wireLength += len + 1;
			if (wireLength > MAX_NAME_LENGTH) {
				throw new IllegalArgumentException("name too long");
			}
			if (name.length() > 0) {
				name.append('.');
			}
			name.append(new String(readBytes(len), StandardCharsets.UTF_8));
			labelStart = position;
		}
		
		if (resumeAt >= 0) {
			position = resumeAt;
		}
		return name.toString();
	}

	/**
	 * Bytes writeName() uses for the labels, i.e. the sum of 1 + label length, not counting the
	 * closing zero.
	 */
	public static int nameByteLength(String name) {
		
		int total = 0;
		for (String label : name.split("\\.")) {
			if (label.isEmpty()) {
				continue;
			}
			int len = label.getBytes(StandardCharsets.UTF_8).length;
			if (len > MAX_LABEL_LENGTH) {
				throw new IllegalArgumentException("label too long: " + label);
			}
			total += 1 + len;
		}
		if (total + 1 > MAX_NAME_LENGTH) {
			throw new IllegalArgumentException("name too long: " + name);
		}
		return total;
	}

	private final byte[] data;
	private final int offset;
	private final int length;
	private int position;
}
