package org.zallalix.base;

/**
 * Gives access to the id and address factory of the platform.
 */
public class BaseRuntime {

	/** Creates ids and addresses. */
	public static class IdProvider {

		public XAddress fromComponents(XId repository, XId model, XId object, XId field) {
			return Base.toAddress(repository, model, object, field);
		}

		public XId fromString(String id) {
			return Base.toId(id);
		}
	}

	private static final IdProvider ID_PROVIDER = new IdProvider();

	public static IdProvider getIDProvider() {
		return ID_PROVIDER;
	}

}
