package de.dalsano.itemset;

import de.dalsano.cds.CdsIdT;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.iterator.ITransformer;

/**
 * The CDS vocabulary as item ids: the built-in relations and types. A name such as "hasType"
 * becomes the id "cds-hasType".
 */
public class CDS {

	public static final ITransformer<String, XId> ID_MAPPER = new ITransformer<String, XId>() {
		@Override
		public XId transform(String name) {
			return Base.toId("cds-" + name);
		}
	};

	public static final CdsIdT<XId> INSTANCE = new CdsIdT<XId>(ID_MAPPER);

}
