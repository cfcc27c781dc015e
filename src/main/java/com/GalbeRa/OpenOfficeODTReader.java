/*
 * Loads a text document hidden through UNO and reports its page count and several document
 * properties as a flat array of alternating "name:" and "value:" strings. Callers set the input
 * path, call init, then closeDocument. invokeMethod routes these by case-insensitive name and
 * returns an error string for anything else. init catches every exception, logs it and returns the
 * array with only the slots filled before the failure; the rest stay null.
 */
package com.GalbeRa;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.document.XDocumentProperties;
import com.sun.star.document.XDocumentPropertiesSupplier;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.DateTime;
import com.sun.star.util.XCloseable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenOfficeODTReader {

    public String m_inputPath = null;
    private XComponentContext mxRemoteContext = null;
    private XMultiComponentFactory mxRemoteServiceManager = null;
    private XComponentLoader mxComponentLoader = null;
    private XController xcontroller = null;
    private XComponent m_component = null;
    private XTextDocument m_textDoc = null;
    /**
     * Stays -1 until init reads the controller's PageCount.
     */
    public long m_pageCount = -1;

    public OpenOfficeODTReader() {
        m_inputPath = new String("/Users/admin/NetBeansProjects/OOoParser/test.odt");
    }

    public void setInputPath(String inputPath) {
        m_inputPath = new String(inputPath);
    }

    /**
     * setInputPath needs exactly one argument, otherwise the call falls through to the error
     * message.
     */
    public String[] invokeMethod(String methodName, String[] argv) {
        String[] result = new String[1];

        if (methodName.equalsIgnoreCase("init")) {
            result = init();
        } else if (methodName.equalsIgnoreCase("setInputPath") && argv.length == 1) {
            setInputPath(argv[0]);
            result[0] = "void";
        } else if (methodName.equalsIgnoreCase("closeDocument")) {
            closeDocument();
            result[0] = "void";
        } else {
            result[0] = "Error: there isnot method named " + methodName + " in class OpenOfficeConverter!";
        }
        return result;
    }

    public String[] init() {
        // Twelve slots hold six name/value pairs in a fixed order, names at even indices and
        // values at odd ones.
        String[] result = new String[12];
        try {
            mxRemoteServiceManager = getRemoteServiceManager();


            Object desktop = mxRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", mxRemoteContext);
            mxComponentLoader = (XComponentLoader) UnoRuntime.queryInterface(XComponentLoader.class, desktop);

            PropertyValue loadProps[] = new PropertyValue[1];
            loadProps[0] = new PropertyValue();
            loadProps[0].Name = "Hidden";
            loadProps[0].Value = new Boolean(true);
            StringBuffer sInputUrl = new StringBuffer("file://");
            sInputUrl.append(m_inputPath);
            // Loaded hidden into a new frame, as "_blank" requests.
            m_component = mxComponentLoader.loadComponentFromURL(sInputUrl.toString(), "_blank", 0, loadProps);

            m_textDoc = (XTextDocument) UnoRuntime.queryInterface(XTextDocument.class, m_component);

            // the page count comes from the controller's properties
            XModel xmodel = (XModel) UnoRuntime.queryInterface(XModel.class, m_component);
            xcontroller = xmodel.getCurrentController();
            
            
            XPropertySet documentDesc = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xcontroller);
            // The page count is a property of the controller, not the model; AnyConverter turns
            // the returned value into a long.
            m_pageCount = AnyConverter.toLong(documentDesc.getPropertyValue("PageCount"));

            XDocumentPropertiesSupplier xDocPropSupplier =
                     (XDocumentPropertiesSupplier) UnoRuntime.queryInterface(
                     XDocumentPropertiesSupplier.class, m_component);
            XDocumentProperties xDocProp = xDocPropSupplier.getDocumentProperties();
            String author = xDocProp.getAuthor();
            String title = xDocProp.getTitle();
            String docDescription = xDocProp.getDescription();
            String docGenerator = xDocProp.getGenerator();
            DateTime time = xDocProp.getCreationDate();

            result[0] = "name: PageCount";
            result[1] = "value: " + Long.toString(m_pageCount);
            result[2] = "name: author";
            result[3] = "value: " + author;
            result[4] = "name: title";
            result[5] = "value: " + title;
            result[6] = "name: description";
            result[7] = "value: " + docDescription;
            result[8] = "name: Generator";
            result[9] = "value: " + docGenerator;
            result[10] = "name: CreatTime";
            // Each field is zero-padded, so Month 3 becomes "03" and the year is padded to four
            // digits.
            result[11] = "value: " + String.format("%04d-%02d-%02d %02d:%02d:%02d", time.Year, time.Month, time.Day, time.Hours, time.Minutes, time.Seconds);

        } catch (Exception ex) {
            // The exception is only logged, so callers must check for null entries in the result.
            Logger.getLogger(OpenOfficeODTReader.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    /**
     * Bootstraps only on the first call, and later calls reuse the cached manager.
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

    public void closeDocument() {
        XModel xModel = (XModel) UnoRuntime.queryInterface(XModel.class, m_component);
        if (xModel != null) {
            XCloseable xCloseable = (XCloseable) UnoRuntime.queryInterface(XCloseable.class,
                    xModel);
            if (xCloseable != null) {
                // use XCloseable if available
                try {
                    // Passing true hands ownership to any listener that vetoes the close; the veto
                    // is only logged.
                    xCloseable.close(true);
                } catch (CloseVetoException ex) {
                    Logger.getLogger(OpenOfficeODTReader.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // otherwise, dispose the document
                m_component.dispose();
            }
        }
    }
}
