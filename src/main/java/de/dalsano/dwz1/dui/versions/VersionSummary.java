/*
 * Collects the differences between two versions and renders them as one HTML fragment. The
 * differences are grouped as items, properties and statements, and each group is split into added,
 * removed and, except for statements, changed lists. Callers such as Versions.toVersionSummary
 * fill the public lists and then call toHtml. Each entry renders itself through the ToHtml
 * interface.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.elements.Div;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.list.UnorderedList;
import de.dalsano.htmlwidgets.parts.Attribute;

import java.util.ArrayList;
import java.util.List;

public class VersionSummary {

	public List<VersionSummaryItem> addedItems = new ArrayList<VersionSummaryItem>();
	public List<VersionSummaryItem> removedItems = new ArrayList<VersionSummaryItem>();
	public List<VersionSummaryItem> changedItems = new ArrayList<VersionSummaryItem>();

	public List<VersionSummaryProperty> addedProperties = new ArrayList<VersionSummaryProperty>();
	public List<VersionSummaryProperty> removedProperties = new ArrayList<VersionSummaryProperty>();
	public List<VersionSummaryProperty> changedProperties = new ArrayList<VersionSummaryProperty>();

	public List<VersionSummaryStatement> addedStatements = new ArrayList<VersionSummaryStatement>();
	public List<VersionSummaryStatement> removedStatements = new ArrayList<VersionSummaryStatement>();

	/**
	 * Builds a div of class diff holding up to three group divs in the order items, properties,
	 * statements, with the lists inside each group ordered added, changed, removed. A group div is
	 * attached only when at least one of its lists has entries. When every list is empty the
	 * result is the empty string, not an empty div.
	 */
	public String toHtml() {
		Div diffDiv = new Div(null, new Attribute[0]).cssClasses("diff");

		Div items = new Div(null, new Attribute[0]).cssClasses("items");
		add(items, "added", addedItems);
		add(items, "changed", changedItems);
		add(items, "removed", removedItems);
		if (!items.isEmpty())
			diffDiv.children.add(items);

		Div properties = new Div(null, new Attribute[0]).cssClasses("properties");
		add(properties, "added", addedProperties);
		add(properties, "changed", changedProperties);
		add(properties, "removed", removedProperties);
		if (!properties.isEmpty())
			diffDiv.children.add(properties);

		Div statements = new Div(null, new Attribute[0]).cssClasses("statements");
		add(statements, "added", addedStatements);
		add(statements, "removed", removedStatements);
		if (!statements.isEmpty())
			diffDiv.children.add(statements);

		return diffDiv.isEmpty() ? "" : diffDiv.toHtml("  ");
	}

	/**
	 * Adds a span of the given class wrapping a list with one li per entry, each rendered with no
	 * indent. An empty source list adds nothing, and that is what keeps an unused group div empty
	 * and out of the output.
	 */
	private static void add(Div parent, String cssClass, List<? extends ToHtml> srcList) {
		if (srcList.isEmpty())
			return;
		Span childSpan = new Span(null, new Attribute[0]).cssClasses(cssClass);
		UnorderedList ul = new UnorderedList(parent, new Attribute[0]);
		for (ToHtml vsp : srcList) {
			ul.li_HTML(vsp.toHtml(""), new Attribute[0]);
		}
		childSpan.html(ul);
		parent.children.add(childSpan);
	}

}
