package com.GalbeRa;

import com.sun.star.comp.helper.BootstrapException;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.XComponentContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenOfficeODPConverter {

    private XComponentContext m_remoteContext;
    private XMultiComponentFactory m_remoteServiceManager;
    private XComponentLoader m_componentLoader;
    private XComponent m_component;
    private com.sun.star.frame.XStorable xStorable;
    private String m_inputPath;
    private String m_outputPath;

    public String[] invokeMethod(String methodName, String argvs[]) {
        String[] result = new String[1];
        if (methodName.equalsIgnoreCase("converter") && argvs.length == 2) {
            String inputPath = argvs[0];
            String outputPath = argvs[1];
            boolean re = converter(inputPath, outputPath);
            result[0] = Boolean.toString(re);
        } else if (methodName.equalsIgnoreCase("closeDocument")) {
            closeDocument();
            result[0] = new String("void");
        } else {
            result[0] = "Error: there isnot method named " + methodName + " in class OpenOfficeConverter!";
        }

        return result;
    }

    public boolean converter(String inputPath, String outputPath) {
        preprocessInputPath(inputPath);
        try {
            m_remoteContext = com.sun.star.comp.helper.Bootstrap.bootstrap();
            m_remoteServiceManager = m_remoteContext.getServiceManager();
            Object desktop =
                    m_remoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", m_remoteContext);
            m_componentLoader = (com.sun.star.frame.XComponentLoader) com.sun.star.uno.UnoRuntime.queryInterface(
                    com.sun.star.frame.XComponentLoader.class, desktop);
            // create properties for opening document
            com.sun.star.beans.PropertyValue loadProps[] =
                    new com.sun.star.beans.PropertyValue[1];
            loadProps[0] = new com.sun.star.beans.PropertyValue();
            loadProps[0].Name = "Hidden";
            loadProps[0].Value = new Boolean(true);

            m_component = m_componentLoader.loadComponentFromURL(m_inputPath, "_blank", 0, loadProps);

            String filterName = preprocessOutputPath(inputPath, outputPath);
            if (filterName == null) {
                return false;
            }
            xStorable = (com.sun.star.frame.XStorable) com.sun.star.uno.UnoRuntime.queryInterface(
                    com.sun.star.frame.XStorable.class, m_component);
            // create properties for storing document
            com.sun.star.beans.PropertyValue storeProps[] =
                    new com.sun.star.beans.PropertyValue[1];
            storeProps[0] = new com.sun.star.beans.PropertyValue();
            storeProps[0].Name = "FilterName";
            storeProps[0].Value = filterName;

            xStorable.storeToURL(m_outputPath, storeProps);

        } catch (BootstrapException ex) {
            Logger.getLogger(OpenOfficeODPConverter.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (Exception ex) {
            Logger.getLogger(OpenOfficeODPConverter.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    private void preprocessInputPath(String inputPath) {
        if (!inputPath.startsWith("file://")) {
            m_inputPath = new String("file://" + inputPath);
        } else {
            m_inputPath = new String(inputPath);
        }
    }

    private String preprocessOutputPath(String inputPath, String outputPath) {
        String filterName = null;
        if (!outputPath.startsWith("file://")) {
            m_outputPath = new String("file://" + outputPath);
        } else {
            m_outputPath = new String(outputPath);
        }
        if (outputPath.substring(outputPath.length() - 3).equalsIgnoreCase("pdf")) {
            filterName = new String("impress_pdf_Export");
        } else {
            filterName = null;
        }
        return filterName;
    }

    public void closeDocument() {
        // Close documents
        com.sun.star.frame.XModel xModel =
                (com.sun.star.frame.XModel) com.sun.star.uno.UnoRuntime.queryInterface(
                com.sun.star.frame.XModel.class, m_component);
        if (xModel != null) {
            com.sun.star.util.XCloseable xCloseable =
                    (com.sun.star.util.XCloseable) com.sun.star.uno.UnoRuntime.queryInterface(
                    com.sun.star.util.XCloseable.class, xModel);
            if (xCloseable != null) {
                try {
                    xCloseable.close(true);
                } catch (com.sun.star.util.CloseVetoException ex) {
                    Logger.getLogger(OpenOfficeODPConverter.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // document has no Closeable layer, but has dispose layer:
                m_component.dispose();
            }
        }
    }
}
