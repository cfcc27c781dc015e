/*
 * Drives an office suite over UNO to read a presentation document: a caller, often through the
 * string commands of invokeMethod, loads the file hidden, walks its pages and shapes, and gets
 * each answer back as a string array. Calls must come in order: init loads the document,
 * getPageCount fills xDrawPages, getPageSizeAndShapeCount picks a page and fills xDrawPage and
 * xIndexAccess, and only then can getShape or getMasterPage address shapes by index. Text shapes
 * are copied to the clipboard through dispatched commands. Other shapes and stripped pages are
 * exported as PNG through one shared export filter. closeDocument ends the session.
 */
package com.GalbeRa;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XIndexAccess;
import com.sun.star.document.XExporter;
import com.sun.star.document.XFilter;
import com.sun.star.drawing.PolyPolygonBezierCoords;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;
import com.sun.star.view.XSelectionSupplier;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one loaded document and the cursor state (current page and its shape container) shared
 * between calls, so an instance serves one document at a time.
 */
class OpenOfficeODPReader {

    
    public String m_inputPath = null;

    /**
     * Created once by getRemoteServiceManager and reused by every later init, so a second init
     * loads into the same office connection.
     */
    private XComponentContext mxRemoteContext = null;
    private XMultiComponentFactory mxRemoteServiceManager = null;
    private XComponentLoader mxComponentLoader = null;

    /**
     * The loaded document; closeDocument and the model, controller and frame lookups in init all
     * start from it.
     */
    private XComponent m_component = null;
    private XModel xModel =null;
    private XController xController =null;
    private XSelectionSupplier xSelectionSupplier =null;
    private XFrame xFrame =null;
    private XDispatchProvider xDispatchProvider =null;
    /**
     * Runs the text-editing commands in getShape against xDispatchProvider, which init takes from
     * the document's frame.
     */
    private XDispatchHelper xDispatchHelper=null;
    /**
     * Bound to graphicExportFilter; each export first points it at a shape or page with
     * setSourceDocument, then runs the filter.
     */
    private XExporter xExporter=null;
    
    private Object desktop = null;
    private Object graphicExportFilter = null;
    private Object dispatchHelper = null;
    
    /**
     * Page and shape cursor: xDrawPages is set by getPageCount, xDrawPage and xIndexAccess by
     * getPageSizeAndShapeCount, and getShape and getMasterPage read them.
     */
    XDrawPagesSupplier xdpSupplier ;
    XDrawPages xDrawPages ;
    XDrawPage xDrawPage;
    XIndexAccess xIndexAccess ;
    XShape xShape;
    XPropertySet shapeProperty ;
            
    /**
     * Stays -1 until getPageCount has run.
     */
    public long m_pageCount = -1;

    public OpenOfficeODPReader()
    {
        // Default path, used unless setInputPath is called before init.
        m_inputPath = new String("/Users/admin/NetBeansProjects/OOoParser/test.odp");
    }

    /**
     * Only stores the path; the document is not loaded until init runs.
     */
    public String[]  setInputPath(String inputPath)
    {
	    String[]  result = new String[1];
		m_inputPath = new String(inputPath);
                result[0] = "OpenOfficeODPReader setInputPath OK !";
	    return result;
    }
    
    /**
     * Chooses a method by case-insensitive name and passes string arguments through, so callers
     * that exchange only strings can drive the reader. An unknown name, or too few arguments,
     * returns {"void"}; numeric arguments go through Integer.parseInt, so non-numeric text throws
     * NumberFormatException.
     */
    public String[] invokeMethod(String methodName, String[] argv)
						throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException, com.sun.star.lang.IllegalArgumentException, UnknownPropertyException
    {
            String[] result = new String[1];
            result[0] = "void";
            if (methodName.equalsIgnoreCase("init"))
            {
                result = init();
            }
            else if (methodName.equalsIgnoreCase("closeDocument"))
            {
                // closeDocument has no return value, so this branch returns the default {"void"}.
                closeDocument();
            }
            else if (methodName.equalsIgnoreCase("setInputPath") && argv.length >= 1)
            {
                result = setInputPath(argv[0]);
            }
            else if (methodName.equalsIgnoreCase("getPageCount"))
            {
                result = getPageCount();
            }
            else if (methodName.equalsIgnoreCase("getPageSizeAndShapeCount") && argv.length >= 1)
            {
                result = getPageSizeAndShapeCount(Integer.parseInt(argv[0]));
            }
            else if (methodName.equalsIgnoreCase("getShape") && argv.length >= 2)
            {                
                 result = getShape(Integer.parseInt(argv[0]), argv[1]);
            }
            else if (methodName.equalsIgnoreCase("getMasterPage") && argv.length >= 2)
            {
                
                result = getMasterPage(Integer.parseInt(argv[0]) ,argv[1]);
            }
            return result;
    }

