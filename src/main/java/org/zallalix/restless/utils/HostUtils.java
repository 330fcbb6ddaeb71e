package org.zallalix.restless.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

public class HostUtils {

	/** @return the name of this machine, "localhost" if unknown */
	public static String getLocalHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch(UnknownHostException e) {
			return "localhost";
		}
	}

	/** @return true if the request comes from a loopback address */
	public static boolean isLocalRequest(HttpServletRequest req) {
		String addr = req.getRemoteAddr();
		try {
			// an IP literal is parsed without a name lookup
			return addr != null && InetAddress.getByName(addr).isLoopbackAddress();
		} catch(UnknownHostException e) {
			return false;
		}
	}
}
