/*
 * Checks that the identification index refuses an email or username already held by another user,
 * and that it releases an email when its owner changes it. The index works on an in-memory model
 * reached through a SessionModel proxy.
 */
package com.valtevex.common.server.user.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtevex.common.server.user.index.EmailIndex;
import com.valtevex.common.server.user.index.UsernameIndex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.store.session.SessionModel;

public class ServerIdentificationIndexTest {

	/**
	 * The address has only the repository id "user"; model, object and field are null.
	 */
	private final SimpleModel model = new SimpleModel(Base.toAddress(null, Base.toId("user"), null, null));

	/**
	 * Forwards each SessionModel call to model by reflection.
	 */
	private final SessionModel userModel = (SessionModel) Proxy.newProxyInstance(SessionModel.class.getClassLoader(),
			new Class<?>[] { SessionModel.class }, (p, m, a) -> {
				try {
					return m.invoke(this.model, a);
				} catch (InvocationTargetException e) {
					// Rethrows the target's own exception instead of the reflection wrapper, so
					// the IllegalArgumentException from the index reaches the tests.
					throw e.getCause();
				}
			});

	private final XId alice = Base.toId("alice"), bob = Base.toId("bob");

	@Test
	public void refusesTakenEmailAndFreesChangedOne() {
		ServerIdentificationIndex index = ServerIdentificationIndex.instance(this.userModel);
		index.indexEmail(this.alice, null, "Alice@Example.org");
		try {
			// Same address in different case: email comparison ignores case.
			index.indexEmail(this.bob, null, "alice@example.ORG");
			fail("taken email accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
		// bob cannot take alice's address away
		new EmailIndex(this.userModel).batchUpdate(this.bob, new String[] { "alice@example.org" }, new String[0]);
		assertTrue(new EmailIndex(this.userModel).containsEmail("alice@example.org"));
		// Changing alice's email from the old to the new address removes the old one, which bob
		// can then claim.
		index.indexEmail(this.alice, "alice@example.org", "a@example.org");
		assertFalse(new EmailIndex(this.userModel).containsEmail("alice@example.org"));
		index.indexEmail(this.bob, null, "alice@example.org");
		// The lookup ignores case as well.
		assertTrue(new EmailIndex(this.userModel).containsEmail("Alice@example.org"));
	}

	@Test
	public void refusesTakenUsername() {
		ServerIdentificationIndex index = ServerIdentificationIndex.instance(this.userModel);
		index.indexUsername(this.alice, null, "al");
		try {
			index.indexUsername(this.bob, null, "al");
			fail("taken username accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
		// Usernames that differ only in case are distinct, so "Al" is accepted after "al".
		index.indexUsername(this.bob, null, "Al");
		assertTrue(new UsernameIndex(this.userModel).contains("Al"));
	}

}
