package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenOfficeConverterTest
{
	static final byte[] OLE = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		new GalbeRa();
	}

	private File convert(File in, String name) throws Exception
	{
		File out = new File(tmp.getRoot(), name);
		assertEquals("true", GalbeRa.invokeMethod("OpenOfficeConverter", "converter",
				new String[] { in.getAbsolutePath(), out.getAbsolutePath() })[0]);
		GalbeRa.invokeMethod("OpenOfficeConverter", "closeDocument", new String[0]);
		return out;
	}

	static byte[] head(File f, int n) throws IOException
	{
		try (InputStream in = new FileInputStream(f))
		{
			return in.readNBytes(n);
		}
	}

	/** the text of one entry of a zipped document, such as its content.xml */
	static String entry(File f, String name) throws IOException
	{
		try (ZipFile zip = new ZipFile(f))
		{
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theOutputsExtensionChoosesTheFilter() throws Exception
	{
		File fodt = tmp.newFile("text.fodt");
		Files.writeString(fodt.toPath(), "<?xml version=\"1.0\"?><office:document"
				+ " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
				+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
				+ " office:mimetype=\"application/vnd.oasis.opendocument.text\">"
				+ "<office:body><office:text><text:p>Hello GalbeRa</text:p></office:text></office:body></office:document>");
		File odt = convert(fodt, "text.odt");
		assertEquals("application/vnd.oasis.opendocument.text", entry(odt, "mimetype"));
		assertArrayEquals("%PDF".getBytes(), head(convert(odt, "text.pdf"), 4));
		assertArrayEquals(OLE, head(convert(odt, "text.doc"), 4));

		File xls = convert(new File("src/test/resources/two-sheets.fods").getAbsoluteFile(), "sheets.xls");
		assertArrayEquals(OLE, head(xls, 4));
		assertArrayEquals("%PDF".getBytes(), head(convert(xls, "sheets.pdf"), 4));
		assertEquals("application/vnd.oasis.opendocument.spreadsheet", entry(convert(xls, "sheets.ods"), "mimetype"));
	}
}
