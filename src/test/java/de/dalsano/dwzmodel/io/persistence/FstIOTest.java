/*
 * Writes a large list to a file, then writes a two-element list over it. The test checks that the
 * file is exactly as long as a fresh write of the small list and reads back as that list, so none
 * of the old content remains.
 */
package de.dalsano.dwzmodel.io.persistence;

import static org.junit.Assert.assertEquals;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FstIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void shorterObjectReplacesTheWholeFile() throws Exception {
		File f = tmp.newFile("state.fst"), fresh = tmp.newFile("fresh.fst");
		// 1000 long strings make the first content far larger than the second.
		FstIO.writeToBinaryFst(new ArrayList<String>(Collections.nCopies(1000, "a long line of text")), f);
		List<String> small = new ArrayList<String>(Arrays.asList("one", "two"));
		FstIO.writeToBinaryFst(small, f);
		FstIO.writeToBinaryFst(small, fresh);
		// Equal length shows that the old tail was cut off, not merely overwritten from the start.
		assertEquals(fresh.length(), f.length());
		assertEquals(small, FstIO.readFromBinaryFst(f, new IoProgressReporter()));
	}

}
