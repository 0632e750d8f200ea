/*
 * Robolectric tests of the mDNS reverse lookup and the DNS message code. The first test answers
 * the PTR query that MDNSHelper sends, using a responder thread on a multicast socket bound to
 * loopback. The second passes a built query and a hand-built response through DNSMessage, then
 * checks that a truncated message and a self-referencing compression pointer are rejected.
 */
package com.selsavan.libcommon.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selsavan.libcommon.network.dns.DNSBuffer;
import com.selsavan.libcommon.network.dns.DNSMessage;
import com.selsavan.libcommon.network.dns.DNSQuestion;
import com.selsavan.libcommon.network.dns.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
public class MDNSHelperTest {

	static final String QUERY = "1.0.0.127.in-addr.arpa";

	// A response echoing the question, its answer naming the question by a compression pointer
	static byte[] answer(String name, String target) {
		DNSBuffer b = new DNSBuffer(512);
		// The header words: id 0, flags 0x8400 (QR response bit plus the authoritative-answer
		// bit), one question, one answer, no authority or additional records.
		for (int v : new int[] { 0, 0x8400, 1, 1, 0, 0 }) {
			b.writeShort(v);
		}
		new DNSQuestion(Type.PTR, name).serialize(b);
		// 0xC00C is a compression pointer to offset 12, where the question name starts after the
		// 12-byte header. Then come type PTR, class 1, a TTL of 0 and 120 (120 s), and the data
		// length; for "printer.local" that is 8 + 6 label bytes plus the closing zero, 15.
		for (int v : new int[] { 0xC00C, Type.PTR.qtype, 1, 0, 120, DNSBuffer.nameByteLength(target) + 1 }) {
			b.writeShort(v);
		}
		b.writeName(target);
		return b.toByteArray();
	}

	@Test
	public void getnameFromIpAsksTheResponderOnTheWifiInterface() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The Wi-Fi address is made loopback, so matching interfaces against it lands on lo, where
		// the responder listens.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		InetAddress group = InetAddress.getByName("224.0.0.251");
		NetworkInterface lo = NetworkInterface.getByName("lo");
		MulticastSocket socket = new MulticastSocket(5353);
		socket.setNetworkInterface(lo);
		socket.joinGroup(new InetSocketAddress(group, 5353), lo);
		// The 10 s timeout ends the responder if no query arrives; the resulting exception is
		// swallowed and the thread exits.
		socket.setSoTimeout(10000);
		Thread responder = new Thread(() -> {
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					socket.receive(p);
					DNSMessage q = new DNSMessage(p.getData(), p.getOffset(), p.getLength());
					// Messages with the QR bit set, such as responses seen on the group, are
					// skipped, and the loop only answers the expected PTR question.
					if ((q.flags & 0x8000) == 0 && q.questions.get(0).type == Type.PTR
							&& q.questions.get(0).name.equals(QUERY)) {
						byte[] a = answer(QUERY, "printer.local");
						socket.send(new DatagramPacket(a, a.length, group, 5353));
						return;
					}
				}
			} catch (Exception e) {
			}
		});
		responder.start();
		try {
			assertEquals("printer", MDNSHelper.getnameFromIp(context, "127.0.0.1"));
			assertEquals("", MDNSHelper.getnameFromIp(context, "127.0.1"));
		} finally {
			// Closing the socket unblocks a pending receive, so the join returns within its
			// one-second bound.
			socket.close();
			responder.join(1000);
		}
	}

	@Test
	public void dnsMessageRoundTrip() {
		byte[] query = new DNSMessage(QUERY).serialize();
		DNSMessage back = new DNSMessage(query, 0, query.length);
		// The query carries no answers, so haveResponse is false and toString falls back to
		// listing the question.
		assertFalse(back.haveResponse());
		assertEquals("PTR? " + QUERY, back.toString().trim());

		byte[] a = answer(QUERY, "printer.local");
		DNSMessage response = new DNSMessage(a, 0, a.length);
		assertTrue(response.haveResponse());
		assertEquals(QUERY + " PTR printer.local", response.toString().trim());

		// Dropping the last byte removes the closing zero of the answer's target name, so reading
		// runs past the region.
		assertThrows(IndexOutOfBoundsException.class, () -> new DNSMessage(a, 0, a.length - 1));
		int pointer = 12 + new DNSQuestion(Type.PTR, QUERY).length();
		// Replacing the low byte of 0xC00C makes the pointer target its own offset, which readName
		// rejects because a target must lie before the current label.
		a[pointer + 1] = (byte) pointer; // the answer's name points at itself
		assertThrows(IllegalArgumentException.class, () -> new DNSMessage(a, 0, a.length));
	}
}
