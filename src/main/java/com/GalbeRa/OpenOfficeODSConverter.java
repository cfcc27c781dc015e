/*
 * Drives an office instance over UNO to render sheets of a spreadsheet as PNG images, either
 * through invokeMethod or by direct calls in the order setPath, init, getPageCount, getPage,
 * closeDocument. init bootstraps the office, loads the document hidden and caches the controller,
 * selection supplier, frame and dispatch helper that the later steps share. getPageCount also
 * caches the sheet index access that getPage reads. For each sheet, getPage selects the used area
 * with a cursor and reads its corners from the controller's view data into the public row and
 * column fields. It then draws borders over that range and hands the selection to Converter, which
 * copies it, pastes it as a picture, exports the newest drawing shape and undoes the paste.
 */
package com.GalbeRa;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XIndexAccess;
import com.sun.star.document.XExporter;
import com.sun.star.document.XFilter;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPageSupplier;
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
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.sdbc.SQLException;
import com.sun.star.sdbc.XCloseable;
import com.sun.star.sheet.XSheetCellCursor;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.sheet.XUsedAreaCursor;
import com.sun.star.table.BorderLine;
import com.sun.star.table.TableBorder;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XSelectionSupplier;

public class OpenOfficeODSConverter {

    /**
     * Both stay null until getRemoteServiceManager bootstraps them once; every later call reuses
     * them.
     */
    private XComponentContext mxRemoteContext = null;
    private XMultiComponentFactory mxRemoteServiceManager = null;
    private XMultiServiceFactory mxdocFactory = null;
    private XComponentLoader mxComponentLoader = null;

    /**
     * Set by init and reused by getPage, Converter and closeDocument, so init must run before any
     * of them.
     */
    private XComponent xComponent;
    private XModel xModel;
    private XController xController;
    private XSelectionSupplier xSelectionSupplier;
    private XFrame xFrame;
    private XDispatchProvider xDispatchProvider;
    private XDispatchHelper xDispatchHelper;


    private XSpreadsheetDocument xDocument;
    private XSpreadsheets xSheets;
    private XSpreadsheet xSheet;
    private XIndexAccess xIndexAccess;
    private XExporter xExporter;
    /**
     * The same object is used as XExporter to set the source shape and as XFilter to run the
     * export.
     */
    private Object graphicExportFilter;
    private Object dispatchHelper;
    private Object desktop;
    private Object sheetCellRanges;

    /**
     * Until setPath is called, init loads this factory URL instead of a file.
     */
    private String m_inputPath = null;
    private String m_outputPath = null;

    /**
     * Stays -1 until getPageCount runs.
     */
    public long m_sheetCount = -1;
    /**
     * Written by getUsedArea and read by setcellBorder; the start and end pairs are overwritten
     * for every sheet getPage visits.
     */
    public int startrow = 0;
    public int startcolumn = 0;
    public int endrow = 0;
    public int endcolumn = 0;
    public int currentrow = 0;
    public int currentcolumn = 0;
    

    public OpenOfficeODSConverter() {
        m_inputPath = new String("private:factory/simpress");
    }

    public void setPath(String inputPath, String outputPath) {

        // turn the input path into a file URL that OpenOffice can load
        m_inputPath = new String("file://" + inputPath);
        System.err.println(m_inputPath);
        m_outputPath = new String(outputPath);
    }

    /**
     * Names match case-insensitively. An unknown name or too few arguments does nothing and
     * returns {"void"}. Only getPageCount returns a value, and a non-numeric getPage argument
     * throws NumberFormatException.
     */
    public String[] invokeMethod(String methodName, String[] argv) throws Exception {
        String[] result = new String[1];
        result[0] = "void";

        // use the methodName to call the apposite method...
        if (methodName.equalsIgnoreCase("init")) {
            init();
        } else if (methodName.equalsIgnoreCase("closeDocument")) {
            closeDocument();
        } else if (methodName.equalsIgnoreCase("setPath") && argv.length >= 2) {
            setPath(argv[0], argv[1]);
        } else if (methodName.equalsIgnoreCase("getPageCount")) {
            result = getPageCount();
        } else if (methodName.equalsIgnoreCase("getPage") && argv.length >= 1) {
            getPage(Integer.parseInt(argv[0]));
        }
        return result;
    }

