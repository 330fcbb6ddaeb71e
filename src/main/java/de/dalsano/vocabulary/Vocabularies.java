package de.dalsano.vocabulary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zallalix.base.XId;

/**
 * Knows every {@link Vocabulary} created so far.
 */
public class Vocabularies {

	private static final List<Vocabulary> vocabularies = new CopyOnWriteArrayList<Vocabulary>();

	static void register(Vocabulary vocabulary) {
		vocabularies.add(vocabulary);
	}

	/**
	 * @return the id without the namespace of the vocabulary it belongs to (the longest, if
	 *         several match); the whole id if it belongs to none
	 */
	public static String getLocalname(XId id) {
		String s = id.toString();
		int cut = 0;
		for(Vocabulary v : vocabularies) {
			if(v.contains(id)) {
				cut = Math.max(cut, v.getNamespace().length() + 1);
			}
		}
		return s.substring(cut);
	}

}
