/*
 * Checks HTML escaping and unescaping, CSS name escaping and assorted string helpers in TextTool
 * and CamelCase against literal expected results.
 */
package de.dalsano.texthtml.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class TextToolTest {

	@Test
	public void htmlAndEscapes() {
		String s = "Äpfel <b> & 'Birnen' \"süß\"";
		assertEquals("Äpfel &lt;b&gt; &amp; &#39;Birnen&#39; &quot;süß&quot;", EncTool.htmlText(s));
		assertEquals(s, TextTool.materializeEscapes(EncTool.htmlText(s)));
		// Decimal, hex and named references are decoded, while an unknown name and a malformed hex
		// reference stay as written.
		assertEquals("ä< & &foo; &#xZZ;", TextTool.materializeEscapes("&#228;&lt; &#x26; &foo; &#xZZ;"));
		// A dot becomes _2e_, and a leading digit gets an underscore in front.
		assertEquals("a_2e_b _1x", EncTool.escapeCssIdOrClassname("a.b") + " " + EncTool.escapeCssIdOrClassname("1x"));
	}

	@Test
	public void textHelpers() {
		assertEquals("Äpfel & Co", TextTool.trim("\u00A0 Äpfel & Co\t\n"));
		assertTrue(TextTool.contains("GRÜNE ÄPFEL", "äpfel", false));
		assertTrue(TextTool.startsWith("Äpfel<b>", "äPFEL<", false));
		// Comparing a string with null gives a negative result, so null sorts last.
		assertEquals(-1, Integer.signum(TextTool.compare("äpfel", null, false)));
		// The limit of 5 includes the three dots.
		assertEquals("ab...", TextTool.toLimitedString("abcdefgh", 5));
		// An end of -1 means up to the end of the string.
		assertEquals("cdef", TextTool.substring("abcdef", 2, -1));
		// Unknown placeholders are left as they are.
		assertEquals(".x{} ${other}", TextTool.interpolate(".${this}{} ${other}", Collections.singletonMap("this", "x")));
		// Counts pattern matches from the start only: * and # match, then the space ends the
		// count.
		assertEquals(2, TextTool.countConsecutiveMatches("[*#]", "*# x*"));
		assertEquals("a\nb\nc", TextTool.normalizeNewlines("a\r\nb\rc"));
		assertArrayEquals(new String[] { "HTML", "Parser", "2", "Go", "Äpfel" },
				CamelCase.splitCamelCaseAndDigits("HTMLParser2GoÄpfel"));
		assertEquals("Copy To", CamelCase.convertTo__Word_Word_Word("copyTo"));
	}

}
