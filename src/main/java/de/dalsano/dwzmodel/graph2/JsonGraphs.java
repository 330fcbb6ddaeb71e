package de.dalsano.dwzmodel.graph2;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.dalsano.dwzmodel.graph2.visual.CaptionEntry;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.dwzmodel.graph2.visual.VisualLink;
import de.dalsano.dwzmodel.graph2.visual.VisualNode;
import de.dalsano.json.JON;
import de.dalsano.texthtml.text.EncTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class JsonGraphs {

	public static final String JSON_ATT_CSSCLASS = "class";
	public static final String JSON_ATT_DEPTH = "depth";
	public static final String JSON_ATT_LABEL = "label";
	public static final String JSON_ATT_LABELS = "labels";
	private static final String JSON_ATT_SOURCE = "source";
	private static final String JSON_ATT_TARGET = "target";
	// CaptionEntries
	public static final String JSON_ATT_TYPE = "type";
	public static final String JSON_ATT_TYPENUMBER = "typenumber";

	public static final String JSON_ATT_XID = "xid";

	private static final String JSON_SECTION_CAPTIONS = "captions";

	// Sections
	private static final String JSON_SECTION_LINKS = "links";
	private static final String JSON_SECTION_NODES = "nodes";

	private static void addJsonAttributesAndCssClasses(JON targetJon, JON sourceJon, Iterable<String> cssClasses) {
		// Attributes are copied before the classes are added, so copying does not replace the
		// class value built here.
		targetJon.putAll(sourceJon);
		if(cssClasses != null) {
			if(cssClasses.iterator().hasNext()) {
				String css = toCssString(cssClasses);
				// Skipped when escaping produces an empty string.
				if(css.length() > 0) {
					targetJon.appendString(JSON_ATT_CSSCLASS, " ", css);
				}
			}
		}
	}

	/**
	 * Escape all css classes such that they are safe for inclusion in CSS, then join them to the resulting
	 * string.
	 * 
	 * @param cssClasses names, not escaped.
	 * @return css string representation of the given css classes, escaped and joined with " "
	 */
	private static String toCssString(Iterable<String> cssClasses) {
		StringBuilder b = new StringBuilder();
		Iterator<String> it = cssClasses.iterator();

		while (it.hasNext()) {
			String cssClass = it.next();
			String cssClassName = EncTool.escapeCssIdOrClassname(cssClass);
			b.append(cssClassName);
			// Separator only between entries: a and b give "a b".
			if(it.hasNext()) {
				b.append(" ");
			}
		}
		return b.toString();
	}

	/**
	 * Converting to JON.
	 * 
	 * @param visualGraph from which JSON is generated
	 * @return JON for the given visualGraph
	 */
	public static JON toJon(VisualGraph visualGraph) {

		// Creating nodes and choose a number for every
		// node, central nodes first. Keep a map of numbers.
		JON jon = JON.create();

		JON captions = jon.goTo(JSON_SECTION_CAPTIONS).setTypeAsArray();

		// node <-> number.
		BiMap<VisualNode, Integer> map = HashBiMap.create(visualGraph.getNodeCount());
		int number = 0;
		for (VisualNode centralNode : visualGraph.getCentralNodes()) {
			map.put(centralNode, number);
			number++;
		}
		for (VisualNode node : visualGraph.getNodes()) {
			// Skipped so a central node is not given a second number.
			if(visualGraph.getCentralNodes().contains(node)) {
				continue;
			}
			map.put(node, number);
			number++;
		}

		JON nodes = jon.goTo(JSON_SECTION_NODES).setTypeAsArray();
		// Walking the numbers in order makes each node's array index equal its number.
		for (int i = 0; i < number; i++) {
			VisualNode visualNode = map.inverse().get(i);

			// take label as default, if none set use toString()
			String label = visualNode.getLabel();
			// Nodes without a label fall back to toString.
			if(label == null) {
				label = visualNode.toString();
			}
			JON node = nodes.createChildValue().putString(JSON_ATT_LABEL, label);
			addJsonAttributesAndCssClasses(node, visualNode.getJsonAttributes(), visualNode.getCssClasses());
		}

		JON links = jon.goTo(JSON_SECTION_LINKS).setTypeAsArray();
		for (VisualLink visualLink : visualGraph.getLinks()) {
			assert visualLink != null;
			VisualNode source = visualLink.getSource();
			Integer startNum = map.get(source);
			assert startNum != null : "No number found for " + source;

			VisualNode target = visualLink.getTarget();
			Integer endNum = map.get(target);
			assert endNum != null : "No number found for " + target;

			JON link = links.createChildValue().putInt(JSON_ATT_SOURCE, startNum)
					.putInt(JSON_ATT_TARGET, endNum);
			addJsonAttributesAndCssClasses(link, visualLink.getJsonAttributes(), visualLink.getCssClasses());
		}

		// sort links by source index, then by target index
		Comparator<Object> comp = new Comparator<Object>() {

			@Override
			public int compare(Object objA, Object objB) {
				JON a = (JON)objA;
				JON b = (JON)objB;
				// Subtraction cannot overflow because numbers are never negative.
				int i = a.getInt(JSON_ATT_SOURCE).intValue() - b.getInt(JSON_ATT_SOURCE).intValue();
				if(i != 0) {
					return i;
				}

				i = a.getInt(JSON_ATT_TARGET).intValue() - b.getInt(JSON_ATT_TARGET).intValue();
				return i;
			}
		};
		// Orders by source, then target: (1,0), (1,3), (2,0). This gives a fixed output order
		// regardless of set iteration order; equal pairs keep their order because the sort is
		// stable.
		Collections.sort(links.getValues(), comp);

		// add caption entries
		for (CaptionEntry captionEntry : visualGraph.getCaptions()) {
			JON caption = captions.createChildValue();
			caption.putAll(captionEntry.getJON());
		}

		return jon;

	}

}
