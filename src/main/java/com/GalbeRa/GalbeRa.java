/*
 * Routes requests named by strings to one of seven helper objects held in static fields, and
 * returns their string-array results. The constructor fills every field, so a GalbeRa must be
 * built, as main does, before invokeMethod is called; until then the fields are null. Each request
 * picks a helper by a case-insensitive match on the class name and passes the method name and
 * arguments through unchanged.
 */
package com.GalbeRa;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.lang.WrappedTargetException;

public class GalbeRa
{
	/**
	 * Static, so all instances share these; each new GalbeRa replaces every reference.
	 */
	private static OpenOfficeConverter m_converter = null;	
	private static OpenOfficeODTReader m_ODTReader = null;
	private static OpenOfficeODTWriter m_ODTWriter = null;	
	private static OpenOfficeODPReader m_ODPReader = null;
	private static OpenOfficeODPWriter m_ODPWriter = null;
	private static OpenOfficeODSConverter m_ODSConverter = null;
	private static OpenOfficeODPConverter m_ODPConverter = null;
	
	public GalbeRa() throws Exception 
	{
		m_converter = new OpenOfficeConverter();
		m_ODTReader = new OpenOfficeODTReader();
		m_ODTWriter = new OpenOfficeODTWriter();
		m_ODPReader = new OpenOfficeODPReader();
		m_ODPWriter = new OpenOfficeODPWriter();
		m_ODSConverter = new OpenOfficeODSConverter();
		m_ODPConverter = new OpenOfficeODPConverter();
	}
	
	public static void main( String[] args ) throws Exception
	{	
		new GalbeRa();
    }
	
	/**
	 * An unmatched className leaves result null, so the caller gets null rather than an exception;
	 * a null className throws NullPointerException from equalsIgnoreCase.
	 */
	public static String[] invokeMethod(String className, String methodName, String[] argv) throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException, UnknownPropertyException, PropertyVetoException, com.sun.star.lang.IllegalArgumentException, com.sun.star.uno.Exception, Exception
	{
		String[] result = null;
		
		if (className.equalsIgnoreCase("OpenOfficeConverter"))
		{
			result = m_converter.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODTReader"))
		{
			result = m_ODTReader.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODTWriter"))
		{
			result = m_ODTWriter.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODPReader"))
		{
			result = m_ODPReader.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODPWriter"))
		{
			result = m_ODPWriter.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODSConverter"))
		{
			result = m_ODSConverter.invokeMethod(methodName, argv);
		}
		else if(className.equalsIgnoreCase("OpenOfficeODPConverter"))
		{
			result = m_ODPConverter.invokeMethod(methodName, argv);
		}
		
		return result;
	}
	
	public static void destoryOOoParser()
	{
		// Exits the whole JVM with status 0, so code after this call in any thread never runs.
		java.lang.System.exit(0);
	}
}
