package com.valtevex.kgif.v1_1_0;

/**
 * Names of the KGIF 1.1.0 XML format (UTF-8):
 *
 * <pre>
 * &lt;kgif version="1.1.0" generator="..."&gt;
 *   &lt;node id="ID"&gt;
 *     &lt;label type="String" typeUri="URI"&gt;name&lt;/label&gt;                 (optional)
 *     &lt;metadata&gt;&lt;attribute key="ID" type="VALUETYPE"&gt;VALUE&lt;/attribute&gt;...&lt;/metadata&gt;
 *     &lt;content parseType="jspwiki+dwz" contentType="text/plain"&gt;text&lt;/content&gt;   (optional)
 *   &lt;/node&gt;
 *   &lt;property id="ID" entity="ID" key="ID" typeUri="URI"&gt;&lt;value type="VALUETYPE"&gt;VALUE&lt;/value&gt;&lt;metadata&gt;...&lt;/metadata&gt;&lt;/property&gt;
 *   &lt;link id="ID" subject="ID" predicate="ID" object="ID"&gt;&lt;metadata&gt;...&lt;/metadata&gt;&lt;/link&gt;
 * &lt;/kgif&gt;
 * </pre>
 *
 * VALUETYPE is a zallalix ValueType name; VALUE is the text of a scalar (Binary as hex) or one
 * &lt;e&gt;entry&lt;/e&gt; per entry of a collection. Entities may come in any order.
 */
public class KgifXml {

	public static final String VERSION = "1.1.0";

	public static final String ROOT = "kgif", NODE = "node", PROPERTY = "property", LINK = "link", LABEL = "label",
			VALUE = "value", METADATA = "metadata", ATTRIBUTE = "attribute", CONTENT = "content", ENTRY = "e";

	public static final String A_VERSION = "version", A_GENERATOR = "generator", A_ID = "id", A_TYPE = "type",
			A_TYPE_URI = "typeUri", A_KEY = "key", A_ENTITY = "entity", A_SUBJECT = "subject",
			A_PREDICATE = "predicate", A_OBJECT = "object", A_PARSE_TYPE = "parseType", A_CONTENT_TYPE = "contentType";

}
