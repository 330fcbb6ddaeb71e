/*
 * Checks equality of the BasedOnX wrappers: model wrappers compare by the wrapped model, object
 * wrappers by address across the readable and writable kinds, and copies keep the actor id.
 */
package com.valtevex.common.shared.xydrautils;

import static org.junit.Assert.*;

import com.valtevex.common.shared.xydrautils.impl.BasedOnXReadableModel;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXReadableObject;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableModel;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.impl.memory.SimpleModel;

public class BasedOnXTest {

	static final XId ACTOR = Base.toId("actor"), O = Base.toId("o");

	/**
	 * Each call builds a new empty model at "/r/<id>/-/-".
	 */
	static SimpleModel model(String id) {
		return new SimpleModel(Base.toAddress("/r/" + id + "/-/-"));
	}

	@Test
	public void modelWrappersAreEqualByModelAndObjectWrappersByAddress() {
		BasedOnXWritableModel w = new BasedOnXWritableModel(model("m"), ACTOR);
		BasedOnXWritableModel copy = new BasedOnXWritableModel(w);
		assertEquals(ACTOR, copy.getActorId());
		// A readable wrapper of w equals the writable copy.
		assertEquals(new BasedOnXReadableModel(w), copy);
		w.setWritableModel(model("n"));
		assertEquals(Base.toId("n"), w.getId());
		// w now wraps model n while the copy still wraps m, so they differ.
		assertNotEquals(w, copy);

		BasedOnXWritableObject a = new BasedOnXWritableObject(model("m").createObject(O), ACTOR);
		BasedOnXReadableObject b = new BasedOnXReadableObject(model("m").createObject(O));
		// The objects come from two different models that share the address /r/m/o, and they are
		// equal with equal hashes.
		assertEquals(new BasedOnXWritableObject(a), b);
		assertEquals(a.hashCode(), b.hashCode());
		// The same object id in model n gives a different address.
		assertNotEquals(a, new BasedOnXReadableObject(model("n").createObject(O)));
	}

}