	/**
	 * Connects to the office, creates the three services the other methods need (graphic export
	 * filter, dispatch helper, desktop), loads the document hidden in a new frame, and caches the
	 * model, controller, selection supplier, frame and dispatch provider. Any exception is logged
	 * and turns the result into "OpenOfficeODPReader init Failed !".
	 */
	public String[] init()
	{
                String[] result = new String[1];
                result[0] = "void";
		try
		{
			if ( m_inputPath == null)
			{
				m_inputPath = new String("/Users/Admin/NetBeansProjects/OOoParser/test.odp");
			}			
                        
                        // Bootstraps only on the first call; later calls reuse the stored context
                        // and manager.
                        mxRemoteServiceManager = getRemoteServiceManager();
                        graphicExportFilter = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.drawing.GraphicExportFilter", mxRemoteContext);
                        xExporter = (XExporter)UnoRuntime.queryInterface(XExporter.class, graphicExportFilter);
                        dispatchHelper = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.DispatchHelper", mxRemoteContext);     
                        xDispatchHelper =(XDispatchHelper) UnoRuntime.queryInterface(XDispatchHelper.class, dispatchHelper);
                        desktop = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", mxRemoteContext);
                        mxComponentLoader = (XComponentLoader)  UnoRuntime.queryInterface( XComponentLoader.class, desktop );
						
			PropertyValue[] loadProps = new PropertyValue[1];
						
			loadProps[0] = new PropertyValue();
			// Hidden loading keeps the document window off screen while selections and dispatches
			// still work against its controller.
			loadProps[0].Name = "Hidden";
			loadProps[0].Value = new Boolean(true);
						
			StringBuffer sInputUrl = new StringBuffer("file://");
			sInputUrl.append(m_inputPath);
			// The "_blank" target makes the desktop open the document in a new frame.
			m_component = mxComponentLoader.loadComponentFromURL( sInputUrl.toString(), "_blank", 0, loadProps);
			// The success text is set before the controller and frame lookups; if any of those
			// throws, the catch replaces it with the failure text.
			result[0] = "OpenOfficeODPReader init OK !";
                        
                        /* get the current model */
                    xModel =(XModel) UnoRuntime.queryInterface(XModel.class,m_component);
                    /* get the current controller */
                    xController = xModel.getCurrentController();
                    /* getSelectionSupplier*/
                    xSelectionSupplier = (XSelectionSupplier) UnoRuntime.queryInterface(XSelectionSupplier.class,xController);
                     /* get frame*/
                    xFrame = xController.getFrame();
                   /* get dispatch provider */
                    xDispatchProvider = (XDispatchProvider) UnoRuntime.queryInterface(XDispatchProvider.class,xFrame);
			
		}
		catch ( Exception ex )
		{
			Logger.getLogger(OpenOfficeODPReader.class.getName()).log(Level.SEVERE, null, ex);
			result[0] = "OpenOfficeODPReader init Failed !";
		}
		return result;
	}
        
    /**
     * Must follow a successful init; the stored xDrawPages is what getPageSizeAndShapeCount
     * indexes into.
     */
    public String[] getPageCount()
    {
        String[] result = new String[1];
            result[0] = "void";
        
            xdpSupplier = (XDrawPagesSupplier) UnoRuntime.queryInterface(XDrawPagesSupplier.class, m_component);
            xDrawPages = xdpSupplier.getDrawPages();
            m_pageCount= xDrawPages.getCount();
            result[0] = Long.toString(m_pageCount);

            return result;
    }
    
