/*
 * Handles a control's action event from a script by reporting the control's name, tag and class id
 * in a message box, then opening the dialog whose URL is the control's Tag. execute must run
 * first, because it stores the component context, service manager and document model in the fields
 * that getDialog reads. Control properties come from the inherited ComponentHelper and
 * PropertyBaseHelper methods. The Class objects for interface queries are cached in static fields
 * on first use.
 */
package org.test.java;

import com.sun.star.awt.ActionEvent;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XDialogProvider;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.script.provider.XScriptContext;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

public class ScriptDispatch extends ComponentHelper
{
    private XComponentContext xComponentContext = null;

    private XMultiComponentFactory xMCF = null;

    private XModel xDocModel = null;

    static Class xToolkitClass;
    static Class xComponentClass;

    public void execute(XScriptContext xScriptContext,ActionEvent evt)
    {
        // These fields are overwritten on every event, so getDialog always uses the context of the
        // latest call.
        xComponentContext = xScriptContext.getComponentContext();
        xMCF = xComponentContext.getServiceManager();
        xDocModel = xScriptContext.getDocument();

        XFrame xFrame = xDocModel.getCurrentController().getFrame();
        XWindow xParent = null;
        // Without a frame there is no parent window, and the message box below is then skipped.
        if ( xFrame != null )
        	xParent = xFrame.getContainerWindow();
        XToolkit xToolkit = null;
        try
        {
            if (xToolkitClass == null)
      		{
      	 		try
         		{
            		xToolkitClass = Class.forName("com.sun.star.awt.XToolkit");
         		} 	 
         		catch (java.lang.ClassNotFoundException e)
         		{
         			throw new java.lang.NoClassDefFoundError(e.getMessage());
         		}
      		}
			// If creating the Toolkit fails, the exception is printed and xToolkit stays null,
			// which skips the message box but still lets the dialog open.
			xToolkit = (XToolkit) UnoRuntime.queryInterface( xToolkitClass , xMCF.createInstanceWithContext("com.sun.star.awt.Toolkit", xComponentContext));	
        }
        catch (com.sun.star.uno.Exception e)
        {
            e.printStackTrace();
        }
        
        if (xComponentClass == null)
      	{
      	 	try
         	{
            	xComponentClass = Class.forName("com.sun.star.lang.XComponent");
         	} 	 
         	catch (java.lang.ClassNotFoundException e)
         	{
         		throw new java.lang.NoClassDefFoundError(e.getMessage());
         	}
      	}
	     
		// evt.Source is the control that fired the event; getModel goes from it to the model whose
		// properties are read next.
		XComponent xComponent = (XComponent) UnoRuntime.queryInterface( xComponentClass ,evt.Source);
        XControlModel xModel = getModel(xComponent);

        String name = getStringValue(xModel,"Name");
        String tag = getStringValue(xModel,"Tag");
        // classID is -1 when ClassId cannot be read as an int.
        int classID = getClassID(xModel);
		
		if ( xParent != null && xToolkit != null )
			new MessageBox().showMessageBox( xParent, xToolkit, "Java script example", 
												"name: " + name + "\n"
												+ "tag: " + tag + "\n"
												+ "classID: " + classID );
			
		// The Tag is used as the dialog URL; if createDialog throws, the error is printed and null
		// comes back, so no dialog opens.
		XDialog xDialog = getDialog(tag);
		if ( xDialog != null )
		{
			// The dialog runs modally and is disposed once it closes.
			xDialog.execute();
			((XComponent) UnoRuntime.queryInterface( xComponentClass, xDialog )).dispose();
		}
	}
	
	static Class xDialogProviderClass;
	
	/**
	 * Creates a DialogProvider with the document model stored by execute as its argument and asks
	 * it for the dialog at sUrl; failing to create the provider or the dialog is printed and gives
	 * null.
	 */
	public XDialog getDialog( String sUrl )
	{
		Object obj = null;
        try
        {
            obj = xMCF.createInstanceWithArgumentsAndContext(
            		   "com.sun.star.awt.DialogProvider",
                       new Object[] { xDocModel }, xComponentContext);
        }
        catch (com.sun.star.uno.Exception e)
        {
            e.printStackTrace();
			return null;
        }
		if (xDialogProviderClass == null)
      	{
      	 	try
         	{
            	xDialogProviderClass = Class.forName("com.sun.star.awt.XDialogProvider");
         	} 	 
         	catch (java.lang.ClassNotFoundException e)
         	{
         		throw new java.lang.NoClassDefFoundError(e.getMessage());
         	}
      	}
	     
		XDialogProvider xDialogProvider = (XDialogProvider) UnoRuntime.queryInterface( xDialogProviderClass ,obj);
		try
		{
			return xDialogProvider.createDialog( sUrl );
		}
		catch ( Exception  e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
}
