package de.dalsano.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A mutable JSON node: an object (the default), an array or a single value. Object entries keep
 * their insertion order. Value nodes are never changed in place, so they may be shared between
 * trees.
 */
public class JON {

	private enum Kind {
		OBJECT, ARRAY, VALUE
	}

	private Kind kind = Kind.OBJECT;

	private Map<String, JON> entries = new LinkedHashMap<String, JON>();

	private List<JON> values;

	/** String, Number, Boolean or null */
	private Object value;

	private JON() {
	}

	private static JON value(Object value) {
		JON jon = new JON();
		jon.kind = Kind.VALUE;
		jon.entries = null;
		jon.value = value;
		return jon;
	}

	/**
	 * @return a new, empty JSON object
	 */
	public static JON create() {
		return new JON();
	}

	/**
	 * Adds each space-separated class of cssClass to the space-separated list under key, unless it
	 * is there already.
	 */
	public static void addCssClasses(JON jon, String key, String cssClass) {
		String existing = jon.getString(key);
		List<String> classes = new ArrayList<String>();
		if(existing != null && !existing.trim().isEmpty()) {
			classes.addAll(Arrays.asList(existing.trim().split("\\s+")));
		}
		for(String c : cssClass.trim().split("\\s+")) {
			if(!c.isEmpty() && !classes.contains(c)) {
				classes.add(c);
			}
		}
		jon.putString(key, String.join(" ", classes));
	}

	/**
	 * Turns this node into an empty array, unless it is one already.
	 */
	public JON setTypeAsArray() {
		if(this.kind != Kind.ARRAY) {
			this.kind = Kind.ARRAY;
			this.entries = null;
			this.values = new ArrayList<JON>();
		}
		return this;
	}

	private Map<String, JON> object() {
		if(this.kind != Kind.OBJECT) {
			throw new IllegalStateException("Not a JSON object but " + this.kind);
		}
		return this.entries;
	}

	/**
	 * @return the object under key, created if there is none
	 */
	public JON goTo(String key) {
		JON child = object().get(key);
		if(child == null || child.kind == Kind.VALUE) {
			child = new JON();
			this.entries.put(key, child);
		}
		return child;
	}

	/**
	 * Appends a new, empty object to this array (an empty object becomes an array first).
	 * 
	 * @return the new object
	 */
	public JON createChildValue() {
		JON child = new JON();
		arrayValues().add(child);
		return child;
	}

	private List<JON> arrayValues() {
		if(this.kind == Kind.OBJECT && this.entries.isEmpty()) {
			setTypeAsArray();
		}
		return getValues();
	}

	/**
	 * Appends the strings to this array (an empty object becomes an array first).
	 */
	public JON add(Collection<String> strings) {
		List<JON> list = arrayValues();
		for(String s : strings) {
			list.add(value(s));
		}
		return this;
	}

	public JON putString(String key, String value) {
		object().put(key, value(value));
		return this;
	}

	public JON putInt(String key, int value) {
		return putNumber(key, value);
	}

	public JON putNumber(String key, Number value) {
		object().put(key, value(value));
		return this;
	}

	public JON putBoolean(String key, boolean value) {
		object().put(key, value(value));
		return this;
	}

	public JON putJON(String key, JON jon) {
		object().put(key, jon);
		return this;
	}

	/**
	 * Copies all entries of the other object into this one, replacing entries of the same key.
	 */
	public JON putAll(JON other) {
		object().putAll(other.object());
		return this;
	}

	/**
	 * Sets key to value, or appends separator and value to the string already there.
	 */
	public JON appendString(String key, String separator, String value) {
		String existing = getString(key);
		return putString(key, existing == null ? value : existing + separator + value);
	}

	private Object get(String key) {
		JON child = object().get(key);
		return child == null || child.kind != Kind.VALUE ? null : child.value;
	}

	/**
	 * @return the value under key as a string, or null if there is no value
	 */
	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * @return the number under key as an Integer, or null if there is no number
	 */
	public Integer getInt(String key) {
		Object v = get(key);
		return v instanceof Number ? ((Number)v).intValue() : null;
	}

	public boolean isTrue(String key) {
		return Boolean.TRUE.equals(get(key));
	}

	/**
	 * @return the live list of this array's elements; sorting it reorders the array
	 */
	public List<JON> getValues() {
		if(this.kind != Kind.ARRAY) {
			throw new IllegalStateException("Not a JSON array but " + this.kind);
		}
		return this.values;
	}

	public Set<Map.Entry<String, JON>> getKeyValueEntrySet() {
		return object().entrySet();
	}

	/**
	 * @param pretty true for line breaks and an indent of two spaces
	 * @return this node as JSON text
	 */
	public String toJson(boolean pretty) {
		StringBuilder b = new StringBuilder();
		write(b, pretty, "");
		return b.toString();
	}

	private void write(StringBuilder b, boolean pretty, String indent) {
		String inner = indent + "  ";
		switch (this.kind) {
		case VALUE:
			writeValue(b, this.value);
			return;
		case ARRAY:
			b.append('[');
			for(int i = 0; i < this.values.size(); i++) {
				b.append(i > 0 ? "," : "");
				newline(b, pretty, inner);
				this.values.get(i).write(b, pretty, inner);
			}
			if(!this.values.isEmpty()) {
				newline(b, pretty, indent);
			}
			b.append(']');
			return;
		default:
			b.append('{');
			boolean first = true;
			for(Map.Entry<String, JON> e : this.entries.entrySet()) {
				b.append(first ? "" : ",");
				first = false;
				newline(b, pretty, inner);
				writeString(b, e.getKey());
				b.append(pretty ? ": " : ":");
				e.getValue().write(b, pretty, inner);
			}
			if(!first) {
				newline(b, pretty, indent);
			}
			b.append('}');
		}
	}

	private static void newline(StringBuilder b, boolean pretty, String indent) {
		if(pretty) {
			b.append('\n').append(indent);
		}
	}

	private static void writeValue(StringBuilder b, Object v) {
		if(v instanceof String) {
			writeString(b, (String)v);
		} else if(v instanceof Double || v instanceof Float) {
			double d = ((Number)v).doubleValue();
			b.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : v.toString());
		} else {
			b.append(v);
		}
	}

	private static void writeString(StringBuilder b, String s) {
		b.append('"');
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if(c < 0x20 || c == '\u2028' || c == '\u2029') {
					b.append(String.format("\\u%04x", (int)c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof JON)) {
			return false;
		}
		JON other = (JON)o;
		return this.kind == other.kind && Objects.equals(this.entries, other.entries)
				&& Objects.equals(this.values, other.values) && Objects.equals(this.value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.kind, this.entries, this.values, this.value);
	}

}
