package com.selsavan.libcommon.network.dns;

import java.util.ArrayList;
import java.util.List;

/**
 * A DNS message: either a PTR query built for sending, or a received message parsed from bytes.
 * Parsing throws an unchecked exception when the data is malformed.
 */
public class DNSMessage {

	private static final int HEADER_LENGTH = 12;
	private static final int FLAG_RESPONSE = 0x8000;

	/**
	 * A standard query (id 0, flags 0, as mDNS uses) with one PTR question for the name.
	 */
	public DNSMessage(String name) {
		this.id = 0;
		this.flags = 0;
		questions.add(new DNSQuestion(Type.PTR, name));
	}

	/**
	 * Parses the message in data[offset, offset + length).
	 */
	public DNSMessage(byte[] data, int offset, int length) {
		
		DNSBuffer buffer = new DNSBuffer(data, offset, length);
		buffer.checkRemaining(HEADER_LENGTH);
		id = buffer.readShort();
		flags = buffer.readShort();
		int questionCount = buffer.readShort();
		int answerCount = buffer.readShort();
		int authorityCount = buffer.readShort();
		int additionalCount = buffer.readShort();
		
		for (int i = 0; i < questionCount; i++) {
			questions.add(new DNSQuestion(buffer));
		}
		readRecords(buffer, answerCount, answers);
		readRecords(buffer, authorityCount, authorities);
		readRecords(buffer, additionalCount, additionals);
	}

	/**
	 * The header and questions in wire format. Records are not written.
	 */
	public byte[] serialize() {
		
		int length = HEADER_LENGTH;
		for (DNSQuestion question : questions) {
			length += question.length();
		}
		
		DNSBuffer buffer = new DNSBuffer(length);
		buffer.writeShort(id);
		buffer.writeShort(flags);
		buffer.writeShort(questions.size());
		buffer.writeShort(0); //ANCOUNT
		buffer.writeShort(0); //NSCOUNT
		buffer.writeShort(0); //ARCOUNT
		for (DNSQuestion question : questions) {
			question.serialize(buffer);
		}
		return buffer.toByteArray();
	}

	/** True for a response (QR bit set) with at least one answer. */
	public boolean haveResponse() {
		return (flags & FLAG_RESPONSE) != 0 && !answers.isEmpty();
	}

	/**
	 * One line per answer, e.g. "4.3.2.1.in-addr.arpa PTR printer.local". A message without
	 * answers lists its questions instead.
	 */
	@Override
	public String toString() {
		
		StringBuilder text = new StringBuilder();
		List<?> lines = answers.isEmpty() ? questions : answers;
		for (Object line : lines) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	private static void readRecords(DNSBuffer buffer, int count, List<Record> records) {
		
		for (int i = 0; i < count; i++) {
			records.add(new Record(buffer));
		}
	}

	/**
	 * A resource record. Names in NS, CNAME and PTR data are decoded, other data is kept raw.
	 */
	private static class Record {

		Record(DNSBuffer buffer) {
			
			name = buffer.readName();
			buffer.checkRemaining(10);
			typeNumber = buffer.readShort();
			type = Type.getType(typeNumber);
			recordClass = buffer.readShort();
			ttl = buffer.readInt() & 0xffffffffL;
			int dataLength = buffer.readShort();
			buffer.checkRemaining(dataLength);
			
			int end = buffer.position() + dataLength;
			if (type == Type.PTR || type == Type.CNAME || type == Type.NS) {
				target = buffer.readName();
				if (buffer.position() != end) {
					throw new IllegalArgumentException("bad " + type + " data length");
				}
				data = null;
			} else {
				target = null;
				data = buffer.readBytes(dataLength);
			}
		}

		@Override
		public String toString() {
			
			String typeName = (type == Type.UNKNOWN) ? "TYPE" + typeNumber : type.toString();
			if (target != null) {
				return name + " " + typeName + " " + target;
			}
			if (type == Type.A && data.length == 4) {
				return name + " A " + (data[0] & 0xff) + "." + (data[1] & 0xff) + "."
					+ (data[2] & 0xff) + "." + (data[3] & 0xff);
			}
			return name + " " + typeName + " (" + data.length + " bytes)";
		}

		final String name;
		final int typeNumber;
		final Type type;
		final int recordClass;
		final long ttl;
		final String target;
		final byte[] data;
	}

	public int id;
	public int flags;
	public final List<DNSQuestion> questions = new ArrayList<DNSQuestion>();
	private final List<Record> answers = new ArrayList<Record>();
	private final List<Record> authorities = new ArrayList<Record>();
	private final List<Record> additionals = new ArrayList<Record>();
}
