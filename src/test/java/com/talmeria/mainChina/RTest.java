package com.talmeria.mainChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The R that aapt2 makes keeps every value that the first commit's R.java (the record of the given
 * ids) declares, for each name that the resources define.
 */
public class RTest {

	@Test
	public void generatedRKeepsTheGivenIds() throws Exception {
		Pattern type = Pattern.compile("static final class (\\w+)");
		Pattern entry = Pattern.compile("static final int (\\w+) *= *(0x[0-9a-fA-F]+|\\d+);");
		BufferedReader in = new BufferedReader(new FileReader(
				"src/main/java/com/talmeria/mainChina/R.java"));
		String current = null;
		int checked = 0;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				Matcher t = type.matcher(line);
				if (t.find()) {
					current = t.group(1);
					continue;
				}
				Matcher e = entry.matcher(line);
				if (e.find() && !"styleable".equals(current)) {
					Field field;
					try {
						field = Class.forName("com.talmeria.mainChina.R$" + current)
								.getField(e.group(1));
					} catch (ReflectiveOperationException notDefined) {
						continue;
					}
					assertEquals(current + "/" + e.group(1), (int) Long.decode(e.group(2)).longValue(),
							field.getInt(null));
					checked++;
				}
			}
		} finally {
			in.close();
		}
		assertTrue(checked > 1000);
	}
}
