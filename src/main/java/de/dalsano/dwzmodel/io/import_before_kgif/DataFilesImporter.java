/*
 * Imports the older many-text-files layout by loading it into a fresh item set and writing that
 * set out as KGIF entities. The stream source is never read; its name only locates the directory,
 * whose files a DataFileSource loads once the configuration has been pointed at that directory.
 * After the sources stop, the schema is migrated and the set is written through
 * KgifItemSetWriteWithWiki, so wiki text becomes node content.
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
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.impl.itemtxt.ConfParamsSourceDataFiles;
import de.dalsano.ksource.impl.itemtxt.DataFileSource;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;

import java.io.File;
import java.io.IOException;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;

public class DataFilesImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	/* this is the magic constant in the "sourceName" of the IStreamSource we must read to trigger a import of datafiles */
	public static final String MAGIC_FAKE_FILENAME = "DATAFILES";

	@Override
	public FileFormat getFileFormat() {
		return DwzFileFormats.DATAFILES;
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {
		// For example, a source named /data/proj/DATAFILES makes /data/proj the directory that is
		// read; these checks run only with assertions enabled.
		assert source.getSourceName().endsWith(MAGIC_FAKE_FILENAME);
		File f = new File(source.getSourceName());
		File srcDir = f.getParentFile();
		assert srcDir.exists();
		assert srcDir.isDirectory();

		EventBus eventBus = MyBaseImpl.createEventBus();
		IItemSet itemSet = ItemSetXy.createWithoutInference(eventBus);

		IConfig conf = Env.get().conf();
		DataFileSource ds = new DataFileSource();
		// The configuration is set before ds.init and ds.start, in that order, and the progress
		// reporter is never used by this importer.
		ConfParamsSourceDataFiles.configureRequired(conf, srcDir);
		ds.init(itemSet);
		ds.addBuiltIns(itemSet);
		ds.start();
		// Waits for the sources to stop so the item set is filled before migration and writing
		// begin.
		KSources.waitUntilAllStopped();

		SchemaMigration_v100_v112.doSchemaMigration(itemSet);

		KgifItemSetWrite kisw = new KgifItemSetWriteWithWiki();
		kisw.writeKGIF(itemSet, entityHandler, "DataFilesImporter", true);
	}

	@Override
	public String getLabel() {
		return "Datafiles Importer";
	}

}
