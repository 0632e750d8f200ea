/*
 * Resolves an IPv4 address to a host name by sending one mDNS query on the first Wi-Fi interface
 * and waiting for a matching answer. getnameFromIp builds the reverse-lookup name, starts a
 * NetThread, waits for it with a time limit and then stops it. The thread holds a Wi-Fi multicast
 * lock, opens a multicast socket, sends the query, and reads packets until one mentions the query.
 * The caller and the thread share mRunning and mDnsName, and the caller reads the name only after
 * join and stopNetwork.
 */
package com.selsavan.libcommon.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selsavan.libcommon.network.dns.DNSMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;

public class MDNSHelper {

	public static class NetThread extends Thread {
		public static final String TAG = "TEST";
		private static final int BUFFER_SIZE = 4096;

		private static final int MDNS_PORT = 5353;
		private static final byte[] MDNS_ADDR = { (byte) 224, 0, 0, (byte) 251 };

		/**
		 * Cleared either by stopNetwork from the caller's thread or by run once a name is found;
		 * volatile so the receive loop sees the change.
		 */
		private volatile boolean mRunning;
		private String m_Query = "";

		private NetworkInterface networkInterface;
		private InetAddress groupAddress;

		private MulticastSocket multicastSocket;

		private NetUtil netUtil;
		/**
		 * Stays empty unless run finds a matching answer, so an empty result means no name was
		 * found.
		 */
		private String mDnsName = "";

		public NetThread(Context activity, String query) {
			super("net");
			m_Query = query;
			mRunning = true;
			mDnsName = "";

			netUtil = new NetUtil(activity);
		}

		/**
		 * Closing the socket unblocks a receive in progress so the loop can see mRunning false; if
		 * run never opened the socket, the resulting exception is swallowed.
		 */
		public void stopNetwork() {
			try {
				mRunning = false;
				multicastSocket.close();
			} catch (Exception ex) {
			}
		}

		public String getDnsName() {
			return mDnsName;
		}

		@Override
		public void run() {
			Log.v(TAG, "starting network thread");

			WifiManager.MulticastLock wifiLock = null;

			try {

				networkInterface = netUtil.getFirstWifiInterface();

				boolean multicastSupport = networkInterface.supportsMulticast();

				if (null == networkInterface || !multicastSupport) {
					return;
				}

				netUtil.getWifiManager().getDhcpInfo();
				groupAddress = InetAddress.getByAddress(MDNS_ADDR);

				// Android Wi-Fi drops multicast packets unless a multicast lock is held; the lock
				// is released on the setup failure path and after the loop.
				wifiLock = netUtil.getWifiManager().createMulticastLock(
						"unmote");
				wifiLock.acquire();

				openSocket();

			} catch (Exception ex) {
				// Any setup failure ends the thread before a query is sent, leaving mDnsName
				// empty.
				Log.d(TAG, ex.toString());
				if (wifiLock != null && wifiLock.isHeld())
					wifiLock.release();
				return;
			}

			byte[] packetBuf = new byte[BUFFER_SIZE];
			DatagramPacket msgDatagram = new DatagramPacket(packetBuf,
					packetBuf.length);

			// send query
			query(m_Query);

			while (mRunning) {
				// Clears the previous packet's bytes before the buffer is reused.
				Arrays.fill(packetBuf, (byte) 0x00);
				try {
					multicastSocket.receive(msgDatagram);
				} catch (IOException ex) {
				}

				DNSMessage msg = null;
				try {
					msg = new DNSMessage(msgDatagram.getData(),
							msgDatagram.getOffset(), msgDatagram.getLength());
				} catch (Exception ex) {

					// Packets that fail to decode are skipped and the loop keeps reading.
					continue;
				}

				if (msg.haveResponse()) {
					String strMsg = msg.toString().trim();
					if (strMsg.contains(m_Query)) {
						// Keeps the text after "PTR ": for example "... PTR printer.local" becomes
						// "printer.local", then "printer" after the suffix is stripped below.
						strMsg = strMsg.substring(strMsg.indexOf("PTR") + 4); // 4: the length of "PTR "
						if (strMsg.endsWith(".local")) {
							strMsg = strMsg.substring(0, strMsg.length() - 6); // 6: the length of ".local"
						}
						strMsg = strMsg.trim();
						mDnsName = strMsg;
						mRunning = false;
					}
				}

			}

			wifiLock.release();
			Log.v(TAG, "stopping network thread");
		}

		private void openSocket() throws IOException {

			multicastSocket = new MulticastSocket(MDNS_PORT);
			multicastSocket.setTimeToLive(2);
			multicastSocket.setReuseAddress(true);
			multicastSocket.setNetworkInterface(networkInterface);
			multicastSocket.joinGroup(groupAddress);

		}

		private void query(String serviceType) {
			try {
				DNSMessage q = new DNSMessage(serviceType);
				byte[] out = q.serialize();
				DatagramPacket packet = new DatagramPacket(out, out.length,
						InetAddress.getByAddress(MDNS_ADDR), MDNS_PORT);
				multicastSocket.send(packet);
			} catch (Exception ignore) {
			}
		}
	}

	public static String getnameFromIp(Context activity, String ip) {
		String dnsName = "";
		String[] ips = ip.split("\\.");
		// Input that does not split into exactly four dot-separated parts returns empty without
		// starting a thread.
		if (ips.length != 4) {
			return "";
		} else {
			// Reverses the octets to build the reverse-lookup name: "a.b.c.d" becomes
			// "d.c.b.a.in-addr.arpa".
			NetThread mNetThread = new NetThread(activity, ips[3] + "."
					+ ips[2] + "." + ips[1] + "." + ips[0] + ".in-addr.arpa");
			mNetThread.start();
			try {
				// Waits at most ten seconds; stopNetwork then ends the loop if no answer arrived,
				// and the result is empty in that case.
				mNetThread.join(10000);
				mNetThread.stopNetwork();
				dnsName = mNetThread.getDnsName();
			} catch (Exception ex) {
				Log.d("network", ex.toString());
			}
		}
		return dnsName;
	}
}
