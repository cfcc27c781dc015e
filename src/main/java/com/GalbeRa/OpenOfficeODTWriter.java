/*
 * Drives an OpenOffice Writer document over UNO. init connects to an office, loads either a new
 * blank Writer document or the file set by setInputPath into a hidden frame, and caches the
 * component, the text document, its view cursor, the cursor's text and the document's service
 * factory in fields that the other methods use. Page insertion, page sizing and the shape,
 * text-box and image inserters steer that one view cursor to a page and then anchor new drawing
 * shapes to that page number. invokeMethod maps string commands onto these methods. init must run
 * before the others, and storeAsURL and closeDocument finish the work.
 */
package com.GalbeRa;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.drawing.FillStyle;
import com.sun.star.drawing.XDrawPageSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.drawing.XShapes;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.BreakType;
import com.sun.star.style.ParagraphAdjust;
import com.sun.star.style.XStyle;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.TextContentAnchorType;
import com.sun.star.text.WrapTextMode;
import com.sun.star.text.XPageCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenOfficeODTWriter {
	public String m_inputPath = null; // 输入格式 "private:factory/swriter"
	public String m_outputPath = null; // 输出格式 "file:///D:/download/office.doc"

	/**
	 * Set once by getRemoteServiceManager and reused, so a second init does not bootstrap again.
	 */
	private XComponentContext m_remoteContext = null; // 上下文对象
	private XMultiComponentFactory m_remoteServiceManager = null; // 远程服务管理者 

	private XComponent m_component = null; // 文档控件
	// text document
	private XTextDocument m_doc = null;
	/**
	 * Document factory used to create drawing shapes and the document's bitmap table.
	 */
	private XMultiServiceFactory m_docFactory = null;
	/**
	 * Text that the view cursor moves in; insertPageAfterPageIndex inserts paragraph breaks into
	 * it.
	 */
	private XText m_docText = null;
	/**
	 * View cursor from the document controller; it is queried as XPageCursor wherever the code
	 * must move between pages.
	 */
	private XTextCursor m_docCursor = null;

	/**
	 * The private factory URL makes init create a new empty Writer document instead of loading a
	 * file.
	 */
	public OpenOfficeODTWriter() {
		m_inputPath = new String("private:factory/swriter");
	}

	public void setInputPath(String path) {
		m_inputPath = new String("file://" + path);
		m_outputPath = m_inputPath;
	}

	/**
	 * Resets the input to a blank Writer document, so the next init creates a new document that is
	 * then saved to this path.
	 */
	public void setOutputPath(String path) {
		System.out.println("PATH = " + path);
		m_outputPath = new String("file://" + path);
		m_inputPath = new String("private:factory/swriter");
	}

	/**
	 * Matches the command name without regard to case and always returns a one-element array
	 * holding "void" or an "Error:" text. A known command with too few arguments falls through to
	 * the unknown-method message. Only NumberFormatException is caught here; UNO exceptions inside
	 * the insert and page methods are logged there, so those commands still report "void".
	 */
	public String[] invokeMethod(String methodName, String[] argv) {
		String[] result = new String[1];
		if (methodName.equalsIgnoreCase("init")) {
			result[0] = init() ? "void" : "Error: init failed";
		} else if (methodName.equalsIgnoreCase("setInputPath") && argv.length == 1) {
			setInputPath(argv[0]);
			result[0] = "void";
		} else if (methodName.equalsIgnoreCase("closeDocument")) {
			closeDocument();
			result[0] = "void";
		} else if (methodName.equalsIgnoreCase("insertPageAfterPageIndex") && argv.length >= 1) {
			try {
				insertPageAfterPageIndex(Integer.parseInt(argv[0]));
				result[0] = "void";
			} catch (NumberFormatException ex) {
				result[0] = "Error: there arguments are illegal";
				Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else if (methodName.equalsIgnoreCase("setPages") && argv.length >= 2) {
			try {
				setPages(Integer.parseInt(argv[0]), Integer.parseInt(argv[1]));
				result[0] = "void";
			} catch (NumberFormatException ex) {
				result[0] = "Error: there arguments are illegal";
				Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else if (methodName.equalsIgnoreCase("insertShape") && argv.length >= 9) {
			try {
				//argv[0]=shapeType[String];
				//argv[1]=pageIndex;argv[2]=rotateAngle;argv[3]=fillColor;argv[4]=fillTransparence;  // 0(full) - 100(full)
				// argv[5]=positionX;argv[6]=positionY;argv[7]=width;argv[8]=height;
				insertShape(argv[0], Integer.parseInt(argv[1]), Integer.parseInt(argv[2]), Long.valueOf(argv[3], 16), Integer.parseInt(argv[4]), Integer.parseInt(argv[5]), Integer.parseInt(argv[6]), Integer.parseInt(argv[7]), Integer.parseInt(argv[8]));
				result[0] = "void";
			} catch (NumberFormatException ex) {
				result[0] = "Error: there arguments are illegal";
				Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else if (methodName.equalsIgnoreCase("insertText") && argv.length >= 9) {
			try {
				//argv[0]=textString ;argv[1]=pageIndex;argv[2]=rotateAngle;argv[3]=fillColor;argv[4]=fillTransparence; // 0(full) - 100(full)
				//argv[5]=positionX;argv[6]=positionY;argv[7]=width;argv[8]=height;
				insertText(argv[0], Integer.parseInt(argv[1]), Integer.parseInt(argv[2]), Long.valueOf(argv[3], 16), Integer.parseInt(argv[4]), Integer.parseInt(argv[5]), Integer.parseInt(argv[6]), Integer.parseInt(argv[7]), Integer.parseInt(argv[8]));
				result[0] = "void";
			} catch (NumberFormatException ex) {
				result[0] = "Error: there arguments are illegal";
				Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else if (methodName.equalsIgnoreCase("insertImage") && argv.length >= 7) {
			try {
				//argv[0]=imagePath[String];
				//argv[1]=pageIndex;argv[2]=rotateAngle;
				//argv[3]=positionX;argv[4]=positionY;argv[5]=width;argv[6]=height;
				insertImage(argv[0], Integer.parseInt(argv[1]), Integer.parseInt(argv[2]), Integer.parseInt(argv[3]), Integer.parseInt(argv[4]), Integer.parseInt(argv[5]), Integer.parseInt(argv[6]));
				result[0] = "void";
			} catch (NumberFormatException ex) {
				result[0] = "Error: there arguments are illegal";
				Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else if (methodName.equalsIgnoreCase("storeAsURL") && argv.length >= 1) {
			result[0] = storeAsURL(argv[0]) ? "void" : "Error: storeAsURL failed";
		} else {
			result[0] = "Error: there isnot method named " + methodName + " in class OpenOfficeODTWriter!";
		}
		return result;
	}

	/**
	 * Returns false and logs on any failure, leaving whichever fields were already assigned before
	 * the failing step.
	 */
	public boolean init() {
		try {
			// get the remote  service manager
			m_remoteServiceManager = getRemoteServiceManager();
			// retrieve the Desktop object, we need its XComponentLoader interface to load a new document
			Object desktop = m_remoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", m_remoteContext);
			XComponentLoader xComponentLoader = (XComponentLoader) UnoRuntime.queryInterface(XComponentLoader.class, desktop);

			// load
			PropertyValue[] loadProps = new PropertyValue[1];
			loadProps[0] = new PropertyValue();
			loadProps[0].Name = "Hidden";   //not visible
			// The frame stays invisible, but its controller still supplies the view cursor that is
			// needed below.
			loadProps[0].Value = new Boolean(true);

			//open the text document
			System.out.println(m_inputPath);
			// "_blank" opens a new frame on each call, so a repeated init replaces the cached
			// fields with the newest document.
			m_component = xComponentLoader.loadComponentFromURL(m_inputPath, "_blank", 0, loadProps);
			//query the XTextDocument interface
			m_doc = (XTextDocument) UnoRuntime.queryInterface(XTextDocument.class, m_component);
			XTextViewCursorSupplier xTextCursorSupplier = (XTextViewCursorSupplier) UnoRuntime.queryInterface(XTextViewCursorSupplier.class, m_doc.getCurrentController());
			// Unlike a model text cursor, the view cursor also supports XPageCursor, which the
			// page-walking code relies on.
			m_docCursor = xTextCursorSupplier.getViewCursor();
			m_docText = m_docCursor.getText();
			//query XMultiServiceFactory interface
			m_docFactory = (XMultiServiceFactory) UnoRuntime.queryInterface(XMultiServiceFactory.class, m_doc);
			return true;
		} catch (Exception ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Moves to page basePage and then, if a page follows, to the start of that next page;
	 * otherwise it moves to the end of the last page. With 3 pages and basePage 2, the loop runs
	 * once, to page 2, and the next jump lands at the start of page 3. With only 2 pages, that
	 * jump fails, so the cursor goes to the end of page 2 and isLastPage is true. basePage 0 or
	 * less uses the start of the first page.
	 */
	public void insertPageAfterPageIndex(int basePage) {
		try {
			boolean isLastPage = false;
			XPageCursor xPageCursor = (XPageCursor) UnoRuntime.queryInterface(XPageCursor.class, m_docCursor);
			xPageCursor.jumpToFirstPage();
			if (basePage <= 0) {
				xPageCursor.jumpToStartOfPage();
			} else {
				for (int i = 1; i < basePage; i++) {
					xPageCursor.jumpToNextPage();
				}
				if (xPageCursor.jumpToNextPage()) {
					xPageCursor.jumpToStartOfPage();
					isLastPage = false;
				} else {
					xPageCursor.jumpToEndOfPage();
					isLastPage = true;
				}
			}
			// The page cursor and m_docCursor are the same view cursor, so BreakType PAGE_AFTER
			// lands on the paragraph where the cursor sits after the first break. The second break
			// then begins the paragraph that follows.
			m_docText.insertControlCharacter(m_docCursor, ControlCharacter.PARAGRAPH_BREAK, false);
			//set break type
			XPropertySet cursorProp = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xPageCursor);
			cursorProp.setPropertyValue("BreakType", BreakType.PAGE_AFTER);
			m_docText.insertControlCharacter(m_docCursor, ControlCharacter.PARAGRAPH_BREAK, false);
			System.out.println("PAGE_AFTER");
			// After a middle insertion, moves the view cursor back one page; at the end of the
			// document it stays where it is.
			if (!isLastPage) {
				xPageCursor.jumpToPreviousPage();
			}
		} catch (UnknownPropertyException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (PropertyVetoException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (WrappedTargetException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (com.sun.star.lang.IllegalArgumentException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Writes Width and Height on the "Standard" page style in hundredths of a millimetre, so 21000
	 * by 29700 gives an A4 page. Failures are only logged.
	 */
	public void setPages(int pageWidth, int pageHeight) {
		try {
			XStyleFamiliesSupplier xSupplier = (XStyleFamiliesSupplier) UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, m_doc);
			XNameAccess xFamilies = xSupplier.getStyleFamilies();
			XNameContainer xFamily = (XNameContainer) UnoRuntime.queryInterface(XNameContainer.class, xFamilies.getByName("PageStyles"));
			String[] aNames = xFamily.getElementNames();
			for (int i = 0; i < aNames.length; i++) {
				XStyle xStyle = (XStyle) UnoRuntime.queryInterface(XStyle.class, xFamily.getByName("Standard"));
				if (null != xStyle) {
					XPropertySet pageStyle = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xStyle);
					//width
					pageStyle.setPropertyValue("Width", new Integer(pageWidth));
					//height
					pageStyle.setPropertyValue("Height", new Integer(pageHeight));
				}
			}
		} catch (UnknownPropertyException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (PropertyVetoException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (com.sun.star.lang.IllegalArgumentException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchElementException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (WrappedTargetException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * shapeName is appended to "com.sun.star.drawing.", so "RectangleShape" creates a rectangle.
	 * The loops bring the angle into the range 0 to under 360: -30 becomes 330 and 725 becomes 5.
	 */
	public void insertShape(String shapeName, int pageIndex, double rotateAngle, long fillColor, int fillTransparence, int positionX, int positionY, int width, int height) {
		while (rotateAngle < 0) {
			rotateAngle += 360;
		}
		while (rotateAngle >= 360) {
			rotateAngle -= 360;
		}
		try {
			XPageCursor pageCursor = (XPageCursor) UnoRuntime.queryInterface(XPageCursor.class, m_docCursor);
			pageCursor.jumpToFirstPage();
			// pageIndex 1 or less leaves the cursor on the first page. AnchorPageNo is read back
			// from the cursor below, so the shape is anchored to the page actually reached.
			for (int i = 1; i < pageIndex; i++) {
				pageCursor.jumpToNextPage();
			}
			//create instance
			XShape shape = (XShape) UnoRuntime.queryInterface(XShape.class, m_docFactory.createInstance("com.sun.star.drawing." + shapeName));
			//set size
			Size aSize = new Size();
			aSize.Height = height;
			aSize.Width = width;
			shape.setSize(aSize);
			//set position
			Point aPoint = new Point();
			// Shifts the requested position by the offset that rotateOffset derives for the
			// rotated box; X subtracts the offset and Y adds it.
			Point offset = rotateOffset(width, height, rotateAngle);
			aPoint.X = positionX - offset.X;
			aPoint.Y = positionY + offset.Y;

			shape.setPosition(aPoint);
			//change properties 
			XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, shape);
			//page
			shapeProps.setPropertyValue("AnchorPageNo", pageCursor.getPage());
			shapeProps.setPropertyValue("AnchorType", TextContentAnchorType.AT_PAGE);
			shapeProps.setPropertyValue("Surround", WrapTextMode.THROUGHT); //THROUGHT foreground

			//rotate
			shapeProps.setPropertyValue("RotateAngle", (int) rotateAngle * 100);
			//fill color            
			shapeProps.setPropertyValue("FillColor", (int) fillColor);
			shapeProps.setPropertyValue("FillStyle", FillStyle.SOLID);
			//transparence // 0(full) - 100(full)
			shapeProps.setPropertyValue("FillTransparence", fillTransparence);
			//get DrawPage & add shape
			XDrawPageSupplier xDrawPageSupplier = (XDrawPageSupplier) UnoRuntime.queryInterface(XDrawPageSupplier.class, m_doc);
			XShapes xShapes = (XShapes) UnoRuntime.queryInterface(XShapes.class, xDrawPageSupplier.getDrawPage());
			// The shape is added to the document's single draw page after all of its properties
			// are set.
			xShapes.add(shape);
		} catch (com.sun.star.uno.Exception ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	/**
	 * Builds a text box the same way insertShape builds a shape, but creates a TextShape, writes
	 * textString into it and applies fixed character formatting.
	 */
	public void insertText(String textString, int pageIndex, double rotateAngle, long fillColor, int fillTransparence, int positionX, int positionY, int width, int height) { // fillColor 0x00RRGGBB
		while (rotateAngle < 0) {
			rotateAngle += 360;
		}
		while (rotateAngle >= 360) {
			rotateAngle -= 360;
		}
		try {
			XPageCursor pageCursor = (XPageCursor) UnoRuntime.queryInterface(XPageCursor.class, m_docCursor);
			pageCursor.jumpToFirstPage();
			for (int i = 1; i < pageIndex; i++) {
				pageCursor.jumpToNextPage();
			}
			//create instance TextShape
			XShape shape = (XShape) UnoRuntime.queryInterface(XShape.class, m_docFactory.createInstance("com.sun.star.drawing.TextShape"));
			//set size
			Size aSize = new Size();
			aSize.Height = height;
			aSize.Width = width;
			shape.setSize(aSize);
			//set position                                   
			Point aPoint = new Point();
			Point offset = rotateOffset(width, height, rotateAngle);
			aPoint.X = positionX - offset.X;
			aPoint.Y = positionY + offset.Y;
			shape.setPosition(aPoint);
			// add text
			XText shapeText = (XText) UnoRuntime.queryInterface(XText.class, shape);
			//change properties 
			XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, shape);
			//page
			shapeProps.setPropertyValue("AnchorPageNo", pageCursor.getPage());
			shapeProps.setPropertyValue("AnchorType", TextContentAnchorType.AT_PAGE);
			shapeProps.setPropertyValue("Surround", WrapTextMode.THROUGHT); //THROUGHT foreground
			//fill color      
			shapeProps.setPropertyValue("FillStyle", FillStyle.SOLID);
			shapeProps.setPropertyValue("FillColor", (int) fillColor);
			//transparence // 0(full) - 100(full)
			shapeProps.setPropertyValue("FillTransparence", fillTransparence);
			//rotate
			shapeProps.setPropertyValue("RotateAngle", (int) rotateAngle * 100);

			//get DrawPage & add shape
			XDrawPageSupplier xDrawPageSupplier = (XDrawPageSupplier) UnoRuntime.queryInterface(XDrawPageSupplier.class, m_doc);
			XShapes xShapes = (XShapes) UnoRuntime.queryInterface(XShapes.class, xDrawPageSupplier.getDrawPage());
			xShapes.add(shape);
			// text cursor(used to write text)
			XTextCursor textCursor = shapeText.createTextCursor();
			textCursor.gotoStart(false);

			// text range
			XTextRange textRange = (XTextRange) UnoRuntime.queryInterface(XTextRange.class, textCursor);
			textRange.setString(textString);
			// Extends the cursor from start to end so that it selects the whole written string.
			textCursor.gotoEnd(true);   //from start to end (textCursor)

			//余下属性需要（XTextRange textRange）
			XPropertySet xTextPropSet = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, textRange);

			//改变属性
			xTextPropSet.setPropertyValue("ParaAdjust", ParagraphAdjust.CENTER);
			//设置字体颜色
			xTextPropSet.setPropertyValue("CharColor", new Integer(0xFF0000));
			//设置字符字体(中文),可以为“楷体”、“隶书”、“宋体”或者其他字体
			xTextPropSet.setPropertyValue("CharFontNameAsian", "楷体");
			//设置字符字号
			xTextPropSet.setPropertyValue("CharHeightAsian", new Float(36));

		} catch (com.sun.star.uno.Exception ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Places a graphic shape at the given position and size with no rotation offset, anchored to
	 * the reached page. The image is registered in the document bitmap table under a name derived
	 * from URL.
	 */
	public void insertImage(String URL, int pageIndex, double rotateAngle, int positionX, int positionY, int width, int height) {
		while (rotateAngle < 0) {
			rotateAngle += 360;
		}
		while (rotateAngle >= 360) {
			rotateAngle -= 360;
		}
		try {
			XPageCursor pageCursor = (XPageCursor) UnoRuntime.queryInterface(XPageCursor.class, m_docCursor);
			pageCursor.jumpToFirstPage();
			// Stops on the requested page or on the last page: pageIndex 3 in a 2-page document
			// ends on page 2 because the jump fails.
			while (pageCursor.getPage() != pageIndex) {
				if (!pageCursor.jumpToNextPage()) {
					break;
				}
			}
			//create instance
			XShape shape = (XShape) UnoRuntime.queryInterface(XShape.class, m_docFactory.createInstance("com.sun.star.drawing.GraphicObjectShape"));
			//set size
			Size aSize = new Size();
			aSize.Height = height;
			aSize.Width = width;
			shape.setSize(aSize);
			//设置位置
			Point aPoint = new Point();

			aPoint.X = positionX;
			aPoint.Y = positionY;

			shape.setPosition(aPoint);
			//更改属性,设置绘图属性中的URL属性URL（位于服务
			//com.sun.star.drawing.GraphicObjectShape之中)
			XPropertySet shapeProps = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, shape);
			//page
			shapeProps.setPropertyValue("AnchorPageNo", pageCursor.getPage());
			shapeProps.setPropertyValue("AnchorType", TextContentAnchorType.AT_PAGE);
			shapeProps.setPropertyValue("Surround", WrapTextMode.THROUGHT); //THROUGHT foreground

			XNameContainer oBitmaps = null;

			//find unique address
			oBitmaps = (XNameContainer) UnoRuntime.queryInterface(XNameContainer.class,
					m_docFactory.createInstance("com.sun.star.drawing.BitmapTable"));
			//使用URL的MD5编码作为内部名
			MessageDigest md = null;
			String internalName = null;
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(URL.getBytes());
				internalName = new BigInteger(1, md.digest()).toString(16);
			} catch (NoSuchAlgorithmException e) {
				// Without MD5, the last 15 characters of the path serve as the key.
				internalName = URL.substring(URL.length() - 15);
			}

			// Inserting only when the name is absent avoids an error on the second insertion of
			// the same image.
			if (!oBitmaps.hasByName(internalName)) {
				oBitmaps.insertByName(internalName, "file://" + URL);
			}

			//使用绘图服务的GraphicObjectShape的GraphicURL属性插入图片
			shapeProps.setPropertyValue("GraphicURL", oBitmaps.getByName(internalName));
			//获取文档的绘图页
			XDrawPageSupplier xDrawPageSupplier = (XDrawPageSupplier) UnoRuntime.queryInterface(XDrawPageSupplier.class, m_doc);
			XShapes xShapes = (XShapes) UnoRuntime.queryInterface(XShapes.class, xDrawPageSupplier.getDrawPage());
			//addShape
			xShapes.add(shape);
		} catch (com.sun.star.uno.Exception ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

//  获取OpenOffice服务管理者
//  存储一份在成员中，不必每次都要获得
	private XMultiComponentFactory getRemoteServiceManager() throws Exception {
		// Bootstrap.bootstrap connects to an office process, starting one if necessary; the
		// returned context supplies the service manager.
		if (m_remoteContext == null && m_remoteServiceManager == null) {
			m_remoteContext = Bootstrap.bootstrap();
			System.out.println("Connected to a running office ...");
			m_remoteServiceManager = m_remoteContext.getServiceManager();
		}
		return m_remoteServiceManager;
	}

	/**
	 * Prefers XCloseable.close(true) and falls back to dispose when the model lacks it. The cached
	 * fields keep their old references, so init is needed before the object is used again.
	 */
	public void closeDocument() {
		XModel xModel = (XModel) UnoRuntime.queryInterface(XModel.class, m_component);
		if (xModel != null) {
			XCloseable xCloseable = (XCloseable) UnoRuntime.queryInterface(XCloseable.class, xModel);
			if (xCloseable != null) {
				try {
					xCloseable.close(true);
				} catch (CloseVetoException ex) {
					Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				m_component.dispose();
			}
		}
	}

	public boolean storeAsURL(String url) {
		if (url == null) {
			url = m_outputPath.substring("file://".length());
		}
		try {
			//保存成doc或odt
			XStorable xStorable = (XStorable) UnoRuntime.queryInterface(XStorable.class, m_component);
			PropertyValue[] storeProps = new PropertyValue[1];
			storeProps[0] = new PropertyValue();
			storeProps[0].Name = "FilterName";
			String filterName = null;
			// Chooses the export filter from the last three characters: "doc" selects "MS Word
			// 97", "odt" selects "writer8", and any other ending leaves the filter value null.
			if (url.substring(url.length() - 3).equalsIgnoreCase("doc")) {
				filterName = new String("MS Word 97");
			} else if (url.substring(url.length() - 3).equalsIgnoreCase("odt")) {
				filterName = new String("writer8");
			}
			storeProps[0].Value = filterName;
			System.out.println("file://" + url);
			// XStorable.storeAsURL also makes the document's location the new URL.
			xStorable.storeAsURL("file://" + url, storeProps);
			return true;
		} catch (IOException ex) {
			Logger.getLogger(OpenOfficeODTWriter.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Returns the shift between the centre of a width-by-height box and the same box rotated by
	 * rotateAngle degrees. An angle outside 0 to under 360 returns (0, 0); at 0 degrees both terms
	 * cancel to (0, 0).
	 */
	public static Point rotateOffset(int width, int height, double rotateAngle) {
		Point offset = new Point();

		if (rotateAngle >= 0 && rotateAngle < 90) {

			// width / 2 and height / 2 are integer divisions, so a width of 201 counts as 100. The
			// double result is truncated toward zero.
			offset.X = (int) ((width / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (height / 2) * Math.sin(rotateAngle * Math.PI / 180) - width / 2);

			offset.Y = (int) ((height / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (width / 2) * Math.sin(rotateAngle * Math.PI / 180) - height / 2);

		} else if (rotateAngle >= 90 && rotateAngle < 180) {

			offset.X = (int) ((width / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (height / 2) * Math.sin(rotateAngle * Math.PI / 180) - width / 2);

			// The second and third quadrants flip the sign of the cosine term in Y and add half
			// the height instead of subtracting it; the X formula is the same in all four
			// branches.
			offset.Y = (int) (-(height / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (width / 2) * Math.sin(rotateAngle * Math.PI / 180) + height / 2);

		} else if (rotateAngle >= 180 && rotateAngle < 270) {

			offset.X = (int) ((width / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (height / 2) * Math.sin(rotateAngle * Math.PI / 180) - width / 2);

			offset.Y = (int) (-(height / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (width / 2) * Math.sin(rotateAngle * Math.PI / 180) + height / 2);

		} else if (rotateAngle >= 270 && rotateAngle < 360) {

			offset.X = (int) ((width / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (height / 2) * Math.sin(rotateAngle * Math.PI / 180) - width / 2);

			offset.Y = (int) ((height / 2) * Math.cos(rotateAngle * (Math.PI) / 180)
					+ (width / 2) * Math.sin(rotateAngle * Math.PI / 180) - height / 2);

		}
		return offset;
	}
}
