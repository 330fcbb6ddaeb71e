/*
 * Holds configuration in five maps guarded by the object's monitor: key values split into explicit
 * and default, and class bindings split into instances, resolvers and default instances. Every key
 * read goes through tryToGet, which prefers the explicit map; the typed getters funnel into the
 * private getAs, which unwraps one-element String arrays and converts text to Boolean, Long or
 * Integer. Class lookups try the bound instance, then the resolver, then the default instance.
 * asMap and toString render sorted text views of the same state.
 */
package org.zallalix.conf;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * In-memory, thread-safe {@link IConfig}.
 */
public class Config implements IConfig {

	private static final Logger log = LoggerFactory.getLogger(Config.class);

	/**
	 * A key present here, even when mapped to null, hides its default in tryToGet and
	 * assertDefined.
	 */
	private final Map<String, Object> explicit = new HashMap<>();
	private final Map<String, Object> defaults = new HashMap<>();
	private final Map<Class<?>, Object> instances = new HashMap<>();
	private final Map<Class<?>, IResolver<?>> resolvers = new HashMap<>();
	private final Map<Class<?>, Object> defaultInstances = new HashMap<>();

	@Override
	public synchronized void set(String key, Object value) {
		this.explicit.put(key, value);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		set(key, value);
	}

	@Override
	public void setStrings(String key, String[] values) {
		set(key, values);
	}

	@Override
	public synchronized void setDefault(String key, Object value, boolean replaceExisting) {
		// With replaceExisting false the first default registered for a key wins and later calls
		// are ignored.
		if(replaceExisting || !this.defaults.containsKey(key))
			this.defaults.put(key, value);
	}

	@Override
	public synchronized <T> void setDefault(Class<T> clazz, T instance, boolean replaceExisting) {
		if(replaceExisting || !this.defaultInstances.containsKey(clazz))
			this.defaultInstances.put(clazz, instance);
	}

	@Override
	public synchronized <T> void setInstance(Class<T> clazz, T instance) {
		this.instances.put(clazz, instance);
	}

	@Override
	public synchronized <T> void setResolver(Class<T> clazz, IResolver<T> resolver) {
		this.resolvers.put(clazz, resolver);
	}

	@Override
	public synchronized Object tryToGet(String key) {
		// Uses containsKey rather than a null check, so set("a", null) over a default "x" makes
		// tryToGet("a") return null.
		return this.explicit.containsKey(key) ? this.explicit.get(key) : this.defaults.get(key);
	}

	@Override
	public boolean getBoolean(String key) {
		Boolean b = getAs(key, Boolean.class);
		// An undefined key or a null value yields false; text other than true or false makes getAs
		// throw ClassCastException.
		return b != null && b;
	}

	@Override
	public String getString(String key) {
		return getAs(key, String.class);
	}

	@Override
	public long getLong(String key) {
		// Passing required=true turns an undefined key into IllegalStateException instead of a
		// null that would fail on unboxing.
		return getAs(key, Long.class, true);
	}

	@Override
	public int getInt(String key) {
		return getAs(key, Integer.class, true);
	}

	@Override
	public Set<String> getStringSet(String key) {
		Object v = tryToGet(key);
		Set<String> set = new LinkedHashSet<>();
		// String[] also matches Object[]; arrays and collections are flattened, duplicates
		// collapse, and the LinkedHashSet keeps first-seen order.
		if(v instanceof Object[]) {
			for(Object o : (Object[])v)
				set.add(String.valueOf(o));
		} else if(v instanceof Collection) {
			for(Object o : (Collection<?>)v)
				set.add(String.valueOf(o));
		} else if(v != null) {
			set.add(v.toString());
		}
		return set;
	}

	@Override
	public <T> T getAs(String key, Class<T> type) {
		return getAs(key, type, false);
	}

