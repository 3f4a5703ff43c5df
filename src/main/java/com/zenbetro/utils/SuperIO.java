package com.zenbetro.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperIO {

	private static final Logger LOGGER = LoggerFactory.getLogger(SuperIO.class);

	/**
	 * The IPv4 address of this machine on its network, taken from its interfaces so that it carries
	 * no host name; 127.0.0.1 when only loopback is there.
	 */
	public static InetAddress getMyIP() {
		InetAddress myIP = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// The first IPv4 address is kept unless it is loopback, which any later IPv4
					// address replaces. A non-loopback address therefore wins whatever the
					// interface order.
					if (address instanceof Inet4Address && (myIP == null || myIP.isLoopbackAddress()))
						myIP = address;
				}
			}
		} catch (SocketException e) {
			LOGGER.error("Erro ao ler as interfaces de rede: {}", e.getMessage());
		}
		// null when no interface has an IPv4 address or the interfaces cannot be read.
		return myIP;
	}
}
