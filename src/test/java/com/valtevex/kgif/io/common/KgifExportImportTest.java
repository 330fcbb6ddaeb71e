package com.valtevex.kgif.io.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.impl.OutputStreamSink;
import com.valtevex.kgif.io.rdf.RdfCommon;
import com.valtevex.kgif.v1_1_0.read.KgifXmlImporter;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.ExportManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kgif.impl.itemset.KgifItemSetRead;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.openrdf.model.Model;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.model.vocabulary.XMLSchema;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.index.iterator.Iterators;

/**
 * A knowledge base of three items with relations, properties and wiki text, exported through the
 * program's ExportManager and imported back the way an upload is.
 */
public class KgifExportImportTest {

	private final IChangeData cd = ChangeDatas.createWithCreationDate_Now("test", "KgifExportImportTest");
	private final XId apple = Base.toId("apple"), pie = Base.toId("pie"), cake = Base.toId("cake");
	private IMyBase myBase;
	private IItemSet set;

	@Before
	public void setUp() {
		DwzFileFormats.init();
		this.myBase = MyBaseImpl.createForTest(new IoProgressReporter());
		this.set = this.myBase.itemSet();
		ItemSets.createItemWithStringContent(this.set, this.apple, "Apple", this.cd);
		ItemSets.createItemWithStringContent(this.set, this.pie, "Apple pie", this.cd).setAttribute(
				VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue("!! Pie\r\nmade of [Apple] & <cake>"));
		ItemSets.createItemWithStringContent(this.set, this.cake, "Cake", this.cd);
		ItemSets.addRelated(this.set, this.pie, CDS.INSTANCE.hasPart, this.apple, this.cd);
		ItemSets.addRelated(this.set, this.pie, CDS.INSTANCE.hasSimilar, this.cake, this.cd);
		this.set.createAndAddProperty(Base.toId("p1"), this.apple, Base.toId("color"), XV.toValue("red"), this.cd);
		this.set.createAndAddProperty(Base.toId("p2"), this.pie, Base.toId("price"), XV.toValue(350L), this.cd);
		this.set.createAndAddProperty(Base.toId("p3"), this.cake, Base.toId("note"), XV.toValue("pasted\u000b\u0001"), this.cd);
		IItem system = ItemSets.createItemWithStringContent(this.set, Base.toId("system"), "System", this.cd);
		Items.setIsDeleteProtected(system, true);
	}

	private String export(FileFormat format) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		IStreamSink sink = new OutputStreamSink("test", bytes);
		ExportManager.doExportToStream(this.myBase, sink, format, new IoProgressReporter());
		sink.close();
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static IStreamSource source(final String text) {
		return new IStreamSource() {
			@Override
			public String getSourceName() {
				return "test.kgif.xml";
			}

			@Override
			public Reader getReader() {
				return new StringReader(text);
			}
		};
	}

	private static Set<String> triples(IItemSet set) {
		Set<String> triples = new HashSet<String>();
		for (IStatement s : Iterators.toList(set.statements())) {
			triples.add(s.getId() + ":" + s.getTriple().s() + " " + s.getTriple().p() + " " + s.getTriple().o());
		}
		return triples;
	}

	@Test
	public void kgifExportImportsIntoAnEmptyItemSetAsTheSameItemsAndStatements() throws IOException {
		String kgif = export(FileFormats.KGIF);
		assertFalse("delete-protected items are not exported", kgif.contains("\"system\""));

		ItemSetXy target = ItemSetXy.createWithoutInference(new SimpleEventBus());
		KgifItemSetRead read = new KgifItemSetRead(target);
		IoProgressReporter iop = new IoProgressReporter();
		assertTrue(new KgifXmlImporter().importStream(source(kgif), read, iop));
		assertNull(iop.getException());

		for (XId id : new XId[] { this.apple, this.pie, this.cake }) {
			assertEquals(Items.getAttributesAsMap(this.set.getItemById(id)), Items.getAttributesAsMap(target
					.getItemById(id)));
		}
		assertNull(target.getItemById(Base.toId("system")));
		assertEquals("!! Pie\r\nmade of [Apple] & <cake>", Items.getAttributeValue(target.getItemById(this.pie),
				VocabularyFacetWiki.ATTRIBUTE_WIKITEXT));
		assertEquals(Set.of(target.getItemById(this.pie)), read.getItemsWithWikiContent());
		assertEquals(triples(this.set), triples(target));
		assertEquals(XV.toValue(350L), target.getItemById(this.pie).getProperty(Base.toId("price")));
		assertEquals(XV.toValue("red"), target.getItemById(this.apple).getProperty(Base.toId("color")));
		assertEquals("XML holds no control characters", XV.toValue("pasted"), target.getItemById(this.cake).getProperty(Base.toId("note")));
	}

	@Test
	public void rdfExportHasLabelsLinksPropertiesAndWikiText() throws Exception {
		Model model = Rio.parse(new StringReader(export(RdfCommon.TURTLE)), "", RDFFormat.TURTLE);
		ValueFactory vf = ValueFactoryImpl.getInstance();
		String ns = RdfCommon.NAMESPACE;
		assertTrue(model.contains(vf.createURI(ns, "apple"), RDFS.LABEL, vf.createLiteral("Apple")));
		assertTrue(model.contains(vf.createURI(ns, "pie"), vf.createURI(ns, CDS.INSTANCE.hasPart.toString()), vf
				.createURI(ns, "apple")));
		assertTrue(model.contains(vf.createURI(ns, "pie"), vf.createURI(ns, "price"), vf.createLiteral("350",
				XMLSchema.LONG)));
		assertTrue(model.contains(vf.createURI(ns, "pie"), vf.createURI(RdfCommon.CONTENT), vf.createLiteral(
				"!! Pie\r\nmade of [Apple] & <cake>")));
		assertFalse(model.contains(vf.createURI(ns, "system"), null, null));
		assertEquals(null, KnownKgifExporter.getKgifExporter(DwzFileFormats.HISTORY));
	}

	@Test
	public void corruptKgifIsReportedThroughTheProgressReporter() throws IOException {
		String kgif = export(FileFormats.KGIF);
		String[] corrupt = { kgif.substring(0, kgif.length() / 2), kgif.replace("version=\"1.1.0\"", "version=\"9\""),
				kgif.replaceFirst(" subject=\"[^\"]*\"", ""), "not xml at all" };
		for (String text : corrupt) {
			IoProgressReporter iop = new IoProgressReporter();
			assertFalse(new KgifXmlImporter().importStream(source(text), new KgifItemSetRead(ItemSetXy
					.createWithoutInference(new SimpleEventBus())), iop));
			assertTrue(iop.getException().getMessage(), iop.getException().getMessage().startsWith(
					"Corrupt KGIF in 'test.kgif.xml' near line "));
			iop.reportProgressSuccessIfNoErrorSoFar();
			assertFalse(iop.isSuccess());
		}
	}

}
