/*
 * Shows a modal info box over a parent window and blocks until the user closes it. showMessageBox
 * builds a window descriptor for the toolkit's infobox service and creates the peer. It then
 * queries the peer for XMessageBox to set caption and text, runs the box and disposes the peer.
 * The Class objects for the interface queries are looked up by name once and cached in static
 * fields shared by all instances.
 */
package org.test.java;

import com.sun.star.awt.Rectangle;
import com.sun.star.awt.WindowAttribute;
import com.sun.star.awt.WindowClass;
import com.sun.star.awt.WindowDescriptor;
import com.sun.star.awt.XMessageBox;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.uno.UnoRuntime;

// class to show a simple infobox containing caption and message texts

public class MessageBox 
{

    public void showMessageBox(XWindow  xParent, 
       	           XToolkit xToolkit,
       	           String   sTitle, 
       	           String   sMessage)
   {
   try
      {
      WindowDescriptor aDescriptor = new WindowDescriptor();
      // MODALTOP with the infobox service name asks the toolkit for a modal message window, placed
      // at the origin with fixed bounds of 300 by 200.
      aDescriptor.Type = WindowClass.MODALTOP;
      aDescriptor.WindowServiceName = "infobox";
      aDescriptor.ParentIndex = -1;
      // The lookup runs only on first use; a missing class is rethrown as NoClassDefFoundError.
      if (xWindowPeerClass == null)
      {
      	 try
         {
            xWindowPeerClass = Class.forName("com.sun.star.awt.XWindowPeer");
         } 	 
         catch (java.lang.ClassNotFoundException e)
         {
         	throw new java.lang.NoClassDefFoundError(e.getMessage());
         }
      }
      
      // If xParent has no window peer, Parent is null.
      aDescriptor.Parent = (XWindowPeer)UnoRuntime.queryInterface(
          xWindowPeerClass, xParent);
      aDescriptor.Bounds = new Rectangle(0,0,300,200);
      aDescriptor.WindowAttributes = WindowAttribute.BORDER | 
          WindowAttribute.MOVEABLE | WindowAttribute.CLOSEABLE;

      XWindowPeer xPeer = xToolkit.createWindow(aDescriptor);
      if (xPeer != null)
      {
      	if (xMessageBoxClass == null)
      	{
      	 	try
         	{
            	xMessageBoxClass = Class.forName("com.sun.star.awt.XMessageBox");
         	} 	 
         	catch (java.lang.ClassNotFoundException e)
         	{
         		throw new java.lang.NoClassDefFoundError(e.getMessage());
         	}
      	}
	     
	     XMessageBox xMsgBox = (XMessageBox) UnoRuntime.queryInterface(
    	       xMessageBoxClass, xPeer);
	     if (xMsgBox != null)
    	 {
           xMsgBox.setCaptionText(sTitle);
           xMsgBox.setMessageText(sMessage);

           // execute blocks until the box is closed, so the peer is disposed only afterwards, and
           // it is disposed even when the XMessageBox query fails.
           xMsgBox.execute();
         }
         xPeer.dispose();
      }
   }
   catch (com.sun.star.lang.IllegalArgumentException e)
   {
      e.printStackTrace();
   }
}
	static Class xWindowPeerClass;
	static Class xMessageBoxClass;
}
