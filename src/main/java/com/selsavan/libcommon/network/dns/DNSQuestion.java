/*
 * Holds one DNS question, a query type and a name, either built for sending or parsed from a
 * buffer; it is always written with class 1.
 */
package com.selsavan.libcommon.network.dns;

public class DNSQuestion extends DNSComponent {

	public DNSQuestion(Type type, String name) {
		this.type = type;
		this.name = name;
	}
	
	public DNSQuestion(DNSBuffer buffer) {
		parse(buffer);
	}
	
	@Override
	public int length() {
		
		// Name bytes plus one, then two bytes each for type and class; serialize checks that this
		// much space remains before writing.
		int questionLength = DNSBuffer.nameByteLength(name) 
			+ 1
			+ 2 /*TYPE*/
			+ 2 /*CLASS*/;
		
		return questionLength;
	}

	@Override
	public void serialize(DNSBuffer buffer) {
		
		buffer.checkRemaining(length());
		buffer.writeName(name);
		
		//TYPE 
		buffer.writeShort(type.qtype);
		
		//CLASS
		buffer.writeShort(1);
	}

	private void parse(DNSBuffer buffer) {
		
		name = buffer.readName();
		type = Type.getType(buffer.readShort());
		buffer.readShort(); //skip class
	}
	
	@Override
	public String toString() {
		return type.toString() + "? " + name;
	}
	
	public Type type;
	public String name;
}
