/*
 * Static helpers that turn logical graph elements into display labels and compact debug strings,
 * plus shared pattern limits and the frontier CSS class. A node label uses each LogicalNode's item
 * display string, or its item ID when no item is attached. A relation label is resolved through
 * the logical graph's item set and Labeler, falling back to the XId string. Debug strings wrap IDs
 * in brackets and print "*" for null wildcard positions.
 */
package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph2.calc.TriplePattern;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.Labeler;

import java.util.Iterator;
import java.util.SortedSet;

import org.zallalix.base.XId;
import org.zallalix.index.query.ITriple;

public class VisualGraphs {

    /**
     * Maximal number of node patterns
     */
    public static final int MAX_NODE_PATTERNS = 4;
    /**
     * Minimum number of item pairs per pattern
     */
    public static final int MIN_NODES_PER_PATTERN = 2;
    /**
     * Maximal number of link patterns
     */
    public static final int MAX_LINK_PATTERNS = 4;
    /**
     * Minimum number of links per pattern
     */
    public static final int MIN_LINKS_PER_PATTERN = 3;

    /**
     * VisualNode and VisualLink add this class in getCssClasses when they touch a frontier logical
     * node.
     */
    public static final String CSS_CLASS_FRONTIER = "frontier";

    static String toLabel(LogicalNode logicalNode) {
        assert logicalNode != null;
        IItem item = logicalNode.getItem();
        // Without a loaded item the label falls back to the item ID, turned into a String by
        // concatenating "".
        if(item == null) {
            return logicalNode.getItemId() + "";
        }
        assert item != null : logicalNode.getItemId();
        return item.getDisplayString();
    }

    public static String toLabel(VisualGraph visualGraph, SortedSet<LogicalNode> logicalNodes) {
        StringBuilder b = new StringBuilder();
        // Parts follow the sorted order of the set and are joined with " /", e.g. nodes labelled A
        // and B give "A /B" with no trailing separator.
        for(Iterator<LogicalNode> it = logicalNodes.iterator(); it.hasNext();) {
            LogicalNode logicalNode = it.next();
            assert logicalNode != null;
            String part = toLabel(logicalNode);
            b.append(part);
            if(it.hasNext()) {
                b.append(" /");
            }
        }
        return b.toString();
    }

    public static String toLabel(VisualGraph graph, XId itemId) {
        // The ID is looked up in the base's item set, and an unknown ID yields its plain string
        // form.
        IItem item = graph.getLogicalGraph().getMyBase().itemSet().getItemById(itemId);
        if(item == null) {
            return itemId.toString();
        }
        assert item != null : itemId;
        return Labeler.toLabel(item);
    }

    public static String toString(ITriple<LogicalNode, XId, LogicalNode> triple) {
        // The two trailing characters mark subject then object, "|" for frontier and "*"
        // otherwise, e.g. "[s]-[p]->[o] |*" has only a frontier subject.
        return "[" + triple.s().getItemId() + "]-[" + triple.p() + "]->[" + triple.o().getItemId() + "] "
                + (triple.s().isFrontier() ? "|" : "*") + (triple.o().isFrontier() ? "|" : "*");
    }

    public static String toString(LogicalNode node) {
        // A null node renders as "*", standing for an unbound position in a pattern.
        return node == null ? "*" : "[" + node.getItemId() + "]";
    }

    /**
     * Debug
     * 
     * @param pattern the triple pattern to render
     * @return human readable, compact pattern representation for debugging.
     */
    public static String toString(TriplePattern<LogicalNode, XId, LogicalNode> pattern) {
        // A fully open pattern with only a subject bound renders as e.g. "[a]-*->*".
        return toString(pattern.s()) + "-" + (pattern.p() == null ? "*" : "[" + pattern.p() + "]") + "->"
                + toString(pattern.o());
    }

    private static String toString(XId id) {
        return id == null ? "*" : "[" + id + "]";
    }

}
