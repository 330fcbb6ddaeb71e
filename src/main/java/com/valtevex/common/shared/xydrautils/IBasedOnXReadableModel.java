package com.valtevex.common.shared.xydrautils;

import java.io.Serializable;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;

/**
 * A domain object backed by a model; address and id are the model's.
 */
public interface IBasedOnXReadableModel extends Serializable {

	XAddress getAddress();

	XId getId();

	/**
	 * @return the wrapped model (the name is kept for the writable variant, which narrows the type)
	 */
	XReadableModel getXWritableModel();

}
