package com.selsavan.libcommon.network.dns;

/**
 * DNS record types with their wire numbers. UNKNOWN stands for any number not listed.
 */
public enum Type {
	A(1),
	NS(2),
	CNAME(5),
	SOA(6),
	PTR(12),
	MX(15),
	TXT(16),
	AAAA(28),
	SRV(33),
	NSEC(47),
	ANY(255),
	UNKNOWN(0);

	Type(int qtype) {
		this.qtype = qtype;
	}

	/**
	 * Never returns null: unlisted numbers give UNKNOWN.
	 */
	public static Type getType(int qtype) {
		
		for (Type type : values()) {
			if (type.qtype == qtype && type != UNKNOWN) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public final int qtype;
}
