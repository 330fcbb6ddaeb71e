package org.zallalix.core.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.minio.MiniIO;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryAddressSetValue;
import org.zallalix.base.value.impl.memory.MemoryIdListValue;
import org.zallalix.base.value.impl.memory.MemoryNullValue;
import org.zallalix.core.serialize.json.JsonParser;
import org.zallalix.core.serialize.json.JsonSerializer;
import org.zallalix.core.serialize.xml.XmlOut;
import org.zallalix.core.serialize.xml.XmlParser;
import org.zallalix.index.query.Pair;

public class SerializedModelTest {

	private static final XId ACTOR = Base.toId("actor");

	private static SimpleModel model() {
		SimpleModel m = new SimpleModel(Base.toAddress(Base.toId("r"), Base.toId("m"), null, null));
		XValue[] values = { XV.toValue("  <tag> & \"quotes\"\n\ttab \u0001 ü"), XV.toValue(""), XV.toValue(-42),
		        XV.toValue(true), XV.toValue(new byte[] { 0, -1, 16 }), new MemoryNullValue(), Base.toId("x"),
		        new MemoryIdListValue(Arrays.asList(Base.toId("b"), Base.toId("a"))),
		        new MemoryAddressSetValue(Arrays.asList(m.getAddress())), null };
		for (int o = 0; o < 2; o++) {
			m.createObject(Base.toId("o" + o)).setRevisionNumber(o + 3);
			for (int f = 0; f < values.length; f++) {
				m.getObject(Base.toId("o" + o)).createField(Base.toId("f" + f)).setValue(values[f]);
				m.getObject(Base.toId("o" + o)).getField(Base.toId("f" + f)).setRevisionNumber(f);
			}
		}
		m.setRevisionNumber(7);
		return m;
	}

	private static void assertModelEquals(XReadableModel expected, XReadableModel actual) {
		assertEquals(expected.getAddress(), actual.getAddress());
		assertEquals(expected.getRevisionNumber(), actual.getRevisionNumber());
		int objects = 0;
		for (XId oid : actual) {
			XReadableObject e = expected.getObject(oid), a = actual.getObject(oid);
			assertEquals(e.getRevisionNumber(), a.getRevisionNumber());
			int fields = 0;
			for (XId fid : a) {
				assertEquals(e.getField(fid).getValue(), a.getField(fid).getValue());
				assertEquals(e.getField(fid).getRevisionNumber(), a.getField(fid).getRevisionNumber());
				fields++;
			}
			assertEquals(10, fields);
			objects++;
		}
		assertEquals(2, objects);
	}

	private static String xml(XReadableModel model) {
		StringWriter w = new StringWriter();
		XmlOut out = new XmlOut(MiniIO.wrap(w));
		out.enableWhitespace(true, true);
		SerializedModel.serialize(model, out);
		return w.toString();
	}

	private static ZallalixElement parseXml(String xml) {
		return new XmlParser().parse(MiniIO.wrap(new StringReader(xml)));
	}

	@Test
	public void modelSurvivesXmlAndJson() {
		SimpleModel model = model();
		String xml = xml(model);
		XReadableModel parsed = SerializedModel.toModel(ACTOR, "", parseXml("<?xml version=\"1.0\"?>\n<!-- c -->" + xml));
		assertModelEquals(model, parsed);
		assertEquals(xml, xml(parsed));

		JsonSerializer json = new JsonSerializer();
		assertModelEquals(model, SerializedModel.toModel(ACTOR, "", new JsonParser().parse(json.serialize(model))));
	}

	@Test
	public void valuesSurviveStringPairs() {
		for (XId fid : model().getObject(Base.toId("o0"))) {
			XValue v = model().getObject(Base.toId("o0")).getField(fid).getValue();
			Pair<String, String> pair = ValueDeSerializer.toStringPair(v);
			assertEquals(v, ValueDeSerializer.fromStrings(pair.getFirst(), pair.getSecond()));
		}
		assertNull(ValueDeSerializer.fromStrings(ValueDeSerializer.TYPE_NONE, null));
	}

	@Test
	public void malformedInputIsRejected() {
		for (String bad : new String[] { "<xmodel id=\"m\">", "<xmodel id=\"m\"></xobject>", "<a/><b/>",
		        "<xmodel id=\"m\">&bogus;</xmodel>" }) {
			try {
				parseXml(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			SerializedModel.toModel(ACTOR, "", parseXml("<xmodel id=\"m\"><xobject id=\"o\"><xfield id=\"f\" type=\"Long\">x</xfield></xobject></xmodel>"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

}
