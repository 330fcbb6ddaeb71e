package com.valtevex.common.server.user.index;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.id.XidCodec;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.store.session.SessionModel;

/**
 * Maps unique values (email addresses, usernames) to the user holding them. Each value is an
 * object of the user model, its id made from the kind and the value, with a field naming the
 * user.
 */
abstract class ValueToUserIndex {

	private static final XId USER_FIELD = Base.toId("userId");

	private static final int MAX_ID_LENGTH = 200;

	private final SessionModel userModel;

	private final String kind;

	ValueToUserIndex(SessionModel userModel, String kind) {
		this.userModel = userModel;
		this.kind = kind;
	}

	/** @return the value as it is compared */
	abstract String normalise(String value);

	private XId key(String value) {
		return Base.toId(this.kind + "-" + XidCodec.encode(normalise(value), MAX_ID_LENGTH));
	}

	/** @return true if some user holds the value; false for null */
	boolean containsValue(String value) {
		return value != null && this.userModel.hasObject(key(value));
	}

	/**
	 * Takes the values in remove from the user, if the user holds them, and gives the values in
	 * add to the user.
	 */
	public void batchUpdate(XId userId, String[] remove, String[] add) {
		for (String value : remove) {
			XWritableObject o = this.userModel.getObject(key(value));
			XWritableField f = o == null ? null : o.getField(USER_FIELD);
			if (f != null && userId.equals(f.getValue())) {
				this.userModel.removeObject(key(value));
			}
		}
		for (String value : add) {
			this.userModel.createObject(key(value)).createField(USER_FIELD).setValue(userId);
		}
	}

}
