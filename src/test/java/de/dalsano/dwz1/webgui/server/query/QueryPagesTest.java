/*
 * Checks the search, query, graph and ext pages against a server on a booted model, into which the
 * class setup adds a few items, a relation and a property through the UI before any test runs. The
 * ids of those items are taken from the redirect paths with the "/item/" prefix cut off and kept
 * in static fields, so the tests can build expected links, query parameters and SPARQL IRIs from
 * them. The tests have no fixed order, and several add properties or items of their own on top of
 * the shared data. Expected output is matched as literal HTML, JSON or text fragments.
 */
package de.dalsano.dwz1.webgui.server.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalsano.dwz1.webgui.WebGuiTestBase;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search, query, graph and ext pages through the server on a booted model: QrySun -qryOrbits-&gt;
 * QryMoon, QrySun has the property qryColour = yellow, and QrySun Spot is a second QrySun item.
 */
public class QueryPagesTest extends WebGuiTestBase {

	/**
	 * Item ids without the "/item/" prefix; orbits and colour are the ids of the relation and
	 * property items.
	 */
	private static String sun, moon, orbits, colour;

	@BeforeClass
	public static void startBootAndAddItems() throws Exception {
		startServer();
		bootModel();
		sun = create("QrySun").substring("/item/".length());
		moon = create("QryMoon").substring("/item/".length());
		create("QrySun Spot");
		post("/item/" + sun + "/relation", "relName", "qryOrbits", "oName", "QryMoon");
		post("/item/" + sun + "/property", "pName", "qryColour", "pValue", "yellow");
		// The relation and property names became items of their own, and byName reaches them by
		// redirect.
		orbits = location(get("/items/byName?name=qryOrbits")).substring("/item/".length());
		colour = location(get("/items/byName?name=qryColour")).substring("/item/".length());
	}

	/**
	 * The tail of an item link as the pages render it, with a single-quoted href.
	 */
	private static String link(String id, String name) {
		return "href='/item/" + id + "'>" + name + "</a>";
	}

