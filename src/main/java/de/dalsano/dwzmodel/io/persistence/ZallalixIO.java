package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.mybase.model.IoProgressReporter;

import java.io.Reader;

import org.zallalix.base.minio.MiniIO;
import org.zallalix.core.model.XModel;

/**
 * Reads models in the Zallalix XML format.
 */
public class ZallalixIO {

	/**
	 * The reader is not closed here.
	 */
	public static XModel readXModelFromXmlZallalix(Reader reader, IoProgressReporter iop) {
		iop.reportProgress("Parsing Zallalix XML");
		XModel xmodel = ItemSetXy.readFromXmlMiniReader(MiniIO.wrap(reader));
		iop.reportProgress("Parsed Zallalix XML");
		return xmodel;
	}

}
