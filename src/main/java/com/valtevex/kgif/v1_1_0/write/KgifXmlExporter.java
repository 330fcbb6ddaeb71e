/*
 * Streams nodes, properties and links into one indented UTF-8 XML document on the sink's output
 * stream. A caller sets a sink and, optionally, an export filter. It then calls onStart once to
 * open the document and its root element, and calls onNode, onProperty and onLink any number of
 * times, each writing one complete child element. Finally onEnd or close closes the root and
 * flushes. The private helpers all share the one XMLStreamWriter: value closes the element its
 * caller opened, text cleans character data, and newLine adds a line break plus one tab per depth
 * level.
 */
package com.valtevex.kgif.v1_1_0.write;

import static com.valtevex.kgif.v1_1_0.KgifXml.*;

import com.valtevex.kgif.io.common.IExportConf;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.v1_1_0.KgifXml;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.gen.Value;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes entities as KGIF XML, see {@link KgifXml}.
 */
public class KgifXmlExporter implements IKgifExporter {

	/**
	 * Optional filter; when it is null every entity is written.
	 */
	private IExportConf exportConf;
	private IStreamSink sink;
	private Writer out;
	/**
	 * Null until onStart; every other on* method assumes onStart has already run.
	 */
	private XMLStreamWriter w;
	/**
	 * Set once onEnd has written the closing tags, so that close does not close the root a second
	 * time.
	 */
	private boolean ended = false;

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
		// The output stream stays open: onEnd flushes it, but neither onEnd nor close closes it.
		this.out = new BufferedWriter(new OutputStreamWriter(this.sink.getOutputStream(), StandardCharsets.UTF_8));
		try {
			this.w = XMLOutputFactory.newFactory().createXMLStreamWriter(this.out);
			this.w.writeStartDocument("UTF-8", "1.0");
			newLine(0);
			// The root element stays open across all later calls until onEnd closes it.
			this.w.writeStartElement(ROOT);
			this.w.writeAttribute(A_VERSION, VERSION);
			attribute(A_GENERATOR, generator);
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onNode(Node node) throws IOException {
		if (this.exportConf != null && !this.exportConf.shouldExport(node)) {
			return;
		}
		try {
			newLine(1);
			this.w.writeStartElement(NODE);
			this.w.writeAttribute(A_ID, node.getId());
			if (node.getLabel() != null) {
				newLine(2);
				this.w.writeStartElement(LABEL);
				attribute(A_TYPE_URI, node.getLabelTypeUri());
				// value writes the type attribute and closes the label element, so no
				// writeEndElement follows here.
				value(node.getLabel());
			}
			metadata(node.getMetadata());
			Content content = node.getContent();
			if (content != null) {
				newLine(2);
				this.w.writeStartElement(CONTENT);
				attribute(A_PARSE_TYPE, content.getParseType());
				attribute(A_CONTENT_TYPE, content.getContentType());
				text(content.getContent());
				this.w.writeEndElement();
			}
			newLine(1);
			this.w.writeEndElement();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onProperty(Property property) throws IOException {
		if (this.exportConf != null && !this.exportConf.shouldExport(property)) {
			return;
		}
		try {
			newLine(1);
			this.w.writeStartElement(PROPERTY);
			this.w.writeAttribute(A_ID, property.getId());
			this.w.writeAttribute(A_ENTITY, property.getEntity());
			this.w.writeAttribute(A_KEY, property.getKey());
			attribute(A_TYPE_URI, property.getValueTypeUri());
			newLine(2);
			this.w.writeStartElement(VALUE);
			// Closes the value element, so the metadata element that follows becomes a sibling of
			// value inside property.
			value(property.getValue());
			metadata(property.getMetadata());
			newLine(1);
			this.w.writeEndElement();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onLink(Link link) throws IOException {
		if (this.exportConf != null && !this.exportConf.shouldExport(link)) {
			return;
		}
		try {
			newLine(1);
			this.w.writeStartElement(LINK);
			this.w.writeAttribute(A_ID, link.getId());
			this.w.writeAttribute(A_SUBJECT, link.getSubject());
			this.w.writeAttribute(A_PREDICATE, link.getPredicate());
			this.w.writeAttribute(A_OBJECT, link.getObject());
			metadata(link.getMetadata());
			newLine(1);
			this.w.writeEndElement();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onEnd() throws IOException {
		try {
			newLine(0);
			this.w.writeEndElement();
			this.w.writeEndDocument();
			this.w.flush();
			// Set before the writer flush below, so a failing flush of out does not make close
			// write the closing tags again.
			this.ended = true;
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
		this.out.flush();
	}

	@Override
	public void close() throws IOException {
		// Runs onEnd only if onStart ran and onEnd has not finished, so a close after onEnd writes
		// nothing.
		if (this.w != null && !this.ended) {
			onEnd();
		}
	}

	private void metadata(Metadata metadata) throws XMLStreamException {
		// Empty metadata writes no element at all; metadata itself must not be null.
		if (metadata.getAttributes().isEmpty()) {
			return;
		}
		newLine(2);
		this.w.writeStartElement(METADATA);
		for (Map.Entry<String, Value> e : metadata.getAttributes().entrySet()) {
			newLine(3);
			this.w.writeStartElement(ATTRIBUTE);
			this.w.writeAttribute(A_KEY, e.getKey());
			// value closes each attribute element after writing its type and content.
			value(e.getValue());
		}
		newLine(2);
		this.w.writeEndElement();
	}

	/** Writes type, text or entries into the open element and closes it. */
	private void value(Value value) throws XMLStreamException {
		// The type attribute must come before any text or child element, because attributes can
		// only follow the start tag directly.
		this.w.writeAttribute(A_TYPE, value.getType());
		if (value.getText() != null) {
			text(value.getText());
		}
		for (String entry : value.getEntries()) {
			this.w.writeStartElement(ENTRY);
			text(entry);
			this.w.writeEndElement();
		}
		this.w.writeEndElement();
	}

	private void attribute(String name, String value) throws XMLStreamException {
		if (value != null) {
			this.w.writeAttribute(name, value);
		}
	}

	/**
	 * Writes carriage returns as character references, so that they survive XML parsing, and leaves
	 * out the control characters that XML cannot hold.
	 */
	private void text(String text) throws XMLStreamException {
		// Tab, line feed and carriage return are kept; all other C0 controls and U+FFFE and U+FFFF
		// are dropped.
		String s = text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "");
		int start = 0;
		// For "a\r\nb" the loop writes "a" and then &#13;, and start becomes 2. No further \r is
		// found, so the last line writes "\nb".
		for (int cr = s.indexOf('\r'); cr >= 0; cr = s.indexOf('\r', start)) {
			this.w.writeCharacters(s.substring(start, cr));
			this.w.writeEntityRef("#13");
			start = cr + 1;
		}
		this.w.writeCharacters(s.substring(start));
	}

	private void newLine(int depth) throws XMLStreamException {
		// Depth 0 puts the root tags at the line start, 1 indents entity elements, 2 their
		// children and 3 metadata attributes.
		this.w.writeCharacters("\n" + "\t".repeat(depth));
	}

}
