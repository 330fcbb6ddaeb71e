/*
 * Converts an items XML stream into KGIF entities by way of an in-memory item set. The event bus
 * and item set are created anew on each call, so nothing is shared between imports. Migration and
 * writing run inside the try block, so the reader stays open until writing ends or fails and is
 * closed in both cases.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.KgifItemSetWriteWithWiki;
import de.dalsano.dwzmodel.io.persistence.ZallalixIO;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.IOException;
import java.io.Reader;

import org.zallalix.core.model.XModel;

/**
 * Reads a Zallalix XML items file into a fresh item set without inference. It migrates the schema and
 * writes the result as KGIF entities to the handler.
 */
public class ItemsXmlImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.ITEMS_XML;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		try (Reader reader = source.getReader()) {
			// The progress reporter is used only while parsing; the later steps report nothing to
			// it.
			XModel xmodel = ZallalixIO.readXModelFromXmlZallalix(reader, iop);

			EventBus eventBus = MyBaseImpl.createEventBus();
			IItemSet itemSetXy = ItemSetXy.createWithoutInference(eventBus);
			itemSetXy.setXModel(xmodel, true, true, true, true);

			// Migration runs on the loaded item set before writing, so the entities handed on are
			// in the migrated schema.
			SchemaMigration_v100_v112.doSchemaMigration(itemSetXy);

			KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
			// Writing through the wiki-aware writer sends wiki text as node content and leaves the
			// attributes it filters out of metadata.
			kisw.writeKGIF(itemSetXy, entityHandler, "ItemsXmlImporter", true);
		}
	}

	@Override
	public String getLabel() {
		return "Zallalix-based Items.xml Importer";
	}

}
