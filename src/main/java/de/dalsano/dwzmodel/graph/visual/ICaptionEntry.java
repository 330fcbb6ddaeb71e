package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.json.JON;

import org.zallalix.base.XId;

/**
 * A legend entry of a visual graph, for a node pattern or a link relation.
 */
public interface ICaptionEntry {

	VisualType getVisualType();

	void setLabel(String label);

	/** @param xid of the item a click on the entry leads to */
	void setLinkedId(XId xid);

	int getTypeNumber();

	String getLabel();

	String getCssString();

	XId getLinkedId();

	/** @return the JSON the entry keeps its fields in; writes change the entry */
	JON getJON();

}
