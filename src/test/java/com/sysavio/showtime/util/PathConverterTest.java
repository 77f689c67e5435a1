/*
 * Checks both directions of the path mapping. A matching prefix is swapped for its counterpart.
 * Any other path only has its separators flipped, and null maps to null.
 */
package com.sysavio.showtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Uses the shipped mapping /mnt/nas/content = \\nas\content, which the test copy keeps.
 */
public class PathConverterTest {
	private final PathConverter converter = PathConverter.getInstance();

	@Test
	public void convertsUnixToUNC() {
		assertEquals("\\\\nas\\content\\original\\a.mpg", converter.convertUnixToUNC("/mnt/nas/content/original/a.mpg"));
		// No mapping matches here, so only the slashes become backslashes.
		assertEquals("\\home\\a.mpg", converter.convertUnixToUNC("/home/a.mpg"));
		assertNull(converter.convertUnixToUNC(null));
	}

	@Test
	public void convertsUNCToUnix() {
		assertEquals("/mnt/nas/content/original/a.mpg", converter.convertUNCToUnix("\\\\nas\\content\\original\\a.mpg"));
		// This UNC path is unmapped, so it just becomes forward slashes.
		assertEquals("//other/share/a.mpg", converter.convertUNCToUnix("\\\\other\\share\\a.mpg"));
		assertNull(converter.convertUNCToUnix(null));
	}
}
