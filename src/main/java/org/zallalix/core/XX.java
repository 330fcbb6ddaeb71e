package org.zallalix.core;

import org.zallalix.base.Base;

/**
 * The helpers of {@link Base} under a short name, e.g. XX.toId("a") in the web shell.
 */
public class XX extends Base {

	private XX() {
	}

}