	private static int count(String s, String part) {
		// The limit -1 keeps trailing empty strings, so an occurrence at the very end is counted
		// too: "xax" split on "x" gives 3 pieces, hence 2.
		return s.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void fulltextSearchListsMatchesAndSingleHitRedirects() throws Exception {
		String list = page("/query/items/fulltext?query=QrySun");
		// The quotes in the heading arrive HTML-escaped. QrySun and QrySun Spot both match, so the
		// search lists them rather than redirecting.
		assertTrue(list, list.contains("<h1>Search &#39;QrySun&#39;</h1>") && list.contains("2 items match"));
		assertTrue(list.contains(link(sun, "QrySun")) && list.contains(">QrySun Spot</a>"));
		assertEquals("/item/" + moon, location(get("/query/items/fulltext?query=QryMoon")));
		assertTrue(page("/query/items/fulltext?query=QryNothing").contains("No item matches <strong>QryNothing</strong>"));
		assertTrue(page("/query/items").contains("formaction=\"/query/items/subitems\""));
	}

	@Test
	public void fulltextHitInPropertyValueLeadsToItsItem() throws Exception {
		// Full-text search also matches property values, and a single hit on yellow redirects to
		// the item that holds it.
		assertEquals("/item/" + sun, location(get("/query/items/fulltext?query=yellow")));
		post("/item/" + moon + "/property", "pName", "qryYear", "pValue", "1815");
		String spot = location(get("/items/byName?name=" + enc("QrySun Spot"))).substring("/item/".length());
		post("/item/" + spot + "/property", "pName", "qryYear", "pValue", "1815");
		// Two items carry the value 1815, so the search lists both instead of redirecting.
		String list = page("/query/items/fulltext?query=1815");
		assertTrue(list, list.contains("2 items match") && list.contains(link(moon, "QryMoon")) && list.contains(link(spot, "QrySun Spot")));
	}

	@Test
	public void subitemSearchFindsNamesContainingTheQuery() throws Exception {
		assertTrue(page("/query/items/subitems?query=QrySun").contains("2 items match"));
		// "QrySun S" matches only QrySun Spot, so the subitem search redirects straight to it.
		String spot = location(get("/query/items/subitems?query=" + enc("QrySun S")));
		assertTrue(page(spot).contains("<h1>QrySun Spot</h1>"));
	}

	@Test
	public void autocompleteAndPrefetchAnswerTheSearchBoxJson() throws Exception {
		// With output=json, autocomplete returns the exact array: xid, name and the query as the
		// token. Prefetch, by contrast, tokenises the lowercased name.
		assertEquals("[{\"xid\":\"" + moon + "\",\"value\":\"QryMoon\",\"tokens\":[\"QryMo\"]}]",
				page("/query/items/autocomplete?query=QryMo&output=json"));
		assertTrue(page("/query/items/autocomplete?query=QryMo").contains("\"value\":\"QryMoon\""));
		String all = page("/query/prefetch");
		assertTrue(all.startsWith("[{\"xid\":") && all.contains("\"value\":\"QryMoon\",\"tokens\":[\"qrymoon\"]"));
		String relations = page("/query/prefetch?filter=relation");
		// filter=relation limits prefetch to relation items, so QryMoon is absent.
		assertTrue(relations.contains("\"value\":\"qryOrbits\"") && !relations.contains("QryMoon"));
		String layout = page("/query/items");
		assertTrue(layout.contains("data-prefetch=\"/query/prefetch\" data-remote=\"/query/items/autocomplete?output=json\""));
		for (String js : new String[] { "/s/typeaheadjs/0.9.3/typeahead.min.js", "/s/dwz/search.js" }) {
			assertTrue(layout.contains("<script src=\"" + js + "\">"));
			assertEquals(200, get(js).statusCode());
		}
	}

	@Test
	public void spoQueryBySubjectPredicateObjectOrNames() throws Exception {
		String triple = "<td class=\"stmtpart subject\"><a class='query' " + link(sun, "QrySun") + "</td>";
		// The same triple is asked for by subject id, predicate id, object id, and by names with
		// "*" as a wildcard. Each form must find exactly that one triple.
		for (String q : new String[] { "s=" + sun, "p=" + orbits, "o=" + moon, "sName=QrySun&pName=qryOrbits&oName=*" }) {
			String spo = page("/query/spo?" + q);
			assertTrue(q + spo, spo.contains(triple) && spo.contains(link(moon, "QryMoon")) && spo.contains("Triples found: 1"));
		}
		assertTrue(page("/query/spo?pName=qryOrbits").contains("<h1>Query (*,qryOrbits,*)</h1>"));
		String all = page("/query/spo?s=*&pName=*");
		// With s=* and pName=* the page shows the (*,*,*) heading and the query form, but no
		// result table.
		assertTrue(all.contains("<h1>Query (*,*,*)</h1>") && all.contains("name=\"sName\"") && !all.contains("spo-table"));
	}

	@Test
	public void tableQueryCellsSaveValues() throws Exception {
		assertTrue(page("/query/table").contains("action=\"/query/table/do\""));
		// Subjects and predicates are comma-separated lists that accept names or ids; colour is
		// given by id and qryOrbits by name. An unknown subject is reported rather than failing
		// the page.
		String table = page("/query/table/do?subjects=" + enc("QrySun, QryMoon, QryNobody") + "&predicates="
				+ enc(colour + ",qryOrbits"));
		assertTrue(table.contains("No item named: [QryNobody]") && table.contains(link(orbits, "qryOrbits")));
		assertTrue(table.contains("name=\"oValue\" value=\"yellow\""));
		String cell = "action=\"/item/" + moon + "/property/" + colour + "\"";
		assertTrue(table.contains(cell));
		// Saving a cell with the table page as Referer redirects back to the table instead of to
		// the item.
		assertEquals("/query/table", location(send(form("/item/" + moon + "/property/" + colour, "oValue", "silver").header("Referer", base + "/query/table"))));
		table = page("/query/table/do?subjects=QrySun,QryMoon&predicates=qryColour,qryOrbits");
		assertTrue(table.contains("name=\"oValue\" value=\"silver\"") && table.contains(link(moon, "QryMoon")));
		// more subjects than predicates: a subject's property is not listed again as an object
		String a = create("TblA").substring("/item/".length()), b = create("TblB").substring("/item/".length());
		// tblKey is both a relation and a property of TblA, and the check below expects TblB's
		// link exactly once in the table.
		post("/item/" + a + "/relation", "relName", "tblKey", "oName", "TblB");
		post("/item/" + a + "/property", "pName", "tblKey", "pValue", "v");
		table = page("/query/table/do?subjects=TblA,TblB,QryMoon&predicates=tblKey");
		assertTrue(table, table.contains("name='oValue' value='v'") && count(table, link(b, "TblB")) == 1);
	}

	@Test
	public void sparqlShowsResultTableOrTheError() throws Exception {
		// The subject IRI is built from the item id after the fixed scheme prefix used in these
		// queries.
		String q = "SELECT ?o WHERE { <zallalix://" + sun + "> ?p ?o }";
		String result = post("/query/sparql", "query", q).body();
		assertTrue(result, result.contains("<th>o</th>") && result.contains(link(moon, "QryMoon")) && result.contains("<td>yellow</td>"));
		assertTrue(page("/query/sparql?query=" + enc(q)).contains(link(moon, "QryMoon")));
		// columns in SELECT order, an unbound variable gives an empty cell
		q = "SELECT ?y ?o ?k WHERE { ?s <zallalix://" + orbits + "> ?o . ?s <zallalix://" + colour + "> ?y"
				+ " OPTIONAL { ?s <zallalix://" + moon + "> ?k } }";
		result = post("/query/sparql", "query", q).body();
		// Whitespace between tags is removed so the row compares without layout. ?k never binds,
		// so its cell is empty.
		assertTrue(result, result.replaceAll(">\\s+<", "><").contains("<th>y</th><th>o</th><th>k</th></tr><tr><td>yellow</td>"
				+ "<td><a class='app' " + link(moon, "QryMoon") + "</td><td></td></tr></table>"));
		String error = post("/query/sparql", "query", "SELEC nothing").body();
		// A malformed query is shown as a danger alert naming the parser's exception class.
		assertTrue(error, error.contains("<div class=\"alert alert-danger\">org.openrdf.query.MalformedQueryException"));
		// Without a query, the form is pre-filled with an all-triples query limited to 50.
		assertTrue(page("/query/sparql").contains("SELECT ?s ?p ?o WHERE { ?s ?p ?o } LIMIT 50</textarea>"));
	}

	@Test
	public void graphPageLoadsD3JsonOfTheContext() throws Exception {
		String graph = page("/graph/" + sun + "?maxDepth=2&canvas=1600x1200");
		// The graph page passes maxDepth on to its data-json URL, adds maxNodes=-1 and echoes the
		// canvas size.
		assertTrue(graph, graph.contains("data-json=\"/ext/d3/" + sun + "?maxDepth=2&amp;maxNodes=-1\"")
				&& graph.contains("data-canvas=\"1600x1200\"") && graph.contains("<link rel=\"stylesheet\" href=\"/ext/css\">"));
		for (String s : new String[] { "/s/d3js/3.5.17/d3.min.js", "/s/dwz/graph.js" }) {
			assertTrue(graph.contains("<script src=\"" + s + "\">") && get(s).statusCode() == 200);
		}
		// Whitespace is stripped so the JSON compares without formatting. Node 0 is QrySun at
		// depth 0, node 1 is QryMoon at depth 1, and the link between them carries the relation's
		// name.
		String json = page("/ext/d3/" + sun + "?maxDepth=2&maxNodes=-1").replaceAll("\\s", "");
		assertTrue(json, json.startsWith("{\"captions\":[") && json.contains("\"label\":\"QrySun\",\"depth\":0")
				&& json.contains("\"label\":\"QryMoon\",\"depth\":1"));
		assertTrue(json.contains("{\"source\":0,\"target\":1,\"label\":\"qryOrbits\""));
	}

	@Test
	public void cssIsGeneratedFromStyleProperties() throws Exception {
		// The property is set by its id via pId. ${this} becomes the item's id in the generated
		// CSS, and the euro sign checks that non-ASCII text survives.
		post("/item/" + moon + "/property", "pId", "contextGraph-styleCss", "pValue", ".${this} circle { fill: silver; } /* € */");
		HttpResponse<String> css = get("/ext/css");
		assertTrue(css.headers().firstValue("Content-Type").get().startsWith("text/css"));
		assertTrue(css.body(), css.body().startsWith("/* auto-generated CSS */\n")
				&& css.body().contains("\n." + moon + " circle { fill: silver; } /* € */\n"));
	}

	@Test
	public void rawDumpsTheItem() throws Exception {
		String raw = page("/ext/raw/" + sun);
		// The raw dump opens with the entity's id and name, then lists its one stated triple as
		// ids.
		assertTrue(raw, raw.startsWith("Entity '" + sun + "':\n[" + sun + "]='QrySun'\n"));
		assertTrue(raw.contains("Triples (1):\n" + sun + " " + orbits + " " + moon + " (stated)"));
	}

	@Test
	public void importCsvAddsItemsAttributesAndRelations() throws Exception {
		// The file lives in the base class's temporary folder, which is removed after the class.
		File csv = tmp.newFile("people.csv");
		// Both rows point to QryBerlin through qryLivesIn, so the spo query below finds two
		// statements. propQryAge ends up stored as an attribute.
		Files.writeString(csv.toPath(), "item,propQryAge,qryLivesIn\nQryCarla,42,QryBerlin\nQryDieter,null,QryBerlin\n");
		String out = page("/ext/importCsv?path=" + enc(csv.getAbsolutePath()));
		assertTrue(out, out.contains("Item 'QryCarla':  'propQryAge' = '42'; 'qryLivesIn' = 'QryBerlin';")
				&& out.endsWith("\nDone."));
		assertEquals(2, count(page("/query/spo?pName=qryLivesIn&oName=QryBerlin"), ">QryBerlin</a>"));
		// The two redirect paths are joined so that one matcher yields Carla's id first and
		// propQryAge's id second.
		Matcher m = Pattern.compile("/item/(\\w+)").matcher(location(get("/items/byName?name=QryCarla")) + " "
				+ location(get("/items/byName?name=propQryAge")));
		m.find();
		String carla = m.group(1);
		m.find();
		// Carla's raw dump lists the attribute by its item id, with 42 as a String.
		assertTrue(page("/ext/raw/" + carla).contains("* " + m.group(1) + " = '42' (String)"));
		// A missing file is answered with a plain message on a 200 page.
		assertEquals("File /nowhere.csv not found.", page("/ext/importCsv?path=/nowhere.csv"));
	}

}
