package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class OpenOfficeODTReaderTest extends OfficeTestCase
{
	@Test
	public void readsPageCountAndProperties() throws Exception
	{
		File odt = new File(tmp.getRoot(), "two-pages.odt");
		GalbeRa.invokeMethod("OpenOfficeConverter", "converter",
				new String[] { resource("two-pages.fodt"), odt.getAbsolutePath() });
		GalbeRa.invokeMethod("OpenOfficeConverter", "closeDocument", new String[0]);

		GalbeRa.invokeMethod("OpenOfficeODTReader", "setInputPath", new String[] { odt.getAbsolutePath() });
		String[] result = GalbeRa.invokeMethod("OpenOfficeODTReader", "init", new String[0]);
		GalbeRa.invokeMethod("OpenOfficeODTReader", "closeDocument", new String[0]);

		assertTrue(result[9].startsWith("value: LibreOffice/"));
		result[9] = null;
		assertArrayEquals(new String[] { "name: PageCount", "value: 2", "name: author", "value: ", "name: title", "value: ",
				"name: description", "value: ", "name: Generator", null, "name: CreatTime", "value: 2026-01-02 03:04:05" },
				result);
	}
}