    /**
     * Selects page i (zero-based) as the current page for later shape calls and returns {width,
     * height, shapeCount} as text. An index outside the page count throws
     * IndexOutOfBoundsException from getByIndex.
     */
    public String[]  getPageSizeAndShapeCount(int i) throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException, com.sun.star.lang.IllegalArgumentException, UnknownPropertyException
    { 
     /**get the size and the shapeCount every page of the odp */
        String[] result = new String[3];
        
            xDrawPage = (XDrawPage) UnoRuntime.queryInterface(XDrawPage.class, xDrawPages.getByIndex(i));
            if(xDrawPage != null)
            {
                XPropertySet pageProperty = (XPropertySet) UnoRuntime.queryInterface(com.sun.star.beans.XPropertySet.class, xDrawPage);
                long width = AnyConverter.toLong(pageProperty.getPropertyValue("Width"));
                long Height = AnyConverter.toLong(pageProperty.getPropertyValue("Height"));
                result[0]= Long.toString(width);
                result[1]= Long.toString(Height);
                // The page itself is the shape container; getShape and getMasterPage index shapes
                // through this stored reference.
                xIndexAccess = (XIndexAccess) UnoRuntime.queryInterface(XIndexAccess.class, xDrawPage);
                long shapecount = xIndexAccess.getCount();
                result[2] = Long.toString(shapecount);
            }
            else
            {
                // Failure is reported in the same three slots the success case uses, so callers
                // always receive three elements.
                result[0] = "OpenOfficeODPReader";
                result[1] = "getPageSize";
                result[2] = "Failed !";
            }
            return result;
    }
    
    
    /**
     * Reads shape j of the current page into twelve slots: 0–3 x, y, width and height; 4 rotation
     * in whole degrees; 5 shape type; 6 point count or image URL; 7 arrow flag; 8 line color; 9
     * line transparence; 10 line width plus one; 11 Bezier points. Any slot a shape type does not
     * fill stays "void".
     */
    public String[] getShape(int j, String saveimageurl)throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException, UnknownPropertyException, com.sun.star.lang.IllegalArgumentException
    {
        String[] result = new String[12];
            result[11] = "void";
            result[10] = "void";
            result[9] = "void";
            result[8] = "void";
            result[7] = "void";
            result[6] = "void";
            result[5] = "void";
            result[4] = "void";
            result[3] = "void";
            result[2] = "void";
            result[1] = "void";
            result[0] = "void";
		
                // j is an index into the page chosen by the last getPageSizeAndShapeCount call.
                xShape = (XShape) UnoRuntime.queryInterface(XShape.class, xIndexAccess.getByIndex(j));
                shapeProperty = (XPropertySet) UnoRuntime.queryInterface(com.sun.star.beans.XPropertySet.class, xShape);
    			
                 /*the type of xShape*/
                String shapeType = xShape.getShapeType();
                
                /*the position */
                long shapepositionx = xShape.getPosition().X;
                // Position and size come from the shape itself rather than its property set, so
                // every shape type fills slots 0 to 3.
                long shapepositiony = xShape.getPosition().Y;
                long shapewidth = xShape.getSize().Width;
                long shapeheight = xShape.getSize().Height;
                result[0]= Long.toString(shapepositionx);
                result[1]= Long.toString(shapepositiony);
                result[2]= Long.toString(shapewidth);
                result[3]= Long.toString(shapeheight);
                
                result[5] = shapeType;
                

                // Line properties are read only when the shape's property set declares them;
                // otherwise 0 is reported.
                long lineColor = 0;
                if (shapeProperty.getPropertySetInfo().hasPropertyByName("LineColor"))
                {
                    lineColor = AnyConverter.toLong(shapeProperty.getPropertyValue("LineColor"));
                }
                result[8] = Long.toString(lineColor);
                
                long lineTransparence = 0;
                if (shapeProperty.getPropertySetInfo().hasPropertyByName("LineTransparence"))
                {
                    lineTransparence = AnyConverter.toLong(shapeProperty.getPropertyValue("LineTransparence"));
                }
                result[9] = Long.toString(lineTransparence);
                
                long lineWidth = 0;
                if (shapeProperty.getPropertySetInfo().hasPropertyByName("LineWidth"))
                {
                    lineWidth = AnyConverter.toLong(shapeProperty.getPropertyValue("LineWidth"));
                }
                // One is added before formatting, so a stored width of 0 is reported as "1" and 35
                // as "36".
                result[10] = Long.toString(lineWidth+1);
                
                
                System.err.println(shapeType);

                //if  text /title/outline/com.sun.star.drawing.TextShape
                if(shapeType.equals("com.sun.star.presentation.TitleTextShape")
                        ||shapeType.equals("com.sun.star.presentation.SubtitleShape")
                        ||shapeType.equals("com.sun.star.presentation.OutlinerShape")
                        ||shapeType.equals("com.sun.star.drawing.TextShape"))
                {
                    /*the angle of xShape*/
                    long shaperotateangle = 0;
                    // RotateAngle is in hundredths of a degree; integer division keeps whole
                    // degrees, so 9000 gives "90" and 4550 gives "45".
                    if (shapeProperty.getPropertySetInfo().hasPropertyByName("RotateAngle"))
                    {
                        shaperotateangle = AnyConverter.toLong(shapeProperty.getPropertyValue("RotateAngle"));
                    }
                    result[4] = Long.toString(shaperotateangle/100);

                     // The shape must be selected first, because the dispatched commands act on
                     // the controller's current selection.
                     xSelectionSupplier.select(xShape);
                     
                    //send the dispatches: enter text edit, select all, copy, select object
                     xDispatchHelper.executeDispatch(xDispatchProvider,".uno:Text","",0, null );
                     // Entering text edit first makes SelectAll and Copy act on the text inside
                     // the shape rather than on the page's objects; SelectObject then leaves text
                     // edit with the shape still selected. The text ends up on the clipboard, not
                     // in the result array.
                     xDispatchHelper.executeDispatch(xDispatchProvider,".uno:SelectAll","",0, null );
                     xDispatchHelper.executeDispatch(xDispatchProvider,".uno:Copy","",0, null );
                     xDispatchHelper.executeDispatch(xDispatchProvider,".uno:SelectObject","",0, null );
                     
                }
                /* if is path /lines / connections*/
                else 
                { 
                    // Every non-text shape reaches the PNG export below; only open Bezier curves
                    // and lines or connectors get the extra fields first.
                    if (shapeType.equals("com.sun.star.drawing.OpenBezierShape"))  //OpenBezier
                    {
                        
                        PolyPolygonBezierCoords beziercoords =  new PolyPolygonBezierCoords();
                        beziercoords = (PolyPolygonBezierCoords) shapeProperty.getPropertyValue("PolyPolygonBezier");
                        // Only the first polygon of the shape is read, and its point count is
                        // stored as text.
                        long pointcount = beziercoords.Coordinates[0].length;
                        result[6] = Long.toString(pointcount);
                        result[11] = "";
                        for(int k = 0;k<pointcount;k++)
                        {
                            // Each point is appended as "x,y/", so points (100,200) and (300,400)
                            // give "100,200/300,400/".
                            result[11] = new String(result[11] +Long.toString(beziercoords.Coordinates[0][k].X)+ ","
                                    +Long.toString(beziercoords.Coordinates[0][k].Y)+"/");
                        }
                    }
                    else if (shapeType.equals("com.sun.star.drawing.ConnectorShape") || shapeType.equals("com.sun.star.drawing.LineShape"))  // Line1- Line2 connection1-connection2
                    {  
                        /*the angle of xShape*/
                        long shaperotateangle = 0;
                        if (shapeProperty.getPropertySetInfo().hasPropertyByName("RotateAngle"))
                        {
                            shaperotateangle = AnyConverter.toLong(shapeProperty.getPropertyValue("RotateAngle"));
                        }
                        result[4] = Long.toString(shaperotateangle/100);
                        //获取箭头
                        String lineStartName = "";
                        String lineEndName = "";
                        if (shapeProperty.getPropertySetInfo().hasPropertyByName("LineStartName"))
                        {
                            lineStartName = AnyConverter.toString(shapeProperty.getPropertyValue("LineStartName"));
                        }
                        if (shapeProperty.getPropertySetInfo().hasPropertyByName("LineEndName"))
                        {
                            lineEndName = AnyConverter.toString(shapeProperty.getPropertyValue("LineEndName"));
                        }
                        /*get the number of points */
                        PolyPolygonBezierCoords beziercoords =  new PolyPolygonBezierCoords();
                        if (shapeProperty.getPropertySetInfo().hasPropertyByName("PolyPolygonBezier"))
                        {
                            beziercoords = (PolyPolygonBezierCoords) shapeProperty.getPropertyValue("PolyPolygonBezier");
                            long pointcount = beziercoords.Coordinates[0].length;
                            System.out.println(pointcount);
                        }
                        
                        // Slot 7 is "1" only when neither end names an arrowhead, e.g. both names
                        // empty; a LineEndName such as "Arrow" gives "0".
                        if( lineStartName.length() <= 0 && lineEndName.length() <= 0 )
                        {
                            result[7] = "1";
                        }else
                        {
                                    result[7] = "0";
                        }
                    }
                    
                    /*the angle of xShape*/
                    long shaperotateangle1 = 0;
                    // Rotation is read again here so that every non-text shape, not only lines and
                    // connectors, reports slot 4.
                    if (shapeProperty.getPropertySetInfo().hasPropertyByName("RotateAngle"))
                    {
                        shaperotateangle1 = AnyConverter.toLong(shapeProperty.getPropertyValue("RotateAngle"));
                    }
                    result[4] = Long.toString(shaperotateangle1/100);
                    XComponent xComp = (XComponent) UnoRuntime.queryInterface(XComponent.class, xShape);
                    // Pointing the exporter at the single shape makes the filter render that shape
                    // alone instead of the whole page.
                    xExporter.setSourceDocument(xComp);

                    String imageurl = new String("file://"+saveimageurl);
                    
                    // Filter options passed to the PNG writer: compression level 0, interlacing
                    // on, and a transparent background.
                    PropertyValue[] filterDatas = new PropertyValue[3];
                    filterDatas[0] = new PropertyValue();
                    filterDatas[0].Name = "Compression";
                    filterDatas[0].Value = 0;
                    filterDatas[1] = new PropertyValue();
                    filterDatas[1].Name = "Interlaced";
                    filterDatas[1].Value = 1;
                    filterDatas[2] = new PropertyValue();
                    filterDatas[2].Name = "Translucent";
                    filterDatas[2].Value = true;
                    
                    PropertyValue[] aProps = new PropertyValue[3];
                    aProps[0] = new PropertyValue();
                    aProps[0].Name = "MediaType";
                    aProps[0].Value = "image/png";
                    aProps[1] = new PropertyValue();
                    aProps[1].Name = "URL";
                    aProps[1].Value = imageurl;
                    aProps[2] = new PropertyValue();
                    aProps[2].Name = "FilterData";
                    aProps[2].Value = filterDatas;

                    XFilter xFilter = (XFilter)UnoRuntime.queryInterface(XFilter.class, graphicExportFilter);
                    xFilter.filter(aProps);
                    	
                    // Slot 6 is overwritten with the image URL, so for an open Bezier shape the
                    // point count placed there earlier is replaced.
                    result[6] = imageurl;
                }
            return result;
    }
    
