package org.zallalix.index;

/**
 * Enum helpers.
 */
public class EnumUtils {
	
	/**
	 * @return the constant with the given name, or null for a null or unknown name
	 */
	public static <E extends Enum<E>> E valueOf(Class<E> enumClass, String name) {
		if(name == null)
			return null;
		for(E e : enumClass.getEnumConstants()) {
			if(e.name().equals(name))
				return e;
		}
		return null;
	}
	
}
