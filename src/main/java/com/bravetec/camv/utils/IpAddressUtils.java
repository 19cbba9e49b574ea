package com.bravetec.camv.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddressUtils {
	/**
	 * Convert IP address in integer form to InetAddress.
	 * 
	 * @param hostAddress
	 *            IP address to convert
	 * @return Corresponding InetAddress
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
		// The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1.
		byte[] addressBytes = { //
				(byte) (0xff & hostAddress), //
				(byte) (0xff & (hostAddress >> 8)), //
				(byte) (0xff & (hostAddress >> 16)), //
				(byte) (0xff & (hostAddress >> 24)) };

		try {
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			// getByAddress only rejects arrays of the wrong length, and this one always has 4
			// bytes.
			throw new AssertionError();
		}
	}

	/**
	 * Convert IP address in InetAddress form to an integer.
	 * 
	 * @param hostAddress
	 *            IP address to convert, represented as InetAddress
	 * @return IP converted to integer, built from the first four address bytes
	 */
	public static int inetAddressToInt(InetAddress hostAddress) throws IllegalArgumentException {
		// A null address throws NullPointerException.
		byte[] addressBytes = hostAddress.getAddress();
		int ip = ((0xff & addressBytes[3]) << 24) | ((0xff & addressBytes[2]) << 16)
				| ((0xff & addressBytes[1]) << 8) | (0xff & addressBytes[0]);

		return ip;
	}
}