    /**
     * getRemoteServiceManager must come first, because it sets mxRemoteContext, which every
     * createInstanceWithContext call below needs. m_inputPath must already hold the document URL.
     */
    public void init() throws Exception {


        // get service manager
        mxRemoteServiceManager = getRemoteServiceManager();
        //Create the graphic export filters
        graphicExportFilter = mxRemoteServiceManager.createInstanceWithContext(
                "com.sun.star.drawing.GraphicExportFilter", mxRemoteContext);
        xExporter = (XExporter) UnoRuntime.queryInterface(XExporter.class,
                graphicExportFilter);

        dispatchHelper = mxRemoteServiceManager.createInstanceWithContext(
                "com.sun.star.frame.DispatchHelper", mxRemoteContext);
        xDispatchHelper = (XDispatchHelper) UnoRuntime.queryInterface(XDispatchHelper.class,
                dispatchHelper);

        desktop = mxRemoteServiceManager.createInstanceWithContext(
                "com.sun.star.frame.Desktop", mxRemoteContext);
        mxComponentLoader = (XComponentLoader) UnoRuntime.queryInterface(XComponentLoader.class, desktop);



        // Hidden keeps the window from showing, while its frame can still receive the Copy,
        // PasteSpecial and Undo dispatches that Converter sends.
        PropertyValue loadProps[] = new PropertyValue[1];
        loadProps[0] = new PropertyValue();
        loadProps[0].Name = "Hidden";
        loadProps[0].Value = new Boolean(true);



        xComponent = mxComponentLoader.loadComponentFromURL(m_inputPath, "_blank", 0, loadProps);

        xDocument = (XSpreadsheetDocument) UnoRuntime.queryInterface(XSpreadsheetDocument.class,
                xComponent);
        mxdocFactory = (XMultiServiceFactory) UnoRuntime.queryInterface(XMultiServiceFactory.class,
                xComponent);
        sheetCellRanges = mxdocFactory.createInstance("com.sun.star.sheet.SheetCellRanges");




        // getUsedArea reads view data from this controller, getPage selects through its selection
        // supplier, and Converter dispatches to its frame.
        xModel = (XModel) UnoRuntime.queryInterface(XModel.class, xDocument);
        xController = xModel.getCurrentController();
        xSelectionSupplier = (XSelectionSupplier) UnoRuntime.queryInterface(XSelectionSupplier.class, xController);

        xFrame = xController.getFrame();

        xDispatchProvider = (XDispatchProvider) UnoRuntime.queryInterface(XDispatchProvider.class, xFrame);
    }

    /**
     * Must run before getPage, which reads sheets through the xIndexAccess cached here.
     */
    public String[] getPageCount() {
        String[] result = new String[1];
        result[0] = "void";
        xSheets = xDocument.getSheets();
        xIndexAccess = (XIndexAccess) UnoRuntime.queryInterface(XIndexAccess.class, xSheets);
        m_sheetCount = xIndexAccess.getCount();
        result[0] = Long.toString(m_sheetCount);
        return result;
    }

