/*
 * Imports an items.xml written by StorageManager_v2_xstream and passes it on as KGIF entities. It
 * parses with the same configured XStream, recreates each stored entity as an object in a fresh
 * item set's model, migrates the schema and writes the set through KgifItemSetWriteWithWiki.
 * Unlike StorageManager_v2_xstream.open, it does not touch an open MyBase; all of its state is
 * local to one call.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.google.web.bindery.event.shared.EventBus;
import com.thoughtworks.xstream.XStream;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.KgifItemSetWriteWithWiki;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.IOException;
import java.io.Reader;

import org.zallalix.base.rmof.XWritableModel;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.core.model.XModel;

public class XStreamImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.XSTREAM_XML;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// The source name must end in items.xml, the name saveAs writes; this is checked only when
		// assertions are enabled.
		assert source.getSourceName().endsWith("items.xml");
		try (Reader reader = source.getReader()) {
			XStream xstream = StorageManager_v2_xstream.xstream();
			// A type outside the list allowed by xstream() makes fromXML throw before any object
			// is created.
			StorageManager_v2_xstream.EntityList entityList = (StorageManager_v2_xstream.EntityList) xstream.fromXML(reader);
			assert entityList.version.equals("v2");

			EventBus eventBus = MyBaseImpl.createEventBus();

			IItemSet itemSetXy = ItemSetXy.createWithoutInference(eventBus);

			XModel xModel = itemSetXy.getXModel();

			for (StorageManager_v2_xstream.Entity entity : entityList.objects) {
				// Each entity becomes one object carrying its stored fields; items and statements
				// alike are recreated as plain objects.
				XWritableObject xo = ((XWritableModel) xModel).createObject(entity.getId());
				entity.copyDataTo(xo);
			}

			// Migration runs after all objects exist and before writing, so the handler receives
			// the migrated schema.
			SchemaMigration_v100_v112.doSchemaMigration(itemSetXy);

			KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
			kisw.writeKGIF(itemSetXy, entityHandler, "DataFilesImporter", true);
		}
	}

	@Override
	public String getLabel() {
		return "XStream Importer";
	}

}
