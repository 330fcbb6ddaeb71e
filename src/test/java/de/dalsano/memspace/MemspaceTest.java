/*
 * Measures an object graph with Memspace.measure, once in full and once with a sampling factor of
 * 0.1, and checks the exact byte and object counts and that sampling stays within one percent.
 */
package de.dalsano.memspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zallalix.annotations.IgnoreMemoryConsumption;

public class MemspaceTest {

	static class Holder {
		Object counted;
		/**
		 * A field with this annotation is left out, so the million-byte array assigned to it
		 * appears in neither count.
		 */
		@IgnoreMemoryConsumption
		Object ignored;
	}

	@Test
	public void samplesLongArraysAndSkipsIgnoredFields() {
		Object[] blocks = new Object[1000];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new byte[1000];
		}
		Holder h = new Holder();
		h.counted = blocks;
		h.ignored = new byte[1000000];
		Memspace.Stats all = Memspace.measure(h, 1);
		// holder 24 + array 4016 + 1000 blocks of 1016
		assertEquals(24 + 4016 + 1000 * 1016, (long) all.bytes);
		// 1002 objects: the holder, the block array and the 1000 blocks.
		assertEquals(1002, all.objects, 0);
		Memspace.Stats sampled = Memspace.measure(h, 0.1);
		assertEquals(1002, sampled.objects, 0);
		assertTrue(Math.abs(sampled.bytes - all.bytes) < 0.01 * all.bytes);
	}

}
