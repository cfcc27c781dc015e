/*
 * Builds a presentation in an office instance reached through the UNO API, driven by string
 * commands, and saves it as ODP or PowerPoint. invokeMethod turns each command's string arguments
 * into numbers and calls init, the page methods, the shape inserts, setShapeTransformation or
 * saveAs. init must run first: it connects, loads the document hidden and caches the model,
 * controller, frame, document factory, draw pages and bitmap table in fields that every other
 * method reads. Each insert method looks up its page by index, creates a shape through the
 * document factory, shifts its corner with rotateOffset, sets line, fill and rotation properties
 * and then applies the stored transformation if one exists. For a ppt target, saveAs goes through
 * a temporary ODP file, reloads it and refreshes all cached fields.
 */
package com.GalbeRa;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.Property;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNamed;
import com.sun.star.drawing.BitmapMode;
import com.sun.star.drawing.DashStyle;
import com.sun.star.drawing.FillStyle;
import com.sun.star.drawing.HomogenMatrix3;
import com.sun.star.drawing.HomogenMatrixLine3;
import com.sun.star.drawing.LineDash;
import com.sun.star.drawing.LineStyle;
import com.sun.star.drawing.PolyPolygonBezierCoords;
import com.sun.star.drawing.PolygonFlags;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;

import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenOfficeODPWriter
{
    /**
     * Defaults to the factory URL for a new empty Impress presentation, so init creates a blank
     * document unless setInputPath runs before it.
     */
    public OpenOfficeODPWriter()
    {
        m_inputPath = new String("private:factory/simpress");
    }

    public void setInputPath(String inputPath)
    {
        m_inputPath = new String("file://" + inputPath);
    }

    /**
     * Matches the command name case-insensitively and parses its string arguments with Integer,
     * Long or Short parsing, so a non-numeric argument throws NumberFormatException. It returns a
     * one-element array holding "void" when a branch runs. A name that is unknown, or that comes
     * with fewer arguments than its length check needs, falls through to the error text instead;
     * for example, saveAs with a single argument returns that error.
     */
    public String[] invokeMethod(String methodName, String[] argv)
            throws com.sun.star.lang.IndexOutOfBoundsException,
            WrappedTargetException,
            UnknownPropertyException, PropertyVetoException,
            com.sun.star.lang.IllegalArgumentException, com.sun.star.uno.Exception, Exception
    {
        String result[] = new String[1];
        result[0] = "void";
        if (methodName.equalsIgnoreCase("init"))
        {
            init();
        }
        else if (methodName.equalsIgnoreCase("closeDocument"))
        {
            closeDocument();
        }
        else if (methodName.equalsIgnoreCase("saveAs") && argv.length >= 2)
        {
            saveAs(argv[0], argv[1]);
        }
        else if (methodName.equalsIgnoreCase("setInputPath") && argv.length >= 1)
        {
            setInputPath(argv[0]);
        }
        else if (methodName.equalsIgnoreCase("insertPage") && argv.length >= 1)
        {
            insertPage(Integer.parseInt(argv[0]));
        }
        else if (methodName.equalsIgnoreCase("setPage") && argv.length >= 6)
        {
            // setPage expects page index, width and height, then the fill style name, the fill
            // value and the page name.
            int pageIndex = Integer.parseInt(argv[0]);
            int width = Integer.parseInt(argv[1]);
            int height = Integer.parseInt(argv[2]);
            setPage(pageIndex, width, height, argv[3], argv[4], argv[5]);
        }
        else if ((methodName.equalsIgnoreCase("insertText") && argv.length >= 10)
                || (methodName.equalsIgnoreCase("insertImage") && argv.length >= 7)
                || methodName.equalsIgnoreCase("insertOpenBezierShape"))
        {
            // The three shape commands share their first six arguments: page index, x, y, width,
            // height and rotation angle in degrees.
            int pageIndex = Integer.parseInt(argv[0]);
            int positionX = Integer.parseInt(argv[1]);
            int positionY = Integer.parseInt(argv[2]);
            int width = Integer.parseInt(argv[3]);
            int height = Integer.parseInt(argv[4]);
            int rotateAngle = Integer.parseInt(argv[5]);
            // Brings the angle into 0..359 because rotateOffset computes an offset only inside
            // that range; -30 becomes 330, and 725 becomes 5 after two subtractions.
            while (rotateAngle < 0)
            {
                rotateAngle = rotateAngle + 360;
            }
            while (rotateAngle >= 360)
            {
                rotateAngle = rotateAngle - 360;
            }

            if (methodName.equalsIgnoreCase("insertText"))
            {
                // insertText reads frame style, frame colour, frame line width and fill colour
                // from argv[6] to argv[9].
                int frameStyle = Integer.parseInt(argv[6]);
                int frameColor = Integer.parseInt(argv[7]);
                long frameWidth = Long.parseLong(argv[8]);
                int fillColor = Integer.parseInt(argv[9]);
                insertText(pageIndex, positionX, positionY, width, height,
                        rotateAngle, frameStyle, frameColor, frameWidth,
                        fillColor);
            }
            if (methodName.equalsIgnoreCase("insertImage"))
            {
                insertImage(pageIndex, positionX, positionY, width, height,
                        rotateAngle, argv[6]);
            }
            if (methodName.equalsIgnoreCase("insertOpenBezierShape"))
            {
                // Line width, colour and transparence come from argv[6] to argv[8]; argv[9] to
                // argv[19] are not read in this branch.
                long linewidth = Long.parseLong(argv[6]);
                long linecolor= Long.parseLong(argv[7]);
                short linetransparence= Short.parseShort(argv[8]);

                int argvcount=argv.length;
                // point coordinates start at argv[20], as X/Y pairs
                int pointcount=(argvcount-20)/2;

                // Builds one polygon in which every point carries PolygonFlags.NORMAL, so each X/Y
                // pair is a plain vertex and no pair acts as a Bezier control point. With 26
                // arguments, pointcount is (26-20)/2 = 3; an odd trailing argument is dropped by
                // the integer division.
                PolyPolygonBezierCoords aCoords = new PolyPolygonBezierCoords();
                int nPolygonCount=1;
                aCoords.Coordinates = new Point[nPolygonCount][];
                aCoords.Flags = new PolygonFlags[nPolygonCount][];
                Point[] pPolyPoints = new Point[pointcount];
                PolygonFlags[] pPolyFlags = new PolygonFlags[pointcount];
                // The Point objects are created first because new Point[n] holds only nulls, and
                // the next loop writes into their X and Y fields.
                for(int n=0; n<pointcount;n++)
                    pPolyPoints[n]=new Point();

                for(int k=0, argIndex=20; k<pointcount; k++)
                {
                    pPolyPoints[k].X= Integer.parseInt(argv[argIndex++]);
                    pPolyPoints[k].Y= Integer.parseInt(argv[argIndex++]);
                    pPolyFlags[k]=PolygonFlags.NORMAL;
                }
                System.out.println("Java Said: " + pointcount);
                aCoords.Coordinates[0]=pPolyPoints;
                aCoords.Flags[0]=pPolyFlags;
                insertOpenBezierShape(pageIndex, positionX, positionY, width, height,
                        rotateAngle, linewidth, linecolor, linetransparence,
                        aCoords);
            }

        }
        else if (methodName.equalsIgnoreCase("insertBeeline")
                && argv.length > 11)
        {
            // insertBeeline takes colour, line width, transparence, start mark, end mark and dash
            // style from argv[6] to argv[11]; the length check above needs at least twelve
            // arguments.
            int pageIndex = Integer.parseInt(argv[0]);
            int positionX = Integer.parseInt(argv[1]);
            int positionY = Integer.parseInt(argv[2]);
            int width = Integer.parseInt(argv[3]);
            int height = Integer.parseInt(argv[4]);
            int rotateAngle = Integer.parseInt(argv[5]);
            long color = Long.parseLong(argv[6]);
            long lineWidth = Long.parseLong(argv[7]);
            int lineTransparence = Integer.parseInt(argv[8]);
            int startMark = Integer.parseInt(argv[9]);
            int endMark = Integer.parseInt(argv[10]);
            int dashStyle = Integer.parseInt(argv[11]);
            insertBeeline(pageIndex, positionX, positionY, width, height,
                    rotateAngle, color, lineWidth, lineTransparence, startMark,
                    endMark,dashStyle);
        }
        else if (methodName.equalsIgnoreCase("setShapeTransformation")
                && argv.length > 5)
        {
            // Receives the whole argv; only its first six entries are read.
            setShapeTransformation(argv);
        }
        else
        {
            result[0] = "Error: there isnot method named " + methodName
                    + " in class OpenOfficeODPWriter!";
        }
        return result;
    }
    /**
     * Parses six numbers in the order of the java.awt.geom.AffineTransform constructor (m00, m10,
     * m01, m11, m02, m12), that is column by column, and rewrites them row by row into a 3x3
     * homogeneous matrix. For the arguments 2, 0.5, 0, 3, 100, 200 the rows become (2, 0, 100),
     * (0.5, 3, 200) and (0, 0, 1). The result stays in shapeTransformation, and every shape
     * inserted afterwards receives it.
     */
    public void setShapeTransformation(String[] transformation)
    {
        double m11 = Double.parseDouble(transformation[0]);
        double m12 = Double.parseDouble(transformation[1]);
        double m21 = Double.parseDouble(transformation[2]);
        double m22 = Double.parseDouble(transformation[3]);
        double tx = Double.parseDouble(transformation[4]);
        double ty = Double.parseDouble(transformation[5]);
        objectAffineTransform = new AffineTransform(m11, m12, m21, m22, tx, ty);
        shapeTransformation = new HomogenMatrix3(
                new HomogenMatrixLine3(objectAffineTransform.getScaleX(), objectAffineTransform.getShearX(), objectAffineTransform.getTranslateX()),
                new HomogenMatrixLine3(objectAffineTransform.getShearY(), objectAffineTransform.getScaleY(), objectAffineTransform.getTranslateY()),
                new HomogenMatrixLine3(0, 0, 1));
    }
    /**
     * Must run before any other document method, because they all read the fields it fills. It
     * loads m_inputPath into a new frame and caches several objects: the model, controller,
     * selection supplier, frame and dispatch provider that insertText uses, and the document
     * factory that creates shapes. It also caches one shared Background object, the draw pages
     * with their count, the first page and the bitmap table. Any exception is logged at SEVERE and
     * rethrown, and the fields assigned before the failure keep their values.
     */
    public void init() throws Exception
    {
        try
        {
            //获得Dispatch
            m_remoteServiceManager = getRemoteServiceManager();

            // Created from the remote service manager rather than the document factory; saveAs
            // keeps using it after it reloads the document.
            dispatchHelper = m_remoteServiceManager.createInstanceWithContext(
                    "com.sun.star.frame.DispatchHelper", m_remoteContext);
            xDispatchHelper = (XDispatchHelper) UnoRuntime.queryInterface(
                    XDispatchHelper.class, dispatchHelper);
            //连接，获得组件加载器
            desktop = m_remoteServiceManager.createInstanceWithContext(
                    "com.sun.star.frame.Desktop", m_remoteContext);

            xComponentLoader = (com.sun.star.frame.XComponentLoader) UnoRuntime.queryInterface(com.sun.star.frame.XComponentLoader.class, desktop);

            // Hidden=true loads the document without showing a window, and the "_blank" target
            // opens it in a new frame.
            PropertyValue loadProps[] = new PropertyValue[1];
            loadProps[0] = new PropertyValue();
            loadProps[0].Name = "Hidden";
            loadProps[0].Value = new Boolean(true);
            //创建并获得组件
            m_component = xComponentLoader.loadComponentFromURL(m_inputPath,
                    "_blank",
                    0, loadProps);
            //获得model, controller, selectionSupplier，frame, dispatchProvider
            xModel = (com.sun.star.frame.XModel) UnoRuntime.queryInterface(com.sun.star.frame.XModel.class, m_component);
            xController = xModel.getCurrentController();
            xSelectionSupplier = (com.sun.star.view.XSelectionSupplier) UnoRuntime.queryInterface(com.sun.star.view.XSelectionSupplier.class, xController);
            xFrame = xController.getFrame();
            xDispatchProvider = (com.sun.star.frame.XDispatchProvider) UnoRuntime.queryInterface(com.sun.star.frame.XDispatchProvider.class, xFrame);
            //创建文档工厂，用它构造需要的实例
            m_docFactory = (com.sun.star.lang.XMultiServiceFactory) UnoRuntime.queryInterface(com.sun.star.lang.XMultiServiceFactory.class, m_component);
            // Only one Background object exists per loaded document, and setPage hands it to every
            // page, so its fill properties carry over from one setPage call to the next.
            xbackgroundInterface = (com.sun.star.uno.XInterface) m_docFactory.createInstance("com.sun.star.drawing.Background");

            xdpSupplier = (com.sun.star.drawing.XDrawPagesSupplier) UnoRuntime.queryInterface(com.sun.star.drawing.XDrawPagesSupplier.class,  m_component);
            xDrawPages = xdpSupplier.getDrawPages();
            m_pageCount = xDrawPages.getCount();
            // xDrawPage starts at page 0, but every later page or insert method replaces it with
            // the page it looks up.
            xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(com.sun.star.drawing.XDrawPage.class,
                    xDrawPages.getByIndex(0));
            // The bitmap table maps a name to a file URL; setPage and insertImage add entries
            // under their path strings.
            xBitmapTable = (com.sun.star.container.XNameContainer) UnoRuntime.queryInterface(com.sun.star.container.XNameContainer.class,
                    m_docFactory.createInstance("com.sun.star.drawing.BitmapTable"));
        }
        catch (Exception ex)
        {
            Logger.getLogger(OpenOfficeODPWriter.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    /**
     * Asks the document's page collection to insert a new page for pageIndex; m_pageCount is not
     * updated here and keeps the count read when the document was loaded.
     */
    public void insertPage(int pageIndex) throws com.sun.star.uno.Exception
    {
        xDrawPages.insertNewByIndex(pageIndex);
    }

    /**
     * Resizes the page at pageIndex, sets the fill of the shared Background, attaches that
     * Background to the page and names the page. fillstyle must be exactly "FillStyle.SOLID", with
     * property as a decimal RGB integer, or "FillStyle.BITMAP", with property as an absolute file
     * path. Any other string leaves the Background's fill as the previous setPage call left it.
     */
    public void setPage(int pageIndex, int width, int height, String fillstyle,
            String property, String name)
            throws com.sun.star.lang.IndexOutOfBoundsException,
            WrappedTargetException, UnknownPropertyException,
            PropertyVetoException, com.sun.star.lang.IllegalArgumentException,
            com.sun.star.container.ElementExistException
    {
        xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(
                com.sun.star.drawing.XDrawPage.class,
                xDrawPages.getByIndex(pageIndex));
        XPropertySet pagePropSet = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, xDrawPage);
        // Sizes, like all drawing positions here, are in the UNO drawing unit of 1/100 mm.
        pagePropSet.setPropertyValue("Width", width);
        pagePropSet.setPropertyValue("Height", height);
        XPropertySet backgroundPropSet = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, xbackgroundInterface);
        //SOLID
        if (fillstyle.equals("FillStyle.SOLID"))
        {
            backgroundPropSet.setPropertyValue("FillStyle", FillStyle.SOLID);
            // A non-decimal colour string makes parseInt throw after FillStyle has already been
            // switched to SOLID.
            backgroundPropSet.setPropertyValue("FillColor", Integer.parseInt(
                    property));
        }
        //BITMAP
        else if (fillstyle.equals("FillStyle.BITMAP"))
        {
            backgroundPropSet.setPropertyValue("FillStyle",
                    FillStyle.BITMAP);

            // The bitmap fill receives both a URL and, below, a table name that refers to the same
            // file.
            backgroundPropSet.setPropertyValue("FillBitmapURL",
                    "file://" + property);
            // a page background bitmap is saved only under a name of the bitmap table
            if (!xBitmapTable.hasByName(property))
                xBitmapTable.insertByName(property, "file://" + property);
            backgroundPropSet.setPropertyValue("FillBitmapName", property);
            // STRETCH scales the bitmap to cover the whole page instead of tiling it.
            backgroundPropSet.setPropertyValue("FillBitmapMode",
                    BitmapMode.STRETCH);
        }
        // Assigning the Background after filling it gives this page the current fill; the same
        // object is then reused for the next page.
        pagePropSet.setPropertyValue("Background", xbackgroundInterface);
        //set Page name
        XNamed pageName = (XNamed) UnoRuntime.queryInterface(XNamed.class, xDrawPage);
        pageName.setName(name);
    }
    /**
     * Debugging aid that writes each property of the given set to stdout, one line per property
     * with its name and UNO type.
     */
    private void printPropertySet(XPropertySet xPropertySet)
    {
        Property[] allProperty = xPropertySet.getPropertySetInfo().getProperties();
        int nIndex = 0;
        StringBuffer Names = new StringBuffer();
        for(nIndex = 0; nIndex < allProperty.length; nIndex++)
            Names.append("name:"+allProperty[nIndex].Name +
                    "   Type:"+allProperty[nIndex].Type.toString()+"\n");
        System.out.println("PropertySet:\n" + Names);
    }
    /**
     * Adds a text shape at the given position and size on the page at pageIndex and fills it with
     * whatever the office clipboard holds. The shape is selected, the Text command puts it into
     * text editing, Paste inserts the clipboard content and SelectObject leaves editing again, so
     * the clipboard must be filled beforehand. The method then rotates the shape, optionally draws
     * a frame and a fill, and applies any stored transformation. Unlike the other insert methods,
     * it does not correct the position with rotateOffset.
     */
    public void insertText(int pageIndex, int positionX, int positionY,
            int width, int height, int rotateAngle, int frameStyle,
            int frameColor, long lineWidth, int fillColor) throws com.sun.star.uno.Exception
    {
        xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(
                com.sun.star.drawing.XDrawPage.class,
                xDrawPages.getByIndex(pageIndex));
        XShape textShape = (XShape) UnoRuntime.queryInterface(XShape.class,
                m_docFactory.createInstance("com.sun.star.drawing.TextShape"));
        Point aPoint = new Point();
        aPoint.X = positionX;
        aPoint.Y = positionY;
        Size aSize = new Size();
        aSize.Width = width;
        aSize.Height = height;
        textShape.setPosition(aPoint);
        textShape.setSize(aSize);
        // The shape must be on the page before select and the dispatched commands can act on it.
        xDrawPage.add(textShape);
        xSelectionSupplier.select(textShape);
        xDispatchHelper.executeDispatch(xDispatchProvider, ".uno:Text", "", 0, null);
        xDispatchHelper.executeDispatch(xDispatchProvider, ".uno:Paste", "", 0, null);
        xDispatchHelper.executeDispatch(xDispatchProvider, ".uno:SelectObject", "", 0, null);
        XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, textShape);

        // RotateAngle is in hundredths of a degree and is given as 360 minus the angle, so 30
        // becomes 33000; insertImage and insertOpenBezierShape pass 3000 for the same 30.
        shapeProps.setPropertyValue("RotateAngle", new Integer((360 - rotateAngle) * 100));

        // A negative frameStyle leaves the border properties untouched; 0 draws a solid border,
        // and any positive value is passed to calculateDashData as the dash pattern index.
        if (frameStyle >= 0)
        {
            shapeProps.setPropertyValue("LineWidth", (int)lineWidth);
            shapeProps.setPropertyValue("LineColor", frameColor);
            if (frameStyle == 0)
            {
                shapeProps.setPropertyValue("LineStyle", LineStyle.SOLID);
            }
            else
            {
                shapeProps.setPropertyValue("LineStyle", LineStyle.DASH);
                LineDash aLineDash = new LineDash();
                calculateDashData((int)lineWidth, frameStyle, aLineDash);
                shapeProps.setPropertyValue("LineDash", aLineDash);
            }
        }
        // Only a fill colour above zero turns on a solid fill, so 0 leaves the shape's default
        // fill.
        if (fillColor > 0)
        {
            shapeProps.setPropertyValue("FillStyle", FillStyle.SOLID);
            shapeProps.setPropertyValue("FillColor", fillColor);
        }
        // Written last, and only after setShapeTransformation has been called; from then on every
        // inserted shape receives it.
        if (shapeTransformation != null)
            shapeProps.setPropertyValue("Transformation", shapeTransformation);
    }
    /**
     * Draws a straight line shape on the page at pageNumber, shifted by rotateOffset, with the
     * given width, colour, transparence and a solid or dashed style, then applies any stored
     * transformation. rotateAngle is used here only to compute the position offset.
     */
    public void insertBeeline(int pageNumber, int positionX, int positionY,
            int width, int height, int rotateAngle, long color, long lineWidth,
            int lineTransparence, int startMark, int EndMark, int dashStyle)
            throws com.sun.star.uno.Exception
    {
        xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(
                com.sun.star.drawing.XDrawPage.class,
                xDrawPages.getByIndex(pageNumber));

        com.sun.star.drawing.XShape graphicshape = (com.sun.star.drawing.XShape) UnoRuntime.queryInterface(XShape.class,
                m_docFactory.createInstance("com.sun.star.drawing.LineShape"));
        // The shape goes onto the page before its position and properties are set, whereas
        // insertImage adds its shape last.
        xDrawPage.add(graphicshape);
        // Subtracting offset.X and adding offset.Y moves the top-left corner by the shift
        // rotateOffset derives for this size and angle; at 0 degrees the offset is (0, 0), so the
        // given position is used unchanged.
        Point offset = rotateOffset(width, height, rotateAngle);
        Point aPoint = new Point();
        aPoint.X = positionX - offset.X;
        aPoint.Y = positionY + offset.Y;
        Size aSize = new Size();
        aSize.Width = width;
        aSize.Height = height;
        graphicshape.setPosition(aPoint);
        graphicshape.setSize(aSize);
        XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, graphicshape);
        // Width and colour arrive as long and are narrowed to int, which drops any bits above the
        // low 32.
        shapeProps.setPropertyValue("LineWidth", (int)lineWidth);
        shapeProps.setPropertyValue("LineTransparence", lineTransparence);
        shapeProps.setPropertyValue("LineColor", (int)color);
        // A dashStyle of 0 draws a solid line; any other value becomes the pattern index for
        // calculateDashData.
        if(dashStyle==0)
            shapeProps.setPropertyValue("LineStyle", LineStyle.SOLID);
        else
        {
            shapeProps.setPropertyValue("LineStyle", LineStyle.DASH);
            LineDash aLineDash = new LineDash();
            calculateDashData((int)lineWidth, dashStyle, aLineDash);
            shapeProps.setPropertyValue("LineDash", aLineDash);
        }
        if (shapeTransformation != null)
            shapeProps.setPropertyValue("Transformation", shapeTransformation);
    }
    /**
     * Fills a LineDash with rectangular ends whose lengths are multiples of lineWidth, choosing
     * the pattern by dashIndex 0 to 4. With lineWidth 20, index 4 gives one dot 60 long and two
     * dashes 20 long, separated by gaps of 20. Any other index sets only Style and leaves the
     * other fields as the caller's newly created LineDash had them.
     */
    private void calculateDashData( int lineWidth, int dashIndex, LineDash dashData)
    {
        dashData.Style=DashStyle.RECT;
        switch(dashIndex)
        {
            case 0:
                          dashData.Dots=1;
                          dashData.DotLen=lineWidth;
                          dashData.Dashes=0;
                          dashData.DashLen=0;
                          dashData.Distance=0;
                          break;
            case 1:
                        dashData.Dots=1;
                          dashData.DotLen=lineWidth*3;
                          dashData.Dashes=0;
                          dashData.DashLen=0;
                          dashData.Distance=lineWidth;
                          break;
            case 2:
                          dashData.Dots=1;
                          dashData.DotLen=lineWidth;
                          dashData.Dashes=0;
                          dashData.DashLen=0;
                          dashData.Distance=lineWidth;
                          break;
            case 3:
                          dashData.Dots=1;
                          dashData.DotLen=lineWidth*3;
                          dashData.Dashes=1;
                          dashData.DashLen=lineWidth;
                          dashData.Distance=lineWidth;
                          break;
            case 4:
                          dashData.Dots=1;
                          dashData.DotLen=lineWidth*3;
                          dashData.Dashes=2;
                          dashData.DashLen=lineWidth;
                          dashData.Distance=lineWidth;
                          break;
            default:
                    break;
        }
    }
    public void insertImage(int pageIndex, int positionX, int positionY,
            int width, int height, int rotateAngle, String imageurl)
            throws com.sun.star.uno.Exception
    {
        xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(
                com.sun.star.drawing.XDrawPage.class,
                xDrawPages.getByIndex(pageIndex));
        XShape graphicshape = (XShape) UnoRuntime.queryInterface(XShape.class,
                m_docFactory.createInstance(
                "com.sun.star.drawing.GraphicObjectShape"));

        // The hasByName check allows the same path to be inserted repeatedly, since insertByName
        // with an existing name raises ElementExistException.
        if (!xBitmapTable.hasByName(imageurl))
            xBitmapTable.insertByName(imageurl, "file://"+imageurl);
        System.out.println(xBitmapTable.getByName(imageurl));


        Point offset = rotateOffset(width, height, rotateAngle);
        Point aPoint = new Point();
        aPoint.X = positionX - offset.X;
        aPoint.Y = positionY + offset.Y;
        Size aSize = new Size();
        aSize.Width = width;
        aSize.Height = height;
        graphicshape.setPosition(aPoint);
        graphicshape.setSize(aSize);
        XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, graphicshape);

        shapeProps.setPropertyValue("GraphicURL",xBitmapTable.getByName(imageurl));
        // Hundredths of a degree, so 45 becomes 4500.
        shapeProps.setPropertyValue("RotateAngle",new Integer(rotateAngle * 100));

        xDrawPage.add(graphicshape);
        if (shapeTransformation != null)
            shapeProps.setPropertyValue("Transformation", shapeTransformation);
    }
    //open bezier shape
    public void insertOpenBezierShape(int pageIndex, int positionX, int positionY,
                                      int width, int height, int rotateAngle, long linewidth, long linecolor, short linetransparence,PolyPolygonBezierCoords beziershape)
    throws com.sun.star.lang.IndexOutOfBoundsException,
    WrappedTargetException,
    com.sun.star.uno.Exception
    {
        // Looks up the target page and creates an OpenBezierShape from the document factory. The
        // shape is placed with the rotateOffset correction and added to the page, then it receives
        // its rotation, line properties and polygon, followed by any stored transformation.
        xDrawPage = (com.sun.star.drawing.XDrawPage)UnoRuntime.queryInterface(
                com.sun.star.drawing.XDrawPage.class,
                xDrawPages.getByIndex(pageIndex));
        //create open bezier shape
        XShape openbeziershape = (XShape) UnoRuntime.queryInterface(XShape.class,
                m_docFactory.createInstance("com.sun.star.drawing.OpenBezierShape"));
        xIndexAccess=(XIndexAccess)UnoRuntime.queryInterface(XIndexAccess.class, xDrawPage);
        Point offset = rotateOffset(width, height, rotateAngle);
        Point aPoint = new Point();
        aPoint.X = positionX - offset.X;
        aPoint.Y = positionY + offset.Y;
        Size aSize = new Size();
        aSize.Width = width;
        aSize.Height = height;
        openbeziershape.setPosition(aPoint);
        openbeziershape.setSize(aSize);
        xDrawPage.add(openbeziershape);

        // Writes the corrected position and size to stdout as a trace.
        System.out.println("JAVA SAID: "+aPoint.X+" "+aPoint.Y);
        System.out.println("JAVA SAID: "+aSize.Width+" "+aSize.Height);

        XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(
                XPropertySet.class, openbeziershape);

        shapeProps.setPropertyValue("RotateAngle", new Integer(rotateAngle * 100));
        shapeProps.setPropertyValue("LineWidth", (int)linewidth);
        shapeProps.setPropertyValue("LineColor", (int)linecolor);
        // The short transparence value is widened to int before being written.
        shapeProps.setPropertyValue("LineTransparence", (int)linetransparence);
        // Replaces the shape's geometry with the single polygon that invokeMethod built from argv.
        shapeProps.setPropertyValue("PolyPolygonBezier", beziershape);
        if (shapeTransformation != null)
            shapeProps.setPropertyValue("Transformation", shapeTransformation);

    }
    /**
     * Bootstraps the office only when neither the context nor the service manager exists yet,
     * starting an office process if none is reachable. Both are cached, so repeated init calls
     * reuse the same connection.
     */
    private XMultiComponentFactory getRemoteServiceManager() throws Exception
    {
        if(m_remoteContext == null && m_remoteServiceManager == null )
        {
            // 启动并获取服务管理器
            m_remoteContext = com.sun.star.comp.helper.Bootstrap.bootstrap();
            System.out.println("Connected to a running office ...");
            m_remoteServiceManager = m_remoteContext.getServiceManager();
        }
        return m_remoteServiceManager;
    }
    /**
     * Stores the document at the absolute path url and picks the filter from its last three
     * characters, compared case-insensitively. For ppt, the document is first stored as impress8
     * in tempPath/convertToPPT_temp.odp, closed, reloaded hidden from that file, and every field
     * init cached is queried again so later calls act on the reloaded document; only then is it
     * stored with the MS PowerPoint 97 filter. For odp, the impress8 filter is used directly. A
     * url shorter than three characters makes substring throw.
     */
    public void saveAs(String url, String tempPath) throws com.sun.star.uno.Exception
    {
        try
        {
            XStorable xStorable = (XStorable) UnoRuntime.queryInterface(XStorable.class, m_component);
            PropertyValue storeProps[] = new PropertyValue[1];
            storeProps[0] = new PropertyValue();
            storeProps[0].Name = "FilterName";
            String filterName = null;
            if (url.substring(url.length() - 3).equalsIgnoreCase("ppt"))
            {
                filterName = new String("MS PowerPoint 97");
                // The temporary copy is stored with impress8, while filterName already holds the
                // PowerPoint filter for the final store below.
                storeProps[0].Value = "impress8";
                xStorable.storeAsURL("file://" + tempPath +
                        "/convertToPPT_temp.odp", storeProps);
                // Closing releases the current document; the fields still point at it until the
                // reload below replaces them.
                closeDocument();
                //Reload the temporary odp document
                PropertyValue loadProps[] = new PropertyValue[1];
                loadProps[0] = new PropertyValue();
                loadProps[0].Name = "Hidden";
                loadProps[0].Value = new Boolean(true);
                //创建并获得组件
                m_component = xComponentLoader.loadComponentFromURL(
                        "file://" + tempPath + "/convertToPPT_temp.odp", "_blank",
                        0, loadProps);
                xModel = (com.sun.star.frame.XModel) UnoRuntime.queryInterface(
                        com.sun.star.frame.XModel.class, m_component);
                xController = xModel.getCurrentController();
                xSelectionSupplier = (com.sun.star.view.XSelectionSupplier) UnoRuntime.queryInterface(com.sun.star.view.XSelectionSupplier.class, xController);
                xFrame = xController.getFrame();
                xDispatchProvider = (com.sun.star.frame.XDispatchProvider) UnoRuntime.queryInterface(com.sun.star.frame.XDispatchProvider.class, xFrame);
                m_docFactory = (com.sun.star.lang.XMultiServiceFactory) UnoRuntime.queryInterface(com.sun.star.lang.XMultiServiceFactory.class, m_component);
                xbackgroundInterface = (com.sun.star.uno.XInterface) m_docFactory.createInstance("com.sun.star.drawing.Background");
                xdpSupplier = (com.sun.star.drawing.XDrawPagesSupplier) UnoRuntime.queryInterface(com.sun.star.drawing.XDrawPagesSupplier.class, m_component);
                xDrawPages = xdpSupplier.getDrawPages();
                m_pageCount = xDrawPages.getCount();
                xDrawPage = (com.sun.star.drawing.XDrawPage) UnoRuntime.queryInterface(
                        com.sun.star.drawing.XDrawPage.class,
                        xDrawPages.getByIndex(0));
                xBitmapTable = (com.sun.star.container.XNameContainer) UnoRuntime.queryInterface(com.sun.star.container.XNameContainer.class, m_docFactory.createInstance("com.sun.star.drawing.BitmapTable"));
                // Queried again because the earlier XStorable belongs to the closed document.
                xStorable = (com.sun.star.frame.XStorable) UnoRuntime.queryInterface(com.sun.star.frame.XStorable.class, m_component);
            }
            else if (url.substring(url.length() - 3).equalsIgnoreCase("odp"))
            {

                filterName = new String("impress8");
            }

            // Reuses the same PropertyValue, so the final store carries the filter chosen above.
            storeProps[0].Value = filterName;
            xStorable.storeAsURL("file://" + url, storeProps);
        }
        catch (com.sun.star.io.IOException ex)
        {
            // Both handlers log at SEVERE and rethrow the same exception to the caller.
            Logger.getLogger(OpenOfficeODPWriter.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            Logger.getLogger(OpenOfficeODPWriter.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    /**
     * Closes the document through its model when the model supports XCloseable. Passing true means
     * that if a listener vetoes the close, ownership passes to that listener, which closes the
     * document later; the veto is only logged. Without XCloseable, the component is disposed
     * directly, and with no model nothing happens. None of the cached fields are cleared here.
     */
    public void closeDocument()
    {
        if (xModel != null)
        {
            com.sun.star.util.XCloseable xCloseable = (com.sun.star.util.XCloseable) UnoRuntime.queryInterface(com.sun.star.util.XCloseable.class, xModel);
            if (xCloseable != null)
            {
                try
                {
                    xCloseable.close(true);

                }
                catch (com.sun.star.util.CloseVetoException ex)
                {
                    Logger.getLogger(OpenOfficeODPWriter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else
            {
                m_component.dispose();
            }
        }
    }
    /**
     * Returns the shift that the insert methods apply to the top-left corner of a width x height
     * box rotated by rotateAngle degrees, expected in 0..359; an angle outside that range matches
     * no branch and gives (0, 0). The 0-90 and 270-360 branches use the same formulas, as do the
     * 90-180 and 180-270 branches. Halves use integer division, and the casts truncate toward
     * zero. Example: width 100, height 50 at 30 degrees gives X = 43.30 + 12.5 - 50 = 5.80,
     * truncated to 5, and Y = 21.65 + 25 - 25 = 21.65, truncated to 21.
     */
    public static Point rotateOffset(int width, int height, double rotateAngle)
    {
        Point offset = new Point();
        if (rotateAngle >= 0 && rotateAngle < 90)
        {
            offset.X =
                    (int) ((width / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (height / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    width / 2);
            offset.Y =
                    (int) ((height / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (width / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    height / 2);
        }
        else if (rotateAngle >= 90 && rotateAngle < 180)
        {
            offset.X =
                    (int) ((width / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (height / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    width / 2);
            offset.Y =
                    (int) (-(height / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (width / 2) * Math.sin(rotateAngle * Math.PI / 180) +
                    height / 2);
        }
        else if (rotateAngle >= 180 && rotateAngle < 270)
        {
            offset.X =
                    (int) ((width / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (height / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    width / 2);
            offset.Y =
                    (int) (-(height / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (width / 2) * Math.sin(rotateAngle * Math.PI / 180) +
                    height / 2);
        }
        else if (rotateAngle >= 270 && rotateAngle < 360)
        {
            offset.X =
                    (int) ((width / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (height / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    width / 2);
            offset.Y =
                    (int) ((height / 2) *
                    Math.cos(rotateAngle * Math.PI / 180.0) +
                    (width / 2) * Math.sin(rotateAngle * Math.PI / 180) -
                    height / 2);
        }
        return offset;
    }
    /**
     * Document URL that init loads: either the factory URL from the constructor or a file URL from
     * setInputPath.
     */
    private String m_inputPath = null;
    /**
     * Office connection set once by getRemoteServiceManager; no other method assigns it.
     */
    private com.sun.star.uno.XComponentContext m_remoteContext = null;
    private XMultiComponentFactory m_remoteServiceManager = null;
    /**
     * Document factory that creates shapes, the Background and the bitmap table; replaced when
     * saveAs reloads the document.
     */
    private com.sun.star.lang.XMultiServiceFactory m_docFactory = null;
    private com.sun.star.frame.XComponentLoader xComponentLoader = null;
    /**
     * The loaded document that saveAs stores and closeDocument closes.
     */
    private com.sun.star.lang.XComponent m_component = null;
    private com.sun.star.frame.XModel xModel = null;
    private com.sun.star.frame.XController xController = null;
    private com.sun.star.view.XSelectionSupplier xSelectionSupplier = null;
    private com.sun.star.frame.XFrame xFrame = null;
    private com.sun.star.frame.XDispatchProvider xDispatchProvider = null;
    private com.sun.star.frame.XDispatchHelper xDispatchHelper = null;
    private Object desktop = null, dispatchHelper = null;
    private com.sun.star.drawing.XDrawPagesSupplier xdpSupplier = null;
    private com.sun.star.drawing.XDrawPages xDrawPages = null;
    /**
     * The page most recently looked up by setPage or an insert method; each of them reassigns it
     * before use.
     */
    private com.sun.star.drawing.XDrawPage xDrawPage = null;
    /**
     * The single Background object that every setPage call fills and attaches.
     */
    private com.sun.star.uno.XInterface xbackgroundInterface = null;
    private com.sun.star.style.XStyleFamiliesSupplier xsfSupplier = null;
    private com.sun.star.container.XNameAccess xnameAccess = null;
    private com.sun.star.container.XNameContainer xnameContainer = null;
    /**
     * The document bitmap table, holding one file URL for each path that setPage or insertImage
     * added.
     */
    private com.sun.star.container.XNameContainer xBitmapTable = null;
    /**
     * Null until setShapeTransformation runs; after that, each of the four insert methods applies
     * it to its new shape.
     */
    private HomogenMatrix3 shapeTransformation = null;
    private java.awt.geom.AffineTransform objectAffineTransform = null;
    XIndexAccess xIndexAccess=null;
    /**
     * -1 until init loads a document, then the page count at load time, refreshed only when saveAs
     * reloads the document.
     */
    public long m_pageCount = -1;
}
