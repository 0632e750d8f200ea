package com.selsavan.libcommon.network.dns;

/**
 * A part of a DNS message that knows its wire size and can write itself.
 */
public abstract class DNSComponent {

	/** Number of bytes serialize() writes. */
	public abstract int length();

	public abstract void serialize(DNSBuffer buffer);
}
