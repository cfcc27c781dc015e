package com.GalbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;

public class OpenOfficeODPConverterTest extends OfficeTestCase
{
	@Test
	public void aPresentationBecomesAPdfWithAPageASlide() throws Exception
	{
		File pdf = new File(tmp.getRoot(), "shapes.pdf");
		assertEquals("true", convert(pdf));
		// only pdf has a filter, and a store that fails answers false
		assertEquals("false", convert(new File(tmp.getRoot(), "shapes.txt")));
		assertEquals("false", convert(new File(pdf, "shapes.pdf")));

		String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF"));
		assertEquals(2, Pattern.compile("/Type\\s*/Page[^s]").matcher(text).results().count());
	}

	private static String convert(File out) throws Exception
	{
		String answer = GalbeRa.invokeMethod("OpenOfficeODPConverter", "converter",
				new String[] { resource("shapes.fodp"), out.getAbsolutePath() })[0];
		GalbeRa.invokeMethod("OpenOfficeODPConverter", "closeDocument", new String[0]);
		return answer;
	}
}
