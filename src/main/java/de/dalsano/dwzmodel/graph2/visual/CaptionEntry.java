/*
 * Holds one legend entry for the browser: a visual type, one or more labels, and an optional CSS
 * class, linked XId and type number. getJON turns them into a JON object. The constructor's label
 * is always first, and addLabel appends more. A Link entry exports only that first label as
 * "label", while a Node entry exports every label as the "labels" array.
 */
package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.json.JON;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XId;

public class CaptionEntry {
    
    private final VisualType visualType;
    private String cssString;
    private final List<String> labels = new ArrayList<String>();
    /**
     * Stays 0 until setTypeNumber is called and is always exported as "typenumber".
     */
    private int typeNumber;
    /**
     * Optional: linked ID (of {@link ILogicalRelation#getRelationType()})
     */
    private XId xid;
    
    public CaptionEntry(VisualType visualType, String label) {
        this.labels.add(label);
        this.visualType = visualType;
    }
    
    @Override
    public String toString() {
        return "CaptionEntry [cssString=" + this.cssString + ", labels=" + this.labels + ", typeNumber=" + this.typeNumber
                + ", visualType=" + this.visualType + ", xid=" + this.xid + "]";
    }
    
    public String getCssString() {
        return this.cssString;
    }
    
    /**
     * @return a JON representation that the browser can understand
     */
    public JON getJON() {
        JON jon = JON.create();
        // The key holds the lowercased enum name, e.g. VisualType.Link becomes "link".
        jon.putString("type", this.visualType.toString().toLowerCase());
        if(this.visualType == VisualType.Link) {
            // Index 0 always exists because the constructor adds a label, and labels added later
            // are not exported for links.
            jon.putString("label", getLabels().get(0));
        } else {
            // node mode
            assert this.visualType == VisualType.Node;
            // A nested "labels" node is marked as an array and filled with all labels in insertion
            // order.
            JON jonLabels = jon.goTo("labels");
            jonLabels.setTypeAsArray();
            jonLabels.add(getLabels());
        }
        // The "class" and "xid" keys appear only when a value is present, so the browser sees no
        // null entries.
        if(getCssString() != null) {
            jon.putString("class", getCssString());
        }
        if(getLinkedId() != null) {
            jon.putString("xid", getLinkedId().toString());
        }
        jon.putInt("typenumber", getTypeNumber());
        return jon;
    }
    
    public List<String> getLabels() {
        // Returns the live list, so changes made through it show up in later getJON output.
        return this.labels;
    }
    
    public XId getLinkedId() {
        return this.xid;
    }
    
    public int getTypeNumber() {
        return this.typeNumber;
    }
    
    public VisualType getVisualType() {
        return this.visualType;
    }

    public void addLabel(String label) {
        this.labels.add(label);
    }

    public void setLinkedId(XId xid) {
        this.xid = xid;
    }
    
    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }
    
}
