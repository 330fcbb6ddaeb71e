/*
 * Holds one caption entry: a fixed visual type plus a JON object that stores all other caption
 * data as named fields. The setters write the label and the linked id as strings, and the getters
 * read those fields back. getJON returns the live JON rather than a copy. Whatever a caller puts
 * into it, such as the type number or CSS class that this class never writes, shows up in the
 * getters.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.JsonFields;
import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.json.JON;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

public class CaptionEntry implements ICaptionEntry {

	private final VisualType visualType;
	private final JON jon;

	public CaptionEntry(VisualType visualType) {
		this.jon = JON.create();
		this.visualType = visualType;
	}

	@Override
	public VisualType getVisualType() {
		return this.visualType;
	}

	@Override
	public void setLabel(String label) {
		this.jon.putString(JsonFields.LABEL, label);
	}

	@Override
	public void setLinkedId(XId xid) {
		// The id is stored in its string form, so a null xid fails here on toString() instead of
		// clearing the field.
		this.jon.putString(JsonFields.XID, xid.toString());
	}

	@Override
	public int getTypeNumber() {
		return this.jon.getInt(JsonFields.TYPENUMBER);
	}

	@Override
	public String getLabel() {
		return this.jon.getString(JsonFields.LABEL);
	}

	@Override
	public String getCssString() {
		return this.jon.getString(JsonFields.CLAZZ);
	}

	@Override
	public XId getLinkedId() {
		// A missing XID field means no link was set and yields null; otherwise the stored string
		// is parsed back into an XId.
		String id = this.jon.getString(JsonFields.XID);
		if(id == null) {
			return null;
		} else {
			return Base.toId(id);
		}
	}

	@Override
	public JON getJON() {
		return this.jon;
	}

}
