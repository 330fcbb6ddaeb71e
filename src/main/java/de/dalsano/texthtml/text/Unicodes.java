package de.dalsano.texthtml.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.zallalix.index.IIntegerRangeIndex;
import org.zallalix.index.impl.IntegerRangeIndex;

/**
 * Character sets and Unicode code point ranges used for names and tokenizing.
 */
public class Unicodes {

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	/** control characters, line and paragraph separators and non-characters */
	private static final int[][] NO_NAME = { { 0x00, 0x1F }, { 0x7F, 0x9F }, { 0x2028, 0x2029 },
			{ 0xFFFE, 0xFFFF } };

	/** white space and control characters */
	private static final int[][] PURE_SEPARATOR = { { 0x00, 0x20 }, { 0x7F, 0xA0 }, { 0x1680, 0x1680 },
			{ 0x2000, 0x200B }, { 0x2028, 0x2029 }, { 0x202F, 0x202F }, { 0x205F, 0x205F },
			{ 0x3000, 0x3000 }, { 0xFEFF, 0xFEFF } };

	/** ASCII and Latin-1 punctuation and symbols, general and CJK punctuation */
	private static final int[][] PUNCTUATION = { { 0x21, 0x2F }, { 0x3A, 0x40 }, { 0x5B, 0x60 },
			{ 0x7B, 0x7E }, { 0xA1, 0xA9 }, { 0xAB, 0xB1 }, { 0xB4, 0xB4 }, { 0xB6, 0xB8 },
			{ 0xBB, 0xBB }, { 0xBF, 0xBF }, { 0xD7, 0xD7 }, { 0xF7, 0xF7 }, { 0x2010, 0x2027 },
			{ 0x2030, 0x205E }, { 0x3001, 0x3003 }, { 0x3008, 0x3011 } };

	/**
	 * Characters that no name may contain.
	 */
	public static final IIntegerRangeIndex unicodeNoName = ranges(NO_NAME);

	/**
	 * Characters that separate words in a phrase.
	 */
	public static final IIntegerRangeIndex unicodePureSeparator = ranges(PURE_SEPARATOR);

	/**
	 * Characters that separate tokens in a word: the pure separators and punctuation.
	 */
	public static final IIntegerRangeIndex unicodeSeparator_or_mixed = ranges(PURE_SEPARATOR, PUNCTUATION);

	private static IIntegerRangeIndex ranges(int[][]... rangeLists) {
		IntegerRangeIndex index = new IntegerRangeIndex();
		for(int[][] rangeList : rangeLists) {
			for(int[] range : rangeList) {
				index.index(range[0], range[1]);
			}
		}
		return index;
	}

}
