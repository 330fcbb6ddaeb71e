package de.dalsano.json;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JONTest {

	/** @return the scalar values and field names in document order, as read by a JSON parser */
	private static List<String> parse(String json) throws Exception {
		List<String> seen = new ArrayList<String>();
		try (JsonParser p = new JsonFactory().createParser(json)) {
			for(JsonToken t = p.nextToken(); t != null; t = p.nextToken()) {
				if(t.isScalarValue() || t == JsonToken.FIELD_NAME) {
					seen.add(p.getText());
				}
			}
		}
		return seen;
	}

	@Test
	public void outputParsesBack() throws Exception {
		JON jon = JON.create();
		JON links = jon.goTo("links").setTypeAsArray();
		links.createChildValue().putInt("source", 2).putString("label", "say \"hi\"\n\tä\\ \u0001");
		links.createChildValue().putInt("source", 1).putNumber("w", Double.NaN).putBoolean("m", true);
		links.getValues().sort((a, b) -> a.getInt("source") - b.getInt("source"));
		jon.goTo("node").putString("class", "a").appendString("class", " ", "b");
		JON.addCssClasses(jon.goTo("node"), "class", "b c");
		jon.goTo("node").goTo("tokens").add(Arrays.asList("x", "y"));
		List<String> expected = Arrays.asList("links", "source", "1", "w", "null", "m", "true", "source", "2",
				"label", "say \"hi\"\n\tä\\ \u0001", "node", "class", "a b c", "tokens", "x", "y");
		assertEquals(expected, parse(jon.toJson(false)));
		assertEquals(expected, parse(jon.toJson(true)));
		assertEquals("[]", JON.create().setTypeAsArray().toJson(true));
	}

}
