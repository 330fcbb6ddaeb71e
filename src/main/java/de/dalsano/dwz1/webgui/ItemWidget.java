package de.dalsano.dwz1.webgui;

/**
 * Marks the tables whose rows show items (the type argument of {@link de.dalsano.htmlwidgets.elements.table.Table}).
 */
public final class ItemWidget {

	private ItemWidget() {
	}

}
