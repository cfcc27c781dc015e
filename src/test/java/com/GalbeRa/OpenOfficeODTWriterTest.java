package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** one writer serves every test, as one serves the host: the new document is made before a path is set */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpenOfficeODTWriterTest extends OfficeTestCase
{
	private static String[] call(String method, String... argv) throws Exception
	{
		return GalbeRa.invokeMethod("OpenOfficeODTWriter", method, argv);
	}

	@Test
	public void aNewDocumentGetsTextAShapeOnItsSecondPageAndAPicture() throws Exception
	{
		File png = tmp.newFile("red.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		File odt = new File(tmp.getRoot(), "new.odt");
		File doc = new File(tmp.getRoot(), "new.doc");

		call("init");
		call("insertText", "Hello GalbeRa", "1", "0", "00ff00", "0", "1000", "1000", "8000", "2000");
		call("insertPageAfterPageIndex", "1");
		call("setPages", "15000", "20000");
		call("insertShape", "RectangleShape", "2", "30", "0000ff", "20", "2000", "5000", "3000", "2000");
		call("insertImage", png.getAbsolutePath(), "1", "0", "3000", "9000", "4000", "3000");
		call("insertImage", png.getAbsolutePath(), "1", "0", "3000", "13000", "4000", "3000");
		call("storeAsURL", odt.getAbsolutePath());
		call("storeAsURL", doc.getAbsolutePath());
		call("closeDocument");

		String content = entry(odt, "content.xml");
		assertTrue(content.contains(">Hello GalbeRa<"));
		assertTrue(content.contains("draw:fill-color=\"#0000ff\""));
		assertTrue(Pattern.compile("<draw:rect[^>]*text:anchor-page-number=\"2\"").matcher(content).find());
		Matcher image = Pattern.compile("<draw:image xlink:href=\"(Pictures/[^\"]+)\"").matcher(content);
		assertEquals(2, image.results().count());
		assertTrue(image.find(0));
		try (ZipFile zip = new ZipFile(odt))
		{
			assertNotNull(zip.getEntry(image.group(1)));
		}
		assertTrue(entry(odt, "styles.xml").contains("fo:page-width=\"5.9055in\""));
		assertArrayEquals(OLE, head(doc, 4));
	}

	@Test
	public void anExistingDocumentKeepsItsContent() throws Exception
	{
		File odt = new File(tmp.getRoot(), "old.odt");
		call("setInputPath", odt.getAbsolutePath());
		assertEquals("Error: init failed", call("init")[0]);
		call("setInputPath", resource("two-pages.fodt"));
		call("init");
		call("insertText", "New text", "2", "0", "ff0000", "0", "1000", "1000", "8000", "2000");
		call("storeAsURL", odt.getAbsolutePath());
		assertEquals("Error: storeAsURL failed", call("storeAsURL", odt.getAbsolutePath() + "/x.odt")[0]);
		call("closeDocument");

		String content = entry(odt, "content.xml");
		assertTrue(content.contains(">Old first page<"));
		assertTrue(content.contains(">Old second page<"));
		assertTrue(content.contains(">New text<"));

		// with no url, the document is stored where it was opened from
		call("setInputPath", odt.getAbsolutePath());
		call("init");
		call("insertText", "Newer text", "1", "0", "ff0000", "0", "1000", "1000", "8000", "2000");
		assertEquals("void", call("storeAsURL", (String) null)[0]);
		call("closeDocument");
		assertTrue(entry(odt, "content.xml").contains(">Newer text<"));
	}

	@Test
	public void aNonNumberIsRefused() throws Exception
	{
		assertEquals("Error: there arguments are illegal", call("setPages", "wide", "20000")[0]);
	}
}
