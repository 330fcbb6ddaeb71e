package com.valtevex.common.shared.xydrautils;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;

/**
 * A domain object backed by a writable model object, changed in the name of an actor.
 */
public interface IBasedOnXWritableObject extends IBasedOnXReadableObject {

	XWritableObject getXWritableObject();

	XId getActorId();

}
