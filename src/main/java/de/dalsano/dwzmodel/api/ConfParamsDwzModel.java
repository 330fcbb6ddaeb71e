/*
 * Sets the default configuration of the DWZ model on the given config: the item-set, MyBase and
 * token-pipe parameter classes first set their own defaults on the same config, then this class
 * adds the data folder.
 */
package de.dalsano.dwzmodel.api;

import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.tokenpipe.ConfParamsTokenPipe;

import java.io.File;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Conf Parameters of the DWZ model, including those of the modules it is built from.
 */
public class ConfParamsDwzModel implements IConfigProvider {

	/** The message bundles of the pages */
	public static final String[] MESSAGE_PACKAGES = { "de.dalsano.mybase.web.messages" };

	@ConfDoc("The data folder: each knowledge file is a folder in it. Defaults to the system property of the same name, else ~/dwz-data")
	@ConfType(String.class)
	public static final String DATA_DIR = "dwz-dataDir";

	@Override
	public void configureDefaults(IConfig conf) {
		new ConfParamsItemSet().configureDefaults(conf);
		new ConfParamsMyBase().configureDefaults(conf);
		new ConfParamsTokenPipe().configureDefaults(conf);
		// The system property of the same name wins. Without it, the default is the folder
		// dwz-data under user.home, e.g. /home/u/dwz-data for a home of /home/u.
		conf.setDefault(DATA_DIR,
				System.getProperty(DATA_DIR, new File(System.getProperty("user.home"), "dwz-data").getPath()), true);
	}

}
