/*
 * Builds a form and a table with the widget classes and compares their indented HTML with expected
 * strings. The html helper lets the expectations use single quotes in place of double quotes.
 */
package de.dalsano.htmlwidgets;

import static org.junit.Assert.assertEquals;

import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.form.TextInput;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.elements.table.TableCell;
import de.dalsano.htmlwidgets.elements.table.TableRow;
import de.dalsano.htmlwidgets.parts.HtmlNode;

import org.junit.Test;

public class HtmlWidgetsTest {

	/** expected HTML written with ' for " */
	private static String html(String s) {
		// Every ' becomes ", so an expected string cannot contain a literal single quote.
		return s.replace('\'', '"');
	}

	@Test
	public void formWithHiddenTextAndSubmitInputs() {
		Form form = new Form(null, Form.METHOD.POST, "/item/a?x=1&y=2");
		form.inputHidden("oId", "").cssClasses("autocomplete-item-id");
		// The cssClasses calls add up: "typeahead" then "submit" gives class 'typeahead submit'.
		form.inputText("New target...", "oName", "Tom & \"<Jerry>\"").cssClasses("typeahead")
				.addAttribute("required", "required").cssClasses("submit");
		form.inputSubmit("!");
		// Made with the form as parent but not added through it, this input does not appear in the
		// output.
		new TextInput(form, "not", "attached", null);
		// The action's & becomes &amp;, and the value escapes &, ", < and >.
		assertEquals(html("  <form method='post' action='/item/a?x=1&amp;y=2'>\n"
				+ "    <input class='autocomplete-item-id' type='hidden' name='oId' value=''/>\n"
				+ "    <input class='typeahead submit' type='text' placeholder='New target...' name='oName'"
				+ " value='Tom &amp; &quot;&lt;Jerry&gt;&quot;' required='required'/>\n"
				+ "    <input type='submit' value='!'/>\n  </form>"), form.toHtml("  "));
	}

	@Test
	public void tableRowWithHtmlNodeCell() {
		Table<Object> table = new Table<Object>().cssClasses("table");
		TableRow row = table.row().cssClasses("forward");
		TableCell cell = row.dataCell("<b>rel</b>");
		// The HtmlNode's markup goes out unescaped on its own indented line inside the td. The
		// cell value is then emptied, so only the node shows.
		cell.html(new HtmlNode(cell.getValue() + " (3)"));
		cell.setValue("");
		row.headerCell().setValue("h");
		assertEquals(html("<table class='table'>\n  <tr class='forward'>\n    <td>\n      <b>rel</b> (3)\n"
				+ "    </td>\n    <th>h</th>\n  </tr>\n</table>"), table.toString());
	}

}
