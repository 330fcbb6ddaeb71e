/*
 * Renders wiki text for one page item through WikiFacet.parseToHtmlWithSideEffects and checks both
 * the HTML and the manual and auto link targets recorded on that page. Before each test, setUp
 * builds a fresh test knowledge base with four named items. render always parses on behalf of the
 * same page, so recorded targets land only on it. The entity2Href stub turns item ids and names
 * into predictable URLs that the expected HTML spells out.
 */
package de.dalsano.kfacet.impl.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.iterator.Iterators;

/**
 * Wiki text of an item rendered as the page view does it (WikiFacet.parseToHtmlWithSideEffects on
 * a MyBaseImpl), with its side effects on the item's link targets.
 */
public class WikiFacetTest {

	/**
	 * Fixed URL scheme: a resolved item links to /item/<id>, and an unresolved or ambiguous name
	 * links to /byName/<name>, so assertions can compare literal HTML.
	 */
	private final IEntity2Href entity2Href = new IEntity2Href() {
		@Override
		public String getViewItemUrl(XId itemId) {
			return "/item/" + itemId;
		}

		@Override
		public String getDisambiguateItemsUrl(String name) {
			return "/byName/" + name;
		}
	};

	private IMyBase myBase;

	private IItem page;

	@Before
	public void setUp() {
		this.myBase = MyBaseImpl.createForTest(new IoProgressReporter());
		this.page = item("page", "My Page");
		item("other", "Other Item");
		item("fourth", "Fourth Item");
		// An item named The exists, yet the expected HTML below leaves the word the unlinked.
		item("the", "The");
	}

	/**
	 * Creates an item whose string content is the given name; wiki links and auto-links resolve
	 * against that content.
	 */
	private IItem item(String id, String name) {
		return ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId(id), name,
				ChangeDatas.createWithCreationDate_Now("test", "WikiFacetTest"));
	}

	/**
	 * Always renders on behalf of page, so link side effects are recorded on that item.
	 */
	private String render(String wiki) {
		return WikiFacet.parseToHtmlWithSideEffects(this.myBase, this.entity2Href, this.page, wiki, true, true,
				true);
	}

	/**
	 * Collects the ids the page relates to by the given relation into a set, so their order does
	 * not matter.
	 */
	private Set<XId> targets(XId relation) {
		return Iterators.toSet(this.page.getRelatedBy(relation));
	}

	private static Set<XId> ids(String... ids) {
		Set<XId> set = new HashSet<XId>();
		for (String id : ids) {
			set.add(Base.toId(id));
		}
		return set;
	}

	@Test
	public void pageRendersMarkupAndLinksAndRecordsLinkTargets() {
		// The input mixes a heading, a two-item list, emphasis, a bracketed link to an existing
		// item, the loose mention fourth  item with two spaces, the page's own name, and a
		// bracketed link to a name no item has yet.
		String html = render("!!! Title\n* one\n* two\nSome __bold__ and _italic_ text on [Other Item], "
				+ "the fourth  item, every item of My Page and [New Thing].");
		// Only a prefix is checked because the last link's id is created during the parse and is
		// looked up below; the autolink keeps the two spaces of the text, and the page's own name
		// stays plain text.
		assertTrue(html, html.startsWith("<h2> Title</h2><ul><li data-listLevel=\"1\">one</li>"
				+ "<li data-listLevel=\"1\">two</li></ul>Some <strong>bold</strong> and <em>italic</em> text on "
				+ "<a class='wikilink WikiName' href='/item/other'>Other Item</a>, the "
				+ "<a class='autolink WikiName' href='/item/fourth'>fourth  item</a>, every item of My Page and "
				+ "<a class='wikilink WikiName' href='/item/"));
		// The parse created an item named New Thing; its id is needed to check the end of the
		// HTML.
		XId newThing = this.myBase.nameIndex().searchSingleItemIdByName(CanonicalName.create("New Thing"),
				this.myBase.contentResolver());
		assertTrue(html, html.endsWith("/item/" + newThing + "'>New Thing</a>.<br/>"));
		Set<XId> manual = ids("other");
		manual.add(newThing);
		// Bracketed links, including the newly created item, become manual targets; the loose
		// mention is the only auto target.
		assertEquals(manual, targets(CDS.INSTANCE.hasManualLinkTarget));
		assertEquals(ids("fourth"), targets(CDS.INSTANCE.hasAutoLinkTarget));

		// a new parse replaces the recorded targets by what it finds
		render("Other-Item and [Fourth Item]!");
		// Other-Item is auto-linked despite the hyphen, while the bracketed Fourth Item is now
		// manual.
		assertEquals(ids("fourth"), targets(CDS.INSTANCE.hasManualLinkTarget));
		assertEquals(ids("other"), targets(CDS.INSTANCE.hasAutoLinkTarget));
	}

	@Test
	public void missingAndAmbiguousTargetsLinkToTheListOfItemsWithTheName() {
		// Two items share the name Twin, so neither a bracketed link nor a loose mention can pick
		// one.
		item("twin1", "Twin");
		item("twin2", "Twin");
		// Both links point at the name list and carry the extra ambiguous class; the auto link
		// keeps the lowercase spelling from the text in its href and label.
		assertEquals("<a class='wikilink WikiName ambiguous' href='/byName/Twin'>Twin</a> and "
				+ "<a class='autolink WikiName ambiguous' href='/byName/twin'>twin</a><br/>", render("[Twin] and twin"));
		// ambiguous links are not recorded
		assertEquals(Collections.emptySet(), targets(CDS.INSTANCE.hasManualLinkTarget));
		assertEquals(Collections.emptySet(), targets(CDS.INSTANCE.hasAutoLinkTarget));

		// Calls the link translator directly for a name no item has, with a label, go, that
		// differs from the target name.
		String missing = new WikiFacet.WikiLinkToHtmlTranslator(this.myBase, this.entity2Href).createLink(
				"Nowhere <x>", null, "go", LinkType.WikiName, LinkCause.wikilink, false, true, "test");
		// The name is HTML-escaped in the href, and the link gets the missing class.
		assertEquals("<a class='wikilink WikiName missing' href='/byName/Nowhere &lt;x&gt;'>go</a>", missing);
		// Unlike the [New Thing] parse above, building this link creates no item with the name.
		assertFalse(this.myBase.nameIndex().hasItemsWithName(CanonicalName.create("Nowhere <x>"),
				this.myBase.contentResolver()));
	}

}
