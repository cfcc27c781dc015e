package com.GalbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class OpenOfficeODSConverterTest extends OfficeTestCase
{
	private static String[] call(String method, String... argv) throws Exception
	{
		return GalbeRa.invokeMethod("OpenOfficeODSConverter", method, argv);
	}

	private static boolean hasGridLine(BufferedImage image, int y)
	{
		for (int x = 0; x < image.getWidth(); x++)
			if ((image.getRGB(x, y) & 0xffffff) == 0xb3b3b3)
				return true;
		return false;
	}

	@Test
	public void eachSheetsUsedAreaBecomesAGriddedPicture() throws Exception
	{
		String prefix = tmp.getRoot().getAbsolutePath() + "/sheet";
		call("setPath", resource("two-sheets.fods"), prefix);
		call("init");
		assertEquals("2", call("getPageCount")[0]);
		call("getPage", "2");
		call("closeDocument");

		// the first sheet uses A1:B2, the second C4:E7: three columns of equal width and four rows of equal height
		BufferedImage first = ImageIO.read(new File(prefix + "Pages1.png"));
		BufferedImage second = ImageIO.read(new File(prefix + "Pages2.png"));
		assertEquals(first.getWidth() * 3 / 2.0, second.getWidth(), 2);
		assertEquals(first.getHeight() * 2, second.getHeight(), 2);
		// the empty row D5 lies between grid borders
		assertTrue(hasGridLine(second, second.getHeight() * 3 / 8));
	}
}
