package de.dalsano.dwzmodel.graph2.visual;

/**
 * As a user I can indicate that certain items (i.e. a set of
 * {@link de.dalsano.itemset.IItem} ) should be marked as a specific type of
 * {@link VisualNode}: 1 makes it a <u>underlined</u>, 2 <b>bold</b>, etc.
 */
public enum VisualNodeType {

	/**
	 * The ordinal is sent as "typenumber", so the order of constants is significant.
	 */
	normal, type1, type2, type3, type4, type5, type6, type7, type8;

}
