package de.dalsano.memspace;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.zallalix.annotations.IgnoreMemoryConsumption;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Estimates the memory held by object graphs. Shallow sizes assume a 64-bit JVM with compressed
 * references. Of arrays longer than {@value #SAMPLE_MIN_LENGTH}, only a fraction of the elements is
 * followed and the size of their graphs is scaled up. Fields marked {@link IgnoreMemoryConsumption}
 * and fields the module system keeps closed are not followed; classes, class loaders and threads
 * are not measured.
 */
public class Memspace {

	private static final Logger log = LoggerFactory.getLogger(Memspace.class);

	static final int SAMPLE_MIN_LENGTH = 100;

	/** per class: its shallow size and the reference fields to follow */
	private static final Map<Class<?>, Layout> LAYOUTS = Collections.synchronizedMap(new HashMap<Class<?>, Layout>());

	private static class Layout {
		long shallow = 12;
		final List<Field> followed = new ArrayList<Field>();
	}

	/** Figures of one object graph. */
	static class Stats {
		double objects, bytes;
		final Map<Class<?>, double[]> bytesPerClass = new HashMap<Class<?>, double[]>();

		@Override
		public String toString() {
			return "about " + (long) objects + " objects, " + (long) bytes + " bytes";
		}

		/** @return up to n classes by estimated bytes, largest first */
		List<Map.Entry<Class<?>, double[]>> top(int n) {
			List<Map.Entry<Class<?>, double[]>> list = new ArrayList<Map.Entry<Class<?>, double[]>>(bytesPerClass.entrySet());
			list.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
			return list.subList(0, Math.min(n, list.size()));
		}
	}

	/**
	 * Writes an HTML table with the estimated size of each servlet context attribute and of the
	 * static fields of each named class.
	 * 
	 * @param fraction share of the elements of long arrays that is followed, in (0, 1]
	 */
	public static void writeStats(ServletContext sc, double fraction, String[] classNames, Writer w) throws IOException {
		w.write("<table>\n<tr><th>root</th><th>objects (estimated)</th><th>bytes (estimated)</th></tr>\n");
		if (sc != null) {
			for (Enumeration<String> en = sc.getAttributeNames(); en.hasMoreElements();) {
				String name = en.nextElement();
				writeRow(w, "servlet context attribute " + name, measure(sc.getAttribute(name), fraction));
			}
		}
		for (String className : classNames) {
			Class<?> c;
			try {
				c = Class.forName(className);
			} catch (ClassNotFoundException e) {
				w.write("<tr><td>" + className + "</td><td colspan='2'>class not found</td></tr>\n");
				continue;
			}
			List<Object> statics = new ArrayList<Object>();
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.trySetAccessible()) {
					try {
						statics.add(f.get(null));
					} catch (IllegalAccessException e) {
						// not readable, not measured
					}
				}
			}
			writeRow(w, "static fields of " + className, measure(statics, fraction));
		}
		w.write("</table>\n");
		w.flush();
	}

	private static void writeRow(Writer w, String name, Stats s) throws IOException {
		w.write("<tr><td>" + name.replace("&", "&amp;").replace("<", "&lt;") + "</td><td style='text-align:right'>"
				+ (long) s.objects + "</td><td style='text-align:right'>" + (long) s.bytes + "</td></tr>\n");
	}

	/**
	 * Logs the estimated size of the graph below root and its ten largest classes.
	 */
	public static void dumpStats(Object root, double fraction) {
		Stats s = measure(root, fraction);
		StringBuilder b = new StringBuilder("Memspace of " + (root == null ? "null" : root.getClass().getName()) + ": " + s);
		for (Map.Entry<Class<?>, double[]> e : s.top(10)) {
			b.append("\n  ").append(e.getKey().getName()).append(": ").append((long) e.getValue()[0]).append(" bytes");
		}
		log.info(b.toString());
	}

	static Stats measure(Object root, double fraction) {
		if (fraction <= 0 || fraction > 1) {
			throw new IllegalArgumentException("fraction must be in (0,1] but is " + fraction);
		}
		int step = (int) Math.round(1 / fraction);
		Stats stats = new Stats();
		IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		Deque<Object[]> todo = new ArrayDeque<Object[]>();
		push(todo, seen, root, 1d);
		while (!todo.isEmpty()) {
			Object[] next = todo.pop();
			Object o = next[0];
			double weight = (Double) next[1];
			Class<?> c = o.getClass();
			long shallow;
			if (c.isArray()) {
				int length = Array.getLength(o);
				Class<?> ct = c.getComponentType();
				shallow = align(16 + (long) length * sizeOf(ct));
				if (!ct.isPrimitive()) {
					Object[] array = (Object[]) o;
					int s = length > SAMPLE_MIN_LENGTH ? step : 1;
					for (int i = 0; i < length; i += s) {
						push(todo, seen, array[i], weight * s);
					}
				}
			} else {
				Layout layout = layout(c);
				shallow = layout.shallow;
				for (Field f : layout.followed) {
					try {
						push(todo, seen, f.get(o), weight);
					} catch (IllegalAccessException e) {
						// not readable, not followed
					}
				}
			}
			stats.objects += weight;
			stats.bytes += shallow * weight;
			stats.bytesPerClass.computeIfAbsent(c, k -> new double[1])[0] += shallow * weight;
		}
		return stats;
	}

	private static void push(Deque<Object[]> todo, IdentityHashMap<Object, Boolean> seen, Object o, double weight) {
		if (o == null || o instanceof Class || o instanceof ClassLoader || o instanceof Thread || seen.put(o, Boolean.TRUE) != null) {
			return;
		}
		todo.push(new Object[] { o, weight });
	}

	/**
	 * Follows the accessible reference fields of c and its superclasses that are not marked
	 * {@link IgnoreMemoryConsumption}.
	 */
	private static Layout layout(Class<?> c) {
		Layout layout = LAYOUTS.get(c);
		if (layout == null) {
			layout = new Layout();
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					layout.shallow += sizeOf(f.getType());
					if (!f.getType().isPrimitive() && !f.isAnnotationPresent(IgnoreMemoryConsumption.class)
							&& f.trySetAccessible()) {
						layout.followed.add(f);
					}
				}
			}
			layout.shallow = align(layout.shallow);
			LAYOUTS.put(c, layout);
		}
		return layout;
	}

	private static int sizeOf(Class<?> t) {
		if (t == long.class || t == double.class) {
			return 8;
		}
		if (t == short.class || t == char.class) {
			return 2;
		}
		if (t == byte.class || t == boolean.class) {
			return 1;
		}
		return 4;
	}

	private static long align(long bytes) {
		return (bytes + 7) / 8 * 8;
	}

}
