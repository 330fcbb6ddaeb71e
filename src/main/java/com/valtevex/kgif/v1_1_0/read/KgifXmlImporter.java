/*
 * Parses KGIF XML with a StAX pull reader and hands each node, property and link to the handler as
 * soon as it is read, framed by onStart and onEnd. transformToEntityHandler opens the source and
 * turns parse and argument errors into one IOException. readDocument walks the root's children and
 * dispatches them to one reader per entity kind, which build the beans through readMetadata and
 * readValue. Each reader is entered on its element's start tag and returns after consuming the end
 * tag, so the caller's next nextTag lands on the following sibling.
 */
package com.valtevex.kgif.v1_1_0.read;

import static com.valtevex.kgif.v1_1_0.KgifXml.*;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.KgifXml;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.gen.Value;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads KGIF XML (see {@link KgifXml}) and streams its entities to a handler. A corrupt file fails
 * with an IOException naming the line; the entities before the fault have been handed on by then.
 */
public class KgifXmlImporter extends AbstractImporterToEntityHandler {

	@Override
	public FileFormat getFileFormat() {
		return FileFormats.KGIF;
	}

	@Override
	public String getLabel() {
		return "KGIF Importer";
	}

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler handler, IoProgressReporter iop)
			throws IOException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// With DTDs and external entities switched off, a document cannot make the parser load
		// other files or URLs.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try (Reader reader = source.getReader()) {
			XMLStreamReader x = null;
			try {
				// try-with-resources closes the source reader; closing the XMLStreamReader does
				// not close it.
				x = factory.createXMLStreamReader(reader);
				readDocument(x, handler, iop);
				x.close();
			} catch (XMLStreamException | IllegalArgumentException e) {
				// The line comes from the parser position, or is -1 when no parser was made. An
				// IllegalArgumentException thrown by the handler is reported the same way.
				int line = x == null || x.getLocation() == null ? -1 : x.getLocation().getLineNumber();
				throw new IOException("Corrupt KGIF in '" + source.getSourceName() + "' near line " + line + ": "
						+ e.getMessage(), e);
			}
		}
	}

	private static void readDocument(XMLStreamReader x, IEntityHandler handler, IoProgressReporter iop)
			throws XMLStreamException, IOException {
		x.nextTag();
		expect(x, ROOT);
		// The version must be exactly 1.1.0; a missing attribute reads as null and fails, and then
		// the handler gets no onStart.
		if (!VERSION.equals(x.getAttributeValue(null, A_VERSION))) {
			throw new XMLStreamException("Unsupported KGIF version '" + x.getAttributeValue(null, A_VERSION) + "'",
					x.getLocation());
		}
		handler.onStart(x.getAttributeValue(null, A_GENERATOR));
		int count = 0;
		// nextTag skips whitespace and comments and returns END_ELEMENT at the root's end tag,
		// which ends the loop; other text between entities makes it throw.
		while (x.nextTag() == XMLStreamConstants.START_ELEMENT) {
			switch (x.getLocalName()) {
			case NODE:
				handler.onNode(readNode(x));
				break;
			case PROPERTY:
				handler.onProperty(readProperty(x));
				break;
			case LINK:
				handler.onLink(readLink(x));
				break;
			default:
				throw unexpected(x);
			}
			// Reports at 1000, 2000 and so on, not for the remainder.
			if (++count % 1000 == 0) {
				iop.reportProgress("Read " + count + " KGIF entities");
			}
		}
		// Reads on to the end of the document, so malformed trailing content fails before onEnd is
		// called.
		while (x.hasNext()) {
			x.next();
		}
		handler.onEnd();
	}

	private static Node readNode(XMLStreamReader x) throws XMLStreamException {
		Node node = new Node();
		node.setId(required(x, A_ID));
		// Children may come in any order; a repeated label or content replaces the earlier one,
		// and repeated metadata adds to the same map.
		while (x.nextTag() == XMLStreamConstants.START_ELEMENT) {
			switch (x.getLocalName()) {
			case LABEL:
				// The type URI is read before readValue, since attributes are readable only while
				// the reader is on the start tag.
				node.setLabelTypeUri(x.getAttributeValue(null, A_TYPE_URI));
				node.setLabel(readValue(x));
				break;
			case METADATA:
				readMetadata(x, node.getMetadata());
				break;
			case CONTENT:
				Content content = new Content();
				content.setParseType(x.getAttributeValue(null, A_PARSE_TYPE));
				content.setContentType(x.getAttributeValue(null, A_CONTENT_TYPE));
				// getElementText consumes the end tag and throws if the content holds a child
				// element.
				content.setContent(x.getElementText());
				node.setContent(content);
				break;
			default:
				throw unexpected(x);
			}
		}
		return node;
	}

	private static Property readProperty(XMLStreamReader x) throws XMLStreamException {
		Property property = new Property();
		property.setId(required(x, A_ID));
		property.setEntity(required(x, A_ENTITY));
		property.setKey(required(x, A_KEY));
		property.setValueTypeUri(x.getAttributeValue(null, A_TYPE_URI));
		while (x.nextTag() == XMLStreamConstants.START_ELEMENT) {
			if (VALUE.equals(x.getLocalName())) {
				property.setValue(readValue(x));
			} else {
				expect(x, METADATA);
				readMetadata(x, property.getMetadata());
			}
		}
		// A value is required and metadata is not; when there are several values, the last one
		// wins.
		if (property.getValue() == null) {
			throw new XMLStreamException("Property '" + property.getId() + "' has no value", x.getLocation());
		}
		return property;
	}

	private static Link readLink(XMLStreamReader x) throws XMLStreamException {
		Link link = new Link();
		link.setId(required(x, A_ID));
		link.setSubject(required(x, A_SUBJECT));
		link.setPredicate(required(x, A_PREDICATE));
		link.setObject(required(x, A_OBJECT));
		while (x.nextTag() == XMLStreamConstants.START_ELEMENT) {
			expect(x, METADATA);
			readMetadata(x, link.getMetadata());
		}
		return link;
	}

	private static void readMetadata(XMLStreamReader x, Metadata metadata) throws XMLStreamException {
		while (x.nextTag() == XMLStreamConstants.START_ELEMENT) {
			expect(x, ATTRIBUTE);
			String key = required(x, A_KEY);
			// A repeated key replaces the value but keeps its first position in the
			// insertion-ordered map.
			metadata.getAttributes().put(key, readValue(x));
		}
	}

	/** Reads the value of the current element, up to its end tag. */
	private static Value readValue(XMLStreamReader x) throws XMLStreamException {
		String type = required(x, A_TYPE);
		StringBuilder text = new StringBuilder();
		List<String> entries = new ArrayList<String>();
		boolean collection = false;
		// Loops up to this element's own end tag. getElementText consumes each entry's end tag, so
		// the first END_ELEMENT seen belongs to the value. Comments and other events are skipped.
		for (int event = x.next(); event != XMLStreamConstants.END_ELEMENT; event = x.next()) {
			if (event == XMLStreamConstants.START_ELEMENT) {
				expect(x, ENTRY);
				entries.add(x.getElementText());
				collection = true;
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				text.append(x.getText());
			} else if (event == XMLStreamConstants.END_DOCUMENT) {
				throw new XMLStreamException("Unexpected end of document", x.getLocation());
			}
		}
		// Any entry makes the value a collection and drops the collected text, such as whitespace
		// between entries. E.g. two entry elements a and b give text null and entries [a, b],
		// while an empty value element gives the empty text, not null.
		Value value = new Value(type, collection ? null : text.toString());
		value.getEntries().addAll(entries);
		return value;
	}

	private static String required(XMLStreamReader x, String attribute) throws XMLStreamException {
		String value = x.getAttributeValue(null, attribute);
		if (value == null) {
			throw new XMLStreamException("Element <" + x.getLocalName() + "> lacks attribute '" + attribute + "'",
					x.getLocation());
		}
		return value;
	}

	private static void expect(XMLStreamReader x, String element) throws XMLStreamException {
		if (!element.equals(x.getLocalName())) {
			throw unexpected(x);
		}
	}

	private static XMLStreamException unexpected(XMLStreamReader x) {
		// Returned rather than thrown, so callers write throw unexpected(x) and the compiler sees
		// that the switch default does not fall through.
		return new XMLStreamException("Unexpected element <" + x.getLocalName() + ">", x.getLocation());
	}

}
