package de.dalsano.dwz1.webgui.server.item;

/**
 * The sub-commands of the item page /item/{id}?command=...; the name is also the template.
 */
public enum ItemCommand {
	/** show the item */
	view,
	/** edit the wiki text, all of it or from start to end */
	edit,
	/** delete the entity and go to the tag cloud */
	delete
}