    /**
     * Removes the first i shapes (indexes 0 to i-1) from the current page, then exports what
     * remains of the page as a PNG and returns its URL. The removal changes the loaded document,
     * so later shape indexes on that page shift.
     */
    public String[] getMasterPage(int i ,String imageurl)
    throws com.sun.star.lang.IllegalArgumentException, com.sun.star.lang.IndexOutOfBoundsException,  WrappedTargetException
    {
            String[] result = new String[1];
            result[0] = "void";
            // Removal runs from the highest index down so that each removal leaves the lower
            // indexes still to be removed in place; ascending order would skip every second shape.
            for(int k = i-1;k>=0 ;k--)
            {
                xShape = (XShape) UnoRuntime.queryInterface(XShape.class, xIndexAccess.getByIndex(k));
                xDrawPage.remove(xShape);
            }
            XComponent xComp = (XComponent) UnoRuntime.queryInterface(XComponent.class, xDrawPage);
            // This time the exporter's source is the whole page, so the image shows every shape
            // that is still on it.
            xExporter.setSourceDocument(xComp);
            
            imageurl = "file://"+imageurl;
            
            PropertyValue[] aProps = new PropertyValue[2];
            aProps[0] = new PropertyValue();
            aProps[0].Name = "MediaType";
            aProps[0].Value = "image/png";
            aProps[1] = new PropertyValue();
            aProps[1].Name = "URL";
            aProps[1].Value = imageurl;


            XFilter xFilter = (XFilter)UnoRuntime.queryInterface(XFilter.class, graphicExportFilter);
            xFilter.filter(aProps);
            result[0] = imageurl;
            return result;
    }

