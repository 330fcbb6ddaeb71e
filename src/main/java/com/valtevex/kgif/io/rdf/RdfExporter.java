/*
 * Turns the entity stream into RDF statements that a Rio writer puts on the sink's stream. After
 * setSink, onStart creates the writer. The entity callbacks filter entities and pass them to the
 * add overloads, which map values through toRdf. onEnd or close ends the document. Metadata and
 * the ids of properties and links are not written.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.common.IExportConf;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.gen.Value;

import java.io.IOException;

import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.model.vocabulary.XMLSchema;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.Rio;
import org.zallalix.base.value.ValueType;

/**
 * Writes entities as RDF through Sesame Rio: a node's label as rdfs:label and its content under
 * {@link RdfCommon#CONTENT}, a property as a literal (an Id value as URI, one triple per entry of
 * a collection), a link as a triple of URIs.
 */
public class RdfExporter implements IKgifExporter {

	private final RDFFormat format;
	private final ValueFactory vf = ValueFactoryImpl.getInstance();
	/**
	 * Null means every entity is exported.
	 */
	private IExportConf exportConf;
	private IStreamSink sink;
	private RDFWriter writer;
	private boolean ended = false;

	public RdfExporter(RDFFormat format) {
		this.format = format;
	}

	@Override
	public void setExportConf(IExportConf exportConf) {
		this.exportConf = exportConf;
	}

	@Override
	public void setSink(IStreamSink sink) {
		this.sink = sink;
	}

	@Override
	public void onStart(String generator) throws IOException {
		assert this.sink != null : "set a sink first";
		this.writer = Rio.createWriter(this.format, this.sink.getOutputStream());
		try {
			this.writer.startRDF();
			// The prefixes let Turtle abbreviate URIs; Rio's RDFHandlerException is wrapped
			// because the handler interface declares only IOException.
			this.writer.handleNamespace("z", RdfCommon.NAMESPACE);
			this.writer.handleNamespace("rdfs", RDFS.NAMESPACE);
			if (generator != null) {
				this.writer.handleComment(generator);
			}
		} catch (RDFHandlerException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onNode(Node node) throws IOException {
		if (this.exportConf != null && !this.exportConf.shouldExport(node)) {
			return;
		}
		URI s = uri(node.getId());
		if (node.getLabel() != null) {
			add(s, RDFS.LABEL, node.getLabel());
		}
		// Written only when both the content object and its text exist; parse type and content
		// type are dropped.
		if (node.getContent() != null && node.getContent().getContent() != null) {
			add(s, this.vf.createURI(RdfCommon.CONTENT), this.vf.createLiteral(node.getContent().getContent()));
		}
	}

	@Override
	public void onProperty(Property property) throws IOException {
		if (this.exportConf == null || this.exportConf.shouldExport(property)) {
			add(uri(property.getEntity()), uri(property.getKey()), property.getValue());
		}
	}

	@Override
	public void onLink(Link link) throws IOException {
		if (this.exportConf == null || this.exportConf.shouldExport(link)) {
			add(uri(link.getSubject()), uri(link.getPredicate()), uri(link.getObject()));
		}
	}

	@Override
	public void onEnd() throws IOException {
		try {
			this.writer.endRDF();
		} catch (RDFHandlerException e) {
			throw new IOException(e);
		}
		this.ended = true;
		// The sink is flushed but stays open for its owner; if endRDF throws, ended stays false
		// and close tries again.
		this.sink.getOutputStream().flush();
	}

	@Override
	public void close() throws IOException {
		// Ends the document only if onStart ran and onEnd did not, so close after onEnd does
		// nothing.
		if (this.writer != null && !this.ended) {
			onEnd();
		}
	}

	private URI uri(String id) {
		return this.vf.createURI(RdfCommon.NAMESPACE, id);
	}

	private void add(Resource s, URI p, Value value) throws IOException {
		ValueType type = ValueType.valueOf(value.getType());
		if (type.isCollection()) {
			for (String entry : value.getEntries()) {
				add(s, p, toRdf(type.getComponentType(), entry));
			}
		} else if (type != ValueType.Null) {
			add(s, p, toRdf(type, value.getText()));
		}
	}

	private org.openrdf.model.Value toRdf(ValueType type, String text) {
		// Typed literals are built from the text without checking it; types not listed here, such
		// as String, give a plain literal.
		switch (type) {
		case Id:
			return uri(text);
		case Long:
			return this.vf.createLiteral(text, XMLSchema.LONG);
		case Integer:
			return this.vf.createLiteral(text, XMLSchema.INT);
		case Double:
			return this.vf.createLiteral(text, XMLSchema.DOUBLE);
		case Boolean:
			return this.vf.createLiteral(text, XMLSchema.BOOLEAN);
		case Binary:
			return this.vf.createLiteral(text, XMLSchema.HEXBINARY);
		default:
			return this.vf.createLiteral(text);
		}
	}

	private void add(Resource s, URI p, org.openrdf.model.Value o) throws IOException {
		try {
			this.writer.handleStatement(this.vf.createStatement(s, p, o));
		} catch (RDFHandlerException e) {
			throw new IOException(e);
		}
	}

}
