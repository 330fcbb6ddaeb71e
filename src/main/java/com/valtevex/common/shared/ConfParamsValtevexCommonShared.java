/*
 * Declares the user model id setting and registers its default id "user" when the configuration
 * asks this provider for defaults.
 */
package com.valtevex.common.shared;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Settings used by client and server alike.
 */
public class ConfParamsValtevexCommonShared implements IConfigProvider {

	/**
	 * The constant is the setting's key, and ConfType declares that its value is an XId.
	 */
	@ConfDoc("The id of the model holding the users and their email and username indexes")
	@ConfType(XId.class)
	public static final String MODEL_ID_USER = "modelIdUser";

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(MODEL_ID_USER, Base.toId("user"), true);
	}

}
