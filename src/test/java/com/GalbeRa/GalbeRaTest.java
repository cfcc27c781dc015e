package com.GalbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GalbeRaTest extends OfficeTestCase
{
	@Test
	public void unknownMethodsAndClassesAreAnswered() throws Exception
	{
		assertEquals("Error: there isnot method named frobnicate in class OpenOfficeODTWriter!",
				GalbeRa.invokeMethod("OpenOfficeODTWriter", "frobnicate", new String[0])[0]);
		assertEquals("void", GalbeRa.invokeMethod("OpenOfficeODSConverter", "frobnicate", new String[0])[0]);
		assertNull(GalbeRa.invokeMethod("NoSuchClass", "init", new String[0]));
	}
}
