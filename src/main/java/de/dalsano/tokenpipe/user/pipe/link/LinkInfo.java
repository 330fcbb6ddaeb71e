package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import org.zallalix.base.XId;

/**
 * A link found in a text: where it is and where it points to.
 */
public class LinkInfo {

	private final int start;
	private final int end;
	private final String targetName;
	private final XId targetId;
	private final LinkType linkType;
	private final LinkCause cause;

	/**
	 * @param start index of the link's first char in the text
	 * @param end index after the link's last char
	 * @param targetName may be null if targetId is set
	 * @param targetId may be null if targetName is set
	 */
	public LinkInfo(int start, int end, String targetName, XId targetId, LinkType linkType, LinkCause cause) {
		assert targetName != null || targetId != null;
		this.start = start;
		this.end = end;
		this.targetName = targetName;
		this.targetId = targetId;
		this.linkType = linkType;
		this.cause = cause;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}

	public String getTargetName() {
		return this.targetName;
	}

	public XId getTargetId() {
		return this.targetId;
	}

	public LinkType getLinkType() {
		return this.linkType;
	}

	public LinkCause getCause() {
		return this.cause;
	}

}
