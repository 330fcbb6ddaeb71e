package de.dalsano.textsearch;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Equality and hash use only the value, so two matches for the same value count as one in a set,
 * whatever their quality or matched strings.
 */
public class Match<V> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public String toString() {
		return "Match for '" + this.value + "' q=" + q()
				+ " strings=" + this.matchedStrings;
	}
	
	private final Set<String> matchedStrings = new HashSet<>();
	private V value;
	
	public Set<String> getMatchedStrings() {
		return this.matchedStrings;
	}
	
	/**
	 * Create new Match with undefined quality
	 * 
	 * @param value
	 */
	public Match(V value) {
		// The value must be non-null because hashCode and equals dereference it.
		assert value != null;
		this.value = value;
	}
	
	/**
	 * Create new Match with defined quality
	 * 
	 * @param value
	 * @param q
	 *            quality in [0,1]
	 */
	public Match(V value, double q) {
		this(value);
		this.q = q;
	}
	
	/**
	 * Undefined {@link #q()} by default
	 */
	public double q = -1;
	
	/**
	 * @return the quality, an ordinal number >= 0. Higher value means better
	 *         quality.
	 */
	public double q() {
		// Fails under assertions while q is still -1, that is, when the match was created without
		// a quality and none was set later.
		assert this.q >= 0 : "q=" + this.q;
		return this.q;
	}
	
	/**
	 * @return the value
	 */
	public V getValue() {
		return this.value;
	}
	
	/**
	 * @param q
	 *            the quality, an ordinal value >= 0. Higher value means better
	 *            quality.
	 */
	public void setQuality(double q) {
		this.q = q;
	}
	
	/**
	 * Record that this match was caused/discovered by the given query
	 * 
	 * @param string
	 */
	public void addMatchedString(String string) {
		this.matchedStrings.add(string);
	}
	
	/**
	 * Was the string a reason for the match?
	 * 
	 * @param string
	 * @return true if this match matched because of this string
	 */
	public boolean hasMatchedString(String string) {
		return this.matchedStrings.contains(string);
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		@SuppressWarnings("unchecked")
		Match<V> other = (Match<V>)obj;
		return other.value.equals(this.value);
	}
	
}