	@SuppressWarnings("unchecked")
	private <T> T getAs(String key, Class<T> type, boolean required) {
		Object v = tryToGet(key);
		// Only one-element arrays are unwrapped, so a parameter given once as {"42"} converts like
		// "42".
		if(v instanceof String[] && ((String[])v).length == 1)
			v = ((String[])v)[0];
		if(v == null) {
			if(required)
				throw new IllegalStateException("Config key '" + key + "' is not defined");
			return null;
		}
		if(type.isInstance(v))
			return (T)v;
		// Trimming lets " 42 " convert to 42 and " TRUE" to true; a String target receives the
		// trimmed text of any non-String value.
		String s = v.toString().trim();
		if(type == String.class)
			return (T)s;
		if(type == Boolean.class && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")))
			return (T)Boolean.valueOf(s);
		try {
			// Numbers convert by narrowing rather than parsing, e.g. a Long 5000000000 requested
			// as Integer yields 705032704 through intValue.
			if(type == Long.class)
				return (T)(v instanceof Number ? (Long)((Number)v).longValue() : Long.valueOf(s));
			if(type == Integer.class)
				return (T)(v instanceof Number ? (Integer)((Number)v).intValue() : Integer.valueOf(s));
		} catch(NumberFormatException e) {
			// reported below
		}
		// Reached for unparsable numbers and for any target type other than String, Boolean, Long
		// or Integer that the value is not already an instance of.
		throw new ClassCastException("Config key '" + key + "' holds '" + s + "', not a " + type.getSimpleName());
	}

	@Override
	public synchronized void assertDefined(String key) {
		if(!this.explicit.containsKey(key) && !this.defaults.containsKey(key))
			throw new IllegalStateException("Config key '" + key + "' is not defined");
	}

	@Override
	public <T> T resolve(Class<T> clazz) {
		T t = tryToResolve(clazz);
		if(t == null)
			log.warn("Nothing bound to " + clazz.getName());
		return t;
	}

	@Override
	public <T> T tryToResolve(Class<T> clazz) {
		IResolver<?> resolver;
		// Only the map lookups hold the lock; the resolver is called after leaving it, so a slow
		// resolver does not block other callers.
		synchronized(this) {
			if(this.instances.containsKey(clazz))
				return clazz.cast(this.instances.get(clazz));
			resolver = this.resolvers.get(clazz);
			if(resolver == null)
				return clazz.cast(this.defaultInstances.get(clazz));
		}
		return clazz.cast(resolver.resolve());
	}

	@Override
	public synchronized Map<String, String> asMap() {
		Map<String, String> map = new TreeMap<>();
		// Defaults are copied first so that an explicit value under the same key overwrites them.
		for(Map<String, Object> m : Arrays.asList(this.defaults, this.explicit))
			for(Map.Entry<String, Object> e : m.entrySet())
				map.put(e.getKey(), toText(e.getValue()));
		return map;
	}

	private static String toText(Object v) {
		return v instanceof Object[] ? Arrays.toString((Object[])v) : String.valueOf(v);
	}

	/** one line per key, marking values that come from defaults, then the bound classes */
	@Override
	public synchronized String toString() {
		StringBuilder b = new StringBuilder();
		for(Map.Entry<String, String> e : asMap().entrySet())
			b.append(e.getKey()).append(" = ").append(e.getValue())
					.append(this.explicit.containsKey(e.getKey()) ? "" : " (default)").append('\n');
		Set<Class<?>> classes = new LinkedHashSet<>(this.instances.keySet());
		classes.addAll(this.resolvers.keySet());
		classes.addAll(this.defaultInstances.keySet());
		for(Class<?> c : classes)
			b.append(c.getName()).append(" -> ")
					.append(this.instances.containsKey(c) ? toText(this.instances.get(c))
							: this.resolvers.containsKey(c) ? "resolver" : toText(this.defaultInstances.get(c)) + " (default)")
					.append('\n');
		return b.toString();
	}
}