	/**
	 * Creates the office context and service manager only when neither exists yet, and returns the
	 * stored manager on every call. Exceptions from Bootstrap.bootstrap propagate to init, which
	 * logs them.
	 */
	private XMultiComponentFactory getRemoteServiceManager() throws Exception
	{
		if ( mxRemoteContext == null && mxRemoteServiceManager == null)
		{
			//ブートストラップ(Bootstrap)で開く
			mxRemoteContext = Bootstrap.bootstrap();
			System.out.println( "Connected to a running office ..." );
			mxRemoteServiceManager = mxRemoteContext.getServiceManager();
		}
		return mxRemoteServiceManager;
	}
        
        public void closeDocument() {
            // The model is looked up again from m_component rather than taken from the field set
            // in init.
            XModel xModel =(XModel) UnoRuntime.queryInterface(XModel.class,m_component);
        
            if (xModel!=null) 
            {
                XCloseable xCloseable =
                            (XCloseable) UnoRuntime.queryInterface(XCloseable.class, xModel);
   
                if (xCloseable!=null) 
                {

                    try 
                    {
                        // call close on this interface
                        // parameter means: deliver ownership to sender if
                        // closing is vetoed
                        xCloseable.close(true);
                    } catch (CloseVetoException ex) 
                    {
                        Logger.getLogger(OpenOfficeODPReader.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } 
                else 
                {
                    // disposing is a compulsory way. Closing is not possible,
                    // the document may remain alive
                    m_component.dispose();
                }
            }
   } 
    
}
