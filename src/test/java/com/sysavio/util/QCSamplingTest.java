/*
 * Captures what Test.main prints and checks that its second line is "true" exactly when the first
 * number, times 100, is under 10.
 */
package com.sysavio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class QCSamplingTest {
	@Test
	public void decisionAgreesWithThePrintedNumber() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Redirects standard output so that the printed lines can be read back.
		System.setOut(new PrintStream(printed));
		try {
			com.sysavio.util.Test.main(new String[0]);
		}
		finally {
			// Restores the real output even if main throws.
			System.setOut(out);
		}
		// \R matches any line break, so the split works on every platform.
		String[] lines = printed.toString().trim().split("\\R");
		assertEquals(2, lines.length);
		// For example, a printed 0.05 gives 5.0, which is under 10, so the second line must be
		// "true".
		assertEquals(String.valueOf(Double.parseDouble(lines[0]) * 100 < 10), lines[1]);
	}
}
