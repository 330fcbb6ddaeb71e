/*
 * Exports the item set of a MyBase to a stream sink in a chosen file format. It looks up the
 * exporter for the format and gives it a filter that drops each link, node and property whose
 * metadata marks it delete-protected. It then attaches the sink, writes the items through
 * KgifItemSetWriteWithWiki, so wiki text goes out as node content, and closes the exporter.
 */
package de.dalsano.dwzmodel.io.export_to_x;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IExportConf;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.KnownKgifExporter;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.IOException;

/**
 * Export MyBase model into a stream sink
 * 
 */
public class ExportManager {

	public static void doExportToStream(IMyBase myBase, IStreamSink sink, FileFormat fileFormat, IoProgressReporter progressReporter)
			throws IOException {

		// get exporter
		IKgifExporter exporter = KnownKgifExporter.getKgifExporter(fileFormat);
		// Checked only when assertions are enabled; without them, a format with no exporter fails
		// at the next call with a NullPointerException.
		assert exporter != null : "found no exporter for format '" + fileFormat + "'";

		// configure
		final IExportConf exportConf = new IExportConf() {

			@Override
			public boolean shouldExport(Link link) {
				// The attribute must hold exactly the text "true" to exclude the element; a null
				// result or any other text keeps it in the export.
				return !"true".equals(KgifReads.getMetadataAttribute(link.getMetadata(),
						VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
			}

			@Override
			public boolean shouldExport(Node node) {
				return !"true".equals(KgifReads.getMetadataAttribute(node.getMetadata(),
						VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
			}

			@Override
			public boolean shouldExport(Property property) {
				return !"true".equals(KgifReads.getMetadataAttribute(property.getMetadata(),
						VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED.toString()));
			}

		};
		exporter.setExportConf(exportConf);

		// set sink
		exporter.setSink(sink);

		// write
		KgifItemSetWriteWithWiki kgifItemSetWrite = new KgifItemSetWriteWithWiki();
		// The exporter has its configuration and sink before writing starts, because writeKGIF
		// pushes entities into it; if writing throws, the close below is not reached.
		kgifItemSetWrite.writeKGIF(myBase.itemSet(), exporter, "Export from www.product-home.example", true);

		// close
		exporter.close();
	}

}
