package com.valtevex.common.shared.xydrautils;

import java.io.Serializable;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableObject;

/**
 * A domain object backed by a model object; address and id are the object's.
 */
public interface IBasedOnXReadableObject extends Serializable {

	XAddress getAddress();

	XId getId();

	XReadableObject getXObject();

}
