/*
 * Checks that Myriad.setISA swaps the static instruction tables by chip name. MYRIAD2 brings in
 * VAU.ADD.i8 with its summary and unit arrays of equal length, MYRIAD1 drops it, and an unknown
 * name leaves the last loaded tables in place. The steps share static state, so their order
 * matters.
 */
package com.jaltalor.core.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MyriadTest {

	@Test
	public void chipSelectsItsTables() {
		Myriad.setISA("MYRIAD2");
		String[] myriad2 = Myriad.Instructions;
		assertTrue(Arrays.asList(myriad2).contains("VAU.ADD.i8"));
		assertEquals("Vector add of 8-bit integers", Myriad.InstructionsSummary.get("VAU.ADD.i8"));
		assertEquals(Myriad.unitsName.length, Myriad.unitsIndex.length);

		Myriad.setISA("MYRIAD1");
		assertFalse(Arrays.asList(Myriad.Instructions).contains("VAU.ADD.i8"));
		String[] myriad1 = Myriad.Instructions;

		// an unknown chip keeps the tables loaded last
		Myriad.setISA("MYRIAD9");
		// assertArrayEquals compares contents, so this holds whether the array is kept or reloaded
		// with equal entries.
		assertArrayEquals(myriad1, Myriad.Instructions);
	}
}
