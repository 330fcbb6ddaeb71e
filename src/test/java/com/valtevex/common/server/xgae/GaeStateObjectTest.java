/*
 * Writes two fields into a datastore Entity through GaeStateWritableObject, reads them back
 * through GaeStateReadableObject on the same entity, and checks the address, values, field
 * iteration and a field without a value. The thread's ApiProxy environment is a proxy that answers
 * only getAttributes and getAppId, and it is cleared at the end.
 */
package com.valtevex.common.server.xgae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Text;
import com.google.apphosting.api.ApiProxy;

import java.lang.reflect.Proxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;

public class GaeStateObjectTest {

	@Test
	public void writtenToEntityAndReadBack() {
		// an entity's key needs the app id of an App Engine environment
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		// Every other environment method returns null.
		ApiProxy.setEnvironmentForCurrentThread((ApiProxy.Environment) Proxy.newProxyInstance(
				ApiProxy.class.getClassLoader(), new Class<?>[] { ApiProxy.Environment.class },
				(p, m, a) -> m.getName().equals("getAttributes") ? attributes : m.getName().equals("getAppId") ? "dwz" : null));
		Entity entity = new Entity("XObject");
		XId repo = Base.toId("repo"), model = Base.toId("model"), object = Base.toId("object");
		XId name = Base.toId("name"), text = Base.toId("text");
		// 2000 characters exceed the datastore's 1500-byte limit for short strings.
		char[] chars = new char[2000];
		Arrays.fill(chars, 'x');
		XValue longValue = XV.toValue(new String(chars));

		// Writer and reader share one entity, so anything written is visible to the reader
		// straight away.
		GaeStateWritableObject w = new GaeStateWritableObject(repo, model, object, entity);
		assertTrue(w.createField(name).setValue(XV.toValue("Ada")));
		assertTrue(w.createField(text).setValue(longValue));
		// too long for a String property
		assertTrue(entity.getProperty("v_text") instanceof Text);

		GaeStateReadableObject r = new GaeStateReadableObject(repo, model, object, entity);
		// Repository, model and object ids form the address, with "-" for the missing field.
		assertEquals("/repo/model/object/-", r.getAddress().toString());
		assertEquals(XV.toValue("Ada"), r.getField(name).getValue());
		assertEquals(longValue, r.getField(text).getValue());
		Iterator<XId> ids = r.iterator();
		// The iterator yields exactly the two field ids, in either order.
		assertTrue(Arrays.asList(ids.next(), ids.next()).containsAll(Arrays.asList(name, text)));
		assertTrue(!ids.hasNext());
		// a field is there before its value is set
		XId empty = Base.toId("empty");
		w.createField(empty);
		// The valueless field exists for the writer and is found by the reader, through the shared
		// entity.
		assertTrue(w.hasField(empty) && w.getField(empty).isEmpty() && r.getField(empty) != null);
		// Later code on this thread then runs without the environment set.
		ApiProxy.clearEnvironmentForCurrentThread();
	}

}
