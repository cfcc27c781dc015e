package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class OpenOfficeConverterTest extends OfficeTestCase
{
	private File convert(File in, String name) throws Exception
	{
		File out = new File(tmp.getRoot(), name);
		assertEquals("true", convert(in, out));
		return out;
	}

	private static String convert(File in, File out) throws Exception
	{
		String answer = GalbeRa.invokeMethod("OpenOfficeConverter", "converter",
				new String[] { in.getAbsolutePath(), out.getAbsolutePath() })[0];
		GalbeRa.invokeMethod("OpenOfficeConverter", "closeDocument", new String[0]);
		return answer;
	}

	@Test
	public void theOutputsExtensionChoosesTheFilter() throws Exception
	{
		File odt = convert(new File(resource("two-pages.fodt")), "text.odt");
		assertEquals("application/vnd.oasis.opendocument.text", entry(odt, "mimetype"));
		assertArrayEquals("%PDF".getBytes(), head(convert(odt, "text.pdf"), 4));
		assertArrayEquals(OLE, head(convert(odt, "text.doc"), 4));

		File xls = convert(new File(resource("two-sheets.fods")), "sheets.xls");
		assertArrayEquals(OLE, head(xls, 4));
		assertArrayEquals("%PDF".getBytes(), head(convert(xls, "sheets.pdf"), 4));
		assertEquals("application/vnd.oasis.opendocument.spreadsheet", entry(convert(xls, "sheets.ods"), "mimetype"));

		// no filter for the output's extension, and a store that fails, answer false
		assertEquals("false", convert(odt, new File(tmp.getRoot(), "text.txt")));
		assertEquals("false", convert(odt, new File(odt, "text.pdf")));
	}
}
