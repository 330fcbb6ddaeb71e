/*
 * Declares the configuration keys for the repository and model ids in the address of new item set
 * models. It registers "repo" and "itemset" as their defaults.
 */
package de.dalsano.itemset;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Conf Parameters of item sets.
 */
public class ConfParamsItemSet implements IConfigProvider {

	/** The actor owning the models of local item sets */
	public static final XId _ACTOR_LOCALHOST = Base.toId("_localhost");

	/**
	 * These constants hold the configuration key names, not the ids. Look up a key to get the
	 * configured XId.
	 */
	@ConfDoc("Repository id in the address of new item set models")
	@ConfType(XId.class)
	public static final String repoId = "mybase-repoId";

	@ConfDoc("Model id in the address of new item set models")
	@ConfType(XId.class)
	public static final String modelId = "mainModelId";

	/**
	 * These are the values configureDefaults registers, and code can also use them directly
	 * without a configuration.
	 */
	public static final XId DEFAULT_REPO_ID = Base.toId("repo");

	public static final XId DEFAULT_MODEL_ID = Base.toId("itemset");

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(repoId, DEFAULT_REPO_ID, false);
		conf.setDefault(modelId, DEFAULT_MODEL_ID, false);
	}

}
