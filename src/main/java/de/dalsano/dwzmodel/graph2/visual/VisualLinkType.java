package de.dalsano.dwzmodel.graph2.visual;

/**
 * As a user I can indicate that certain set of [ item ] -[ relation ]-> [ item
 * ] links should be marked as a specific type of visual links e.g. a VisualType
 * = 1 like <u>underlined</u> or 2 like <b>bold</b>, etc.
 */
public enum VisualLinkType {

	/**
	 * The ordinal is sent as "typenumber", so reordering constants changes what the browser
	 * receives.
	 */
	normal, type1, type2, type3, type4, type5, type6, type7, type8;

}
