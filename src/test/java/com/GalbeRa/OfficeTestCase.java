package com.GalbeRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** What the tests share: GalbeRa started as the host starts it, a folder for what it writes, and readers of those files. */
public abstract class OfficeTestCase
{
	static final byte[] OLE = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		new GalbeRa();
	}

	static String resource(String name)
	{
		return new File("src/test/resources/" + name).getAbsolutePath();
	}

	/** the text of one entry of a zipped document, such as its content.xml */
	static String entry(File f, String name) throws IOException
	{
		try (ZipFile zip = new ZipFile(f))
		{
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static byte[] head(File f, int n) throws IOException
	{
		try (InputStream in = new FileInputStream(f))
		{
			return in.readNBytes(n);
		}
	}
}
