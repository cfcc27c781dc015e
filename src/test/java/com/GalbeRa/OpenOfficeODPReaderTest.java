package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class OpenOfficeODPReaderTest extends OfficeTestCase
{
	private static String[] call(String method, String... argv) throws Exception
	{
		return GalbeRa.invokeMethod("OpenOfficeODPReader", method, argv);
	}

	private static String[] open() throws Exception
	{
		call("setInputPath", resource("shapes.fodp"));
		call("init");
		assertEquals("2", call("getPageCount")[0]);
		return call("getPageSizeAndShapeCount", "0");
	}

	@Test
	public void readsShapesAndExportsThemAndTheBackground() throws Exception
	{
		String dir = tmp.getRoot().getAbsolutePath();
		call("setInputPath", dir + "/missing.odp");
		assertEquals("OpenOfficeODPReader init Failed !", call("init")[0]);
		assertArrayEquals(new String[] { "28000", "15750", "4" }, open());
		String[] picture = call("getShape", "1", dir + "/picture.png");
		String[] line = call("getShape", "2", dir + "/line.png");
		String[] bezier = call("getShape", "3", dir + "/bezier.png");
		call("getMasterPage", "4", dir + "/background.png");
		call("closeDocument");

		assertArrayEquals(new String[] { "14000", "2000", "4000", "3000", "0", "com.sun.star.drawing.GraphicObjectShape" },
				java.util.Arrays.copyOf(picture, 6));
		assertEquals("com.sun.star.drawing.LineShape", line[5]);
		assertEquals("1", line[7]); // no arrows
		assertEquals("255", line[8]);
		assertEquals("51", line[10]);
		assertEquals("com.sun.star.drawing.OpenBezierShape", bezier[5]);
		assertEquals(4, bezier[11].split("/").length);
		assertTrue(bezier[11].startsWith("2000,"));
		for (String name : new String[] { "picture", "line", "bezier" })
			assertTrue(ImageIO.read(new File(dir + "/" + name + ".png")).getWidth() > 0);
		// the picture is gone from the background, which is green
		BufferedImage background = ImageIO.read(new File(dir + "/background.png"));
		assertEquals(0x00ff00, background.getRGB(background.getWidth() * 16 / 28, background.getHeight() * 35 / 157) & 0xffffff);
	}

	@Test
	public void aTextShapesTextIsPastedByTheWriter() throws Exception
	{
		File odp = new File(tmp.getRoot(), "pasted.odp");
		open();
		call("getShape", "0", tmp.getRoot().getAbsolutePath() + "/text.png");
		OpenOfficeODPWriterTest.call("init");
		OpenOfficeODPWriterTest.call("insertText", "0", "1000", "1000", "8000", "2000", "0", "-1", "0", "0", "0");
		OpenOfficeODPWriterTest.call("saveAs", odp.getAbsolutePath(), tmp.getRoot().getAbsolutePath());
		OpenOfficeODPWriterTest.call("closeDocument");
		call("closeDocument");

		assertTrue(entry(odp, "content.xml").contains(">Round trip text<"));
	}
}
