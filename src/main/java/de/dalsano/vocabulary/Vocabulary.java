package de.dalsano.vocabulary;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * A namespace of ids: every id "namespace-localname" belongs to it.
 */
public class Vocabulary {

	static final char SEPARATOR = '-';

	private final String namespace;

	/**
	 * @param namespace must be a valid id, e.g. "contextGraph"
	 */
	public Vocabulary(String namespace) {
		this.namespace = namespace;
		Vocabularies.register(this);
	}

	public String getNamespace() {
		return this.namespace;
	}

	/**
	 * @return the id of the term localName in this vocabulary, e.g. "contextGraph-maxDepth"
	 */
	public XId id(String localName) {
		return Base.toId(this.namespace + SEPARATOR + localName);
	}

	public boolean contains(XId id) {
		String s = id.toString();
		return s.length() > this.namespace.length() + 1 && s.startsWith(this.namespace)
				&& s.charAt(this.namespace.length()) == SEPARATOR;
	}

}
