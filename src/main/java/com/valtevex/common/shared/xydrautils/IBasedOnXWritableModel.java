package com.valtevex.common.shared.xydrautils;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableModel;

/**
 * A domain object backed by a writable model, changed in the name of an actor.
 */
public interface IBasedOnXWritableModel extends IBasedOnXReadableModel {

	@Override
	XWritableModel getXWritableModel();

	XId getActorId();

}