    /**
     * Handles sheets 0 to sheetcount-1 and names each output after i+1. A sheetcount above the
     * real sheet count makes getByIndex throw IndexOutOfBoundsException.
     */
    public void getPage(int sheetcount) 
            throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException,
            com.sun.star.lang.IllegalArgumentException, UnknownPropertyException, PropertyVetoException{
        for (int i = 0; i < sheetcount; i++) {
            xSheet = (XSpreadsheet) UnoRuntime.queryInterface(XSpreadsheet.class,
                    xIndexAccess.getByIndex(i));

            XSheetCellCursor  xCursor = xSheet.createCursor(); 
            XUsedAreaCursor xUsedCursor = (XUsedAreaCursor) UnoRuntime.queryInterface(XUsedAreaCursor.class,
                                      xCursor);
                // Moving to the end without expanding leaves the cursor on the used area's last
                // cell. Selecting it makes the view data report that cell, which switchflag 0
                // stores as the end corner.
                xUsedCursor.gotoStartOfUsedArea(true);
                xUsedCursor.gotoEndOfUsedArea(false);
                xSelectionSupplier.select(xUsedCursor);
                int switchflag = 0;
                getUsedArea(switchflag);

                // Collapses to the start and expands to the end. The position then found in the
                // view data is stored as the start corner with switchflag 1.
                xUsedCursor.gotoStartOfUsedArea(false);
                xUsedCursor.gotoEndOfUsedArea(true);
                xSelectionSupplier.select(xUsedCursor);
                switchflag = 1;
                getUsedArea(switchflag);

                // Borders are drawn before the last reselect, so the picture Converter copies
                // includes them.
                setcellBorder();

                // Reselects the whole used area, because Converter copies whatever is currently
                // selected.
                xUsedCursor.gotoStartOfUsedArea(false);
                xUsedCursor.gotoEndOfUsedArea(true);
                xSelectionSupplier.select(xUsedCursor);

                Converter(i+1);
        }
    }

    /**
     * Bootstraps only when both fields are null. Later calls return the cached manager.
     */
    private XMultiComponentFactory getRemoteServiceManager() throws Exception {
        if (mxRemoteContext == null && mxRemoteServiceManager == null) {
            // bootstrap the local application context
            mxRemoteContext = Bootstrap.bootstrap();
            System.out.println("Connected to a running office ...");
            mxRemoteServiceManager = mxRemoteContext.getServiceManager();
        }
        return mxRemoteServiceManager;
    }


    // reads a column/row pair from the controller's view data; switchflag selects end (0), start (1) or current (2)
    public void getUsedArea(int switchflag) throws com.sun.star.lang.IllegalArgumentException {
         // Counts '/' separators seen while walking the normalised view data string.
         int flag = 0;

         String viewdata = (String) xController.getViewData();
         // The second ';'-separated field is parsed as the index of the active sheet.
         int activeSheet = Integer.parseInt(viewdata.split(";")[1]);
         // Folding ';' and ':' into '/' lets one separator counter walk every field.
         viewdata = viewdata.replace(';', '/');
         viewdata = viewdata.replace(':', '/');

         for (int m = 0; m < viewdata.length(); m++) {
                if (viewdata.charAt(m) == '/') {
                    flag++;
                }
                // The counter stops at separator 6 + 11 * activeSheet, so sheet 0 cuts after the
                // 6th '/' and sheet 1 after the 17th. What remains starts with that sheet's column
                // field. If the count is never reached, the string is left whole.
                if (flag == 6 + 11 * activeSheet) {
                    viewdata = viewdata.substring(m + 1);
                    break;
                }
            }

            // The first field, up to the next '/', is parsed as a column, and switchflag picks
            // which field receives it.
            for (int m = 0; m < viewdata.length(); m++) {
                if (viewdata.charAt(m) == '/') {
                    if (switchflag == 0) {
                        endcolumn = Integer.parseInt(viewdata.substring(0, m));
                    } else if(switchflag == 1) {
                        startcolumn = Integer.parseInt(viewdata.substring(0, m));
                    } else if(switchflag == 2) {
                        currentcolumn = Integer.parseInt(viewdata.substring(0, m));
                    }
                    viewdata = viewdata.substring(m + 1);
                    break;
                }
            }
            
            // The next field is parsed as the row. If no '/' follows it, nothing is parsed and the
            // row field keeps its old value.
            for (int m = 0; m < viewdata.length(); m++) {
                if (viewdata.charAt(m) == '/') {
                    if (switchflag == 0) {
                        endrow = Integer.parseInt(viewdata.substring(0, m));
                    } else if(switchflag == 1) {
                        startrow = Integer.parseInt(viewdata.substring(0, m));
                    } else if(switchflag == 2) {
                        currentrow = Integer.parseInt(viewdata.substring(0, m));
                    }
                    break;
                }


            }
            System.out.println("startcolumn : " + startcolumn);
            System.out.println("startrow : " + startrow);
            System.out.println("endcolumn : " + endcolumn);
            System.out.println("endrow : " + endrow);
    }

