/*
 * Renders an item's name as escaped HTML: the new name if there is no old one, the old name if
 * there is no new one, otherwise both around an arrow span.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

public class VersionSummaryItem implements ToHtml {

	public String oldName, newName;

	@Override
	public String toHtml(String indent) {
		if (oldName == null)
			return indent + EncTool.htmlText(newName);
		if (newName == null)
			return indent + EncTool.htmlText(oldName);

		return indent + EncTool.htmlText(oldName) + "<span class='arrow'></span>" + EncTool.htmlText(newName);
	}

}
