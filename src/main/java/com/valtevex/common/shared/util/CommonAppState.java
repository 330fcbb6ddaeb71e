package com.valtevex.common.shared.util;

/**
 * State values shared by client and server.
 */
public class CommonAppState {

	/** A yes/no state; null stands for not known yet. */
	public static enum Is {
		Yes, No
	}

}
