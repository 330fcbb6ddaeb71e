/*
 * Builds graphs from a four-item knowledge base, starting at A, and checks how maxDepth and
 * maxNodes cut them. setUp makes a fresh base before each test. The graph helper always starts
 * from A alone. nodeIds and links turn the JSON into comparable strings; link endpoints are looked
 * up through the node order. The tests check node sets, links and the "frontier" CSS class, which
 * the assertions tie to nodes and links that were not explored. The last test also compares the
 * result with the VisualGraphs package.
 */
package de.dalsano.dwzmodel.graph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwzmodel.graph.visual.VisualGraphs;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.zallalix.base.XId;

/**
 * A knowledge base as the program creates it, with A likes B, A knows C and C likes D: B and C are
 * at depth one, D at depth two.
 */
public class GraphsTest {

	/**
	 * One change data is shared by every item and relation the fixture creates.
	 */
	private final IChangeData cd = ChangeDatas.createWithCreationDate_Now("test", "GraphsTest");
	private IMyBase myBase;
	private XId a, b, c, d, likes, knows;

	@Before
	public void setUp() {
		// A new base for each test, so items made in one test never show up in another.
		this.myBase = MyBaseImpl.createForTest(new IoProgressReporter());
		this.a = item("A");
		this.b = item("B");
		this.c = item("C");
		this.d = item("D");
		this.likes = item("likes");
		this.knows = item("knows");
		// A gets two neighbours, B through likes and C through knows, so both are at depth one; D
		// is reachable only through C, which puts it at depth two.
		ItemSets.addRelated(this.myBase.itemSet(), this.a, this.likes, this.b, this.cd);
		ItemSets.addRelated(this.myBase.itemSet(), this.a, this.knows, this.c, this.cd);
		ItemSets.addRelated(this.myBase.itemSet(), this.c, this.likes, this.d, this.cd);
	}

	/**
	 * Relation items such as likes and knows are plain named items too, made the same way as A to
	 * D.
	 */
	private XId item(String name) {
		return MyBases.createNameItem(this.myBase, name, this.cd).getId();
	}

	/**
	 * The start set holds only A. The tests pass a maxNodes of -1 where depth alone should decide,
	 * and it still yields all three depth-one nodes.
	 */
	private JON graph(int maxDepth, int maxNodes) {
		return Graphs.createGraphAsJSON(this.myBase, new TreeSet<XId>(Arrays.asList(this.a)), new TreeSet<XId>(),
				maxDepth, maxNodes);
	}

	/**
	 * Keeps the JSON node order, because link source and target are positions in this list.
	 */
	private static List<String> nodeIds(JON jon) {
		List<String> ids = new ArrayList<String>();
		for(JON node : jon.goTo("nodes").getValues()) {
			ids.add(node.getString("xid"));
		}
		return ids;
	}

	/** "source -relation-> target" by xid */
	private static Set<String> links(JON jon) {
		// Each link's source and target index is resolved through the node list. For example,
		// source 0 and target 1 over likes becomes "A -likes-> B", with xid strings in place of
		// the names.
		List<String> ids = nodeIds(jon);
		// A set, so the order of links in the JSON does not affect the comparison.
		Set<String> links = new HashSet<String>();
		for(JON link : jon.goTo("links").getValues()) {
			links.add(ids.get(link.getInt("source")) + " -" + link.getString("xid") + "-> "
					+ ids.get(link.getInt("target")));
		}
		return links;
	}

	private static boolean isFrontier(JON entity) {
		String css = entity.getString("class");
		// The class attribute may hold several space-separated classes; "node frontier" counts,
		// and a missing attribute counts as not frontier.
		return css != null && Arrays.asList(css.split(" ")).contains("frontier");
	}

	@Test
	public void depthOneGivesExactlyTheItemsAndRelationsWithinIt() {
		// Depth 1 leaves out D and the C-likes-D link, since D lies one step beyond C.
		JON jon = graph(1, -1);
		List<String> ids = nodeIds(jon);
		assertEquals("central node first", this.a.toString(), ids.get(0));
		assertEquals(new HashSet<String>(Arrays.asList("" + this.a, "" + this.b, "" + this.c)), new HashSet<String>(ids));
		assertEquals(new HashSet<String>(Arrays.asList(this.a + " -" + this.likes + "-> " + this.b,
				this.a + " -" + this.knows + "-> " + this.c)), links(jon));
		List<JON> nodes = jon.goTo("nodes").getValues();
		assertFalse(isFrontier(nodes.get(0)));
		// Positions 1 and 2 are B and C in either order; the test checks only that both are marked
		// frontier.
		assertTrue("nodes at maxDepth are not explored", isFrontier(nodes.get(1)) && isFrontier(nodes.get(2)));
	}

	@Test
	public void maxNodesCutsTheGraphAndMarksTheFrontier() {
		// Depth 2 would reach D, but a limit of 2 nodes keeps only A and one neighbour. The one
		// link between them is kept, and it is marked frontier as well.
		JON jon = graph(2, 2);
		List<JON> nodes = jon.goTo("nodes").getValues();
		assertEquals(2, nodes.size());
		assertEquals(this.a.toString(), nodes.get(0).getString("xid"));
		assertFalse("the start item was explored", isFrontier(nodes.get(0)));
		assertTrue("the neighbour was not explored", isFrontier(nodes.get(1)));
		List<JON> links = jon.goTo("links").getValues();
		assertEquals(1, links.size());
		assertTrue(isFrontier(links.get(0)));
	}

	@Test
	public void oldPackageGivesTheSameGraph() {
		// Same start, depth 1 and -1 through the older API. Only the first node is compared by
		// position; the rest are compared as sets.
		JON jon = VisualGraphs.toJon(VisualGraphs.createVisualGraph(this.myBase, Arrays.asList(this.a), 1, -1));
		JON jon2 = graph(1, -1);
		assertEquals(this.a.toString(), nodeIds(jon).get(0));
		assertEquals(new HashSet<String>(nodeIds(jon2)), new HashSet<String>(nodeIds(jon)));
		assertEquals(links(jon2), links(jon));
	}

}
