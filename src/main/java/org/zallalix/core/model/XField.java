package org.zallalix.core.model;

import org.zallalix.base.rmof.XWritableField;

/** A field of an {@link XObject}. */
public interface XField extends XWritableField {

}
