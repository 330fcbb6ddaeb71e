/*
 * Orders raw values by the string the content resolver returns for text indexing, comparing with
 * String.compareTo; the instance method and the static compare_static give the same result.
 */
package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

public class LexicographicContentComperator<V> implements Comparator<V> {
	
	private final IContentResolver<V> contentResolver;
	
	public LexicographicContentComperator(IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public int compare(V a, V b) {
		return compare_static(a, b, this.contentResolver);
	}
	
	public static <T> int compare_static(T a, T b, IContentResolver<T> contentResolver) {
		
		String aContent = contentResolver.getContentAsStringForTextIndexing(a);
		String bContent = contentResolver.getContentAsStringForTextIndexing(b);
		
		// Case-sensitive by UTF-16 code: "Zoo" sorts before "apple". A null content for either
		// value throws a NullPointerException.
		return aContent.compareTo(bContent);
	}
}