    /**
     * Walks the used area one column at a time. Cells with no border line are gathered into
     * vertical runs from srow to erow, and each run is bordered as one range. Cells that already
     * have a border only get their missing sides filled in with defaultline.
     */
    public void setcellBorder() throws com.sun.star.lang.IllegalArgumentException, UnknownPropertyException, PropertyVetoException, WrappedTargetException, com.sun.star.lang.IndexOutOfBoundsException{
        BorderLine defaultline = new BorderLine();
        defaultline.Color = 0xb3b3b3;
        defaultline.InnerLineWidth = 0;
        defaultline.OuterLineWidth = 2;
        defaultline.LineDistance = 0;
        TableBorder tableborder = new TableBorder();

        

        XCellRange xCellRange = (XCellRange)UnoRuntime.queryInterface(
                                      XCellRange.class, xSheet);

        // srow and erow at -1 mean no run of bare cells is open.
        int erow, srow = 0;
        boolean flag,sflag;
        for(int i = startcolumn ; i <= endcolumn ; i++) {
            
            // flag marks that the current cell extends a run. sflag allows a top border only until
            // the column's first cell or first run has one.
            sflag = flag = true;
            erow = srow = -1;

            for(int j = startrow ; j <= endrow ; j++) {
                XCell xCell = xSheet.getCellByPosition(i, j);
                XPropertySet cellProperty = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xCell);

                tableborder = (TableBorder)cellProperty.getPropertyValue("TableBorder");

                // A cell whose four outer widths are all zero counts as bare and extends the open
                // run.
                if(tableborder.LeftLine.OuterLineWidth == 0 && tableborder.RightLine.OuterLineWidth == 0
                        && tableborder.TopLine.OuterLineWidth == 0 && tableborder.BottomLine.OuterLineWidth == 0) {
                    if(srow == -1)
                        srow = j;                        
                    erow = j;
                    flag = true;
                } else {
                    // If the column's first cell already has a border, no top line is added
                    // anywhere lower in that column.
                    if(j == startrow)
                        sflag = false;
                    // Left sides are added only in the first column, so inner columns rely on the
                    // right border of the column to their left.
                    if(i == startcolumn && tableborder.LeftLine.OuterLineWidth == 0)
                        cellProperty.setPropertyValue("LeftBorder", defaultline);

                    if(tableborder.RightLine.OuterLineWidth == 0)
                        cellProperty.setPropertyValue("RightBorder", defaultline);

                    if(sflag && tableborder.TopLine.OuterLineWidth == 0)
                        cellProperty.setPropertyValue("TopBorder", defaultline);

                    if(tableborder.BottomLine.OuterLineWidth == 0)
                        cellProperty.setPropertyValue("BottomBorder", defaultline);

                    flag = false;
                 }
                
                 // A run stays open until a bordered cell or the last row closes it. With rows 0–2
                 // bare, row 3 bordered and endrow 4, j = 3 borders range 0..2 and j = 4 borders
                 // range 4..4.
                 if(flag && j != endrow)
                     continue;
                // A bordered cell reaching here with no open run skips the range step.
                if(srow != -1) {
                    XPropertySet rangeProperty = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class,
                                                        xCellRange.getCellRangeByPosition(i , srow , i , erow));
              
                    if(i == startcolumn)
                        rangeProperty.setPropertyValue("LeftBorder", defaultline);

                    rangeProperty.setPropertyValue("RightBorder", defaultline);
                    if(sflag == true){
                        rangeProperty.setPropertyValue("TopBorder", defaultline);
                        sflag = false;
                    }

                    rangeProperty.setPropertyValue("BottomBorder", defaultline);
                    
                    flag = true;
                    erow = srow = -1;
                }
            }
        }




    }



        // paste the selected cells as a picture and export that shape to a PNG file
        public String[] Converter(int pageindex) throws com.sun.star.lang.IndexOutOfBoundsException,
            WrappedTargetException, com.sun.star.lang.IllegalArgumentException, UnknownPropertyException {
            String[] result = new String[1];
            result[0] = "void";

            

            String xlsImage = new String("file://" + m_outputPath + "Pages" + pageindex + ".png");

            
            System.out.println(xlsImage);

            // Copies the selection getPage left in the view.
            xDispatchHelper.executeDispatch(xDispatchProvider,".uno:Copy" ,"", 0, null);

            PropertyValue aProps[] = new PropertyValue[1];
            aProps[0] = new PropertyValue();
            aProps[0].Name = "Format";
            aProps[0].Value = 3;

            // The paste adds a picture of the copied cells to the sheet's draw page.
            xDispatchHelper.executeDispatch(xDispatchProvider,".uno:PasteSpecial" ,"", 0, aProps);






            XDrawPageSupplier xDrawPageSupplier = (XDrawPageSupplier) UnoRuntime.queryInterface(XDrawPageSupplier.class, xSheet);
            XDrawPage xDrawPage = xDrawPageSupplier.getDrawPage();
            long shapecount = xDrawPage.getCount();


            // Only the last index does anything. With zero shapes nothing is exported, but Undo
            // still runs and the URL is still returned.
            for (int j = 0; j < shapecount; j++) {

                // only the last shape, the freshly pasted picture, is exported
                if (j+1 == shapecount) {

                    XShape xShape = (XShape) UnoRuntime.queryInterface(XShape.class, xDrawPage.getByIndex(j));
                    System.out.println(xShape.getSize().Width + " * " + xShape.getSize().Height);
                    XComponent xComp = (XComponent) UnoRuntime.queryInterface(XComponent.class, xShape);
                    // The shape itself is the export source, so only the pasted picture is
                    // rendered.
                    xExporter.setSourceDocument(xComp);

                    // Both the pixel and the logical size take the shape's own width and height
                    // numbers.
                    PropertyValue bProps[] = new PropertyValue[4];
                    bProps[0] = new PropertyValue();
                    bProps[0].Name = "PixelWidth";
                    bProps[0].Value = xShape.getSize().Width;

                    bProps[1] = new PropertyValue();
                    bProps[1].Name = "PixelHeight";
                    bProps[1].Value = xShape.getSize().Height;

                    bProps[2] = new PropertyValue();
                    bProps[2].Name = "LogicalWidth";
                    bProps[2].Value = xShape.getSize().Width;

                    bProps[3] = new PropertyValue();
                    bProps[3].Name = "LogicalHeight";
                    bProps[3].Value = xShape.getSize().Height;

                    PropertyValue cProps[] = new PropertyValue[3];
                    cProps[0] = new PropertyValue();
                    cProps[0].Name = "MediaType";
                    cProps[0].Value = "image/png";

                    cProps[1] = new PropertyValue();
                    cProps[1].Name = "FilterData";
                    cProps[1].Value = bProps;

                    cProps[2] = new PropertyValue();
                    cProps[2].Name = "URL";
                    cProps[2].Value = xlsImage;

                    XFilter xFilter = (XFilter) UnoRuntime.queryInterface(
                            XFilter.class, graphicExportFilter);
                    // The result is only printed. A failed export does not stop the Undo or change
                    // the returned URL.
                    boolean bSuccess = xFilter.filter(cProps);
                    System.out.println(bSuccess);
                }


            }
            // Takes back the paste, so later sheets and the document are not left with the
            // picture.
            xDispatchHelper.executeDispatch(xDispatchProvider,".uno:Undo" ,"", 0, null);

            result[0] = xlsImage;
            return result;
        }
        

    // close the document...
    public void closeDocument() throws SQLException {
        // The model is queried from xComponent rather than the cached field. If there is no model,
        // nothing is closed.
        xModel = (XModel) UnoRuntime.queryInterface(XModel.class, xComponent);
        if (xModel != null) {
            XCloseable xCloseable = (XCloseable) UnoRuntime.queryInterface(XCloseable.class,
                    xModel);
            if (xCloseable != null) {
                // use XCloseable if available
                xCloseable.close();
            } else {
                // otherwise, dispose the document
                xComponent.dispose();
            }
        }
    }
} // end class
