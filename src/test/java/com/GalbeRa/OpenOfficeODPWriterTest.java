package com.GalbeRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

public class OpenOfficeODPWriterTest extends OfficeTestCase
{
	static String[] call(String method, String... argv) throws Exception
	{
		return GalbeRa.invokeMethod("OpenOfficeODPWriter", method, argv);
	}

	/** the drawing-page properties of the page of that name */
	private static String pageProperties(String content, String pageName)
	{
		Matcher page = Pattern.compile("<draw:page draw:name=\"" + pageName + "\" draw:style-name=\"([^\"]+)\"").matcher(content);
		assertTrue(page.find());
		Matcher style = Pattern.compile("style:name=\"" + page.group(1) + "\" style:family=\"drawing-page\"><style:drawing-page-properties[^>]*>").matcher(content);
		assertTrue(style.find());
		return style.group();
	}

	@Test
	public void aNewPresentationGetsBackgroundsShapesAndATransformedShape() throws Exception
	{
		String png = tmp.newFile("red.png").getAbsolutePath();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(png));
		File odp = new File(tmp.getRoot(), "new.odp");
		File ppt = new File(tmp.getRoot(), "new.ppt");

		call("init");
		call("insertPage", "1");
		call("setPage", "0", "28000", "21000", "FillStyle.SOLID", "16711680", "First");
		call("setPage", "1", "28000", "21000", "FillStyle.BITMAP", png, "Second");
		call("insertImage", "0", "1000", "1000", "4000", "3000", "0", png);
		call("insertBeeline", "0", "1000", "6000", "8000", "2000", "0", "255", "100", "0", "0", "0", "0");
		call("insertOpenBezierShape", "0", "2000", "10000", "6000", "4000", "0", "50", "65280", "0",
				"", "", "", "", "", "", "", "", "", "", "", "2000", "10000", "5000", "14000", "8000", "10000");
		call("setShapeTransformation", "4000", "0", "0", "3000", "15000", "5000");
		call("insertImage", "1", "0", "0", "100", "100", "0", png);
		call("saveAs", odp.getAbsolutePath(), tmp.getRoot().getAbsolutePath());
		call("saveAs", ppt.getAbsolutePath(), tmp.getRoot().getAbsolutePath());
		call("closeDocument");

		String content = entry(odp, "content.xml");
		assertTrue(pageProperties(content, "First").contains("draw:fill=\"solid\" draw:fill-color=\"#ff0000\""));
		Matcher bitmap = Pattern.compile("draw:fill=\"bitmap\".* draw:fill-image-name=\"([^\"]+)\"").matcher(pageProperties(content, "Second"));
		assertTrue(bitmap.find());
		assertTrue(entry(odp, "styles.xml").matches(
				"(?s).*<draw:fill-image draw:name=\"" + bitmap.group(1) + "\"[^>]* xlink:href=\"Pictures/.*"));
		assertTrue(content.contains("<draw:image xlink:href=\"Pictures/"));
		assertTrue(content.contains("svg:x1=\"1cm\" svg:y1=\"6cm\" svg:x2=\"9cm\" svg:y2=\"8cm\""));
		assertTrue(content.contains("draw:points=\"0,0 3000,4000 6000,0\""));
		assertTrue(content.contains("svg:x=\"15cm\" svg:y=\"5cm\""));
		assertArrayEquals(OLE, head(ppt, 4));
	}

	@Test
	public void anExistingPresentationKeepsItsPages() throws Exception
	{
		File odp = new File(tmp.getRoot(), "more.odp");
		call("setInputPath", tmp.getRoot().getAbsolutePath() + "/missing.odp");
		assertThrows(com.sun.star.lang.IllegalArgumentException.class, () -> call("init"));
		call("setInputPath", resource("shapes.fodp"));
		call("init");
		call("insertBeeline", "1", "1000", "6000", "8000", "2000", "0", "255", "100", "0", "0", "0", "0");
		call("saveAs", odp.getAbsolutePath(), tmp.getRoot().getAbsolutePath());
		assertThrows(com.sun.star.io.IOException.class, () -> call("saveAs", odp.getAbsolutePath() + "/x.odp", tmp.getRoot().getAbsolutePath()));
		call("closeDocument");

		String content = entry(odp, "content.xml");
		assertTrue(content.contains(">Round trip text<"));
		assertTrue(content.contains("<draw:image"));
		assertEquals(2, content.split("<draw:line ").length - 1);
		assertTrue(content.matches("(?s).*<draw:page draw:name=\"Second\".*>Second slide<.*<draw:line .*"));
	}
}
