/*
 * Checks that each int constant aapt wrote to target/aapt/gen/R.java equals, by reflection, the
 * same field of the compiled R classes.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every constant aapt generates from src/main/res equals the one the code is compiled with. */
public class ResourcesTest {
	@Test
	public void aaptConstantsEqualCompiledR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/gen/R.java")), "UTF-8");
		// Group 1 matches a nested class header and sets the type for the int fields after it;
		// groups 2 and 3 match one field's name and hex value.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);").matcher(generated);
		String type = null;
		int count = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				int compiled = Class.forName("com.garnotix.apetitedice.R$" + type).getField(m.group(2)).getInt(null);
				assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), compiled);
				count++;
			}
		}
		// Fails when the generated file holds no constants, so a bad path or pattern cannot pass
		// unnoticed.
		assertTrue(count > 0);
	}
}
