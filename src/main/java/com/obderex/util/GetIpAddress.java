/*
 * Gives the device's IPv4 address as dotted text. The Wi-Fi address is used when Wi-Fi is on and
 * has one. Otherwise it scans the network interfaces, and it returns an empty string if none has a
 * suitable address.
 */
package com.obderex.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/** 取本机IP：优先Wi-Fi，否则取第一个非回环的IPv4地址 */
public class GetIpAddress {

	public static String getIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			// The int holds the address with its first octet in the lowest byte. 0 means Wi-Fi has
			// no address yet, so the code falls through to the interface scan.
			int ip = wifiManager.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
			}
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces, so that case
			// ends the scan with an empty result.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped, and the first other address found
					// wins, in the order the system lists them.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
