/*
 * Reads and writes the values of dialog controls reached through UNO components. Each accessor
 * narrows the component step by step: queryInterface to XControl, then its model, then the model's
 * XPropertySet, and the inherited PropertyBaseHelper methods do the property access. The
 * store-value pair first asks getStorePropertyForComponent which property holds a control's data,
 * then reads or writes it, converting types or going through XListBox for list boxes. A null
 * component yields null or false before any UNO call.
 */
package org.test.java;

import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlContainer;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XListBox;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;

public class ComponentHelper extends PropertyBaseHelper
{
	/**
	 * Returns null when the component does not implement XControlContainer, because queryInterface
	 * yields null in that case.
	 */
	public XControlContainer getControlContainer(XComponent xComponent) 
	{
      if (xComponent == null) 
         return null;
	  return UnoRuntime.queryInterface(XControlContainer.class ,xComponent);
	}
	
	public XControl getControlFromContainer(XComponent xComponent, String name) 
	{
		// A null or empty name returns null without touching the container.
		if (xComponent != null && name != null && !name.equals(""))
		{
			XControlContainer xContainer = getControlContainer(xComponent);
        	if (xContainer == null)
           		return null;
           	return xContainer.getControl(name);
		}
        return null;
    }
    
    public XControl[] getControlsFromContainer(XComponent xComponent) 
	{
      if (xComponent == null) 
         return null;
      XControlContainer xContainer = getControlContainer(xComponent);
      if (xContainer == null) 
         return null;
      return xContainer.getControls();
    }
	
	/**
	 * A component that is not a control gives an empty string here, because getStringValue turns a
	 * missing property set into "".
	 */
	public String getControlName(XComponent xComponent) 
	{
        return getStringValue(getModel(xComponent),"Name");
    }
 
    public XControl getControl(XComponent xComponent) 
	{
      if (xComponent == null) 
         return null;
	  return UnoRuntime.queryInterface(XControl.class ,xComponent);
	}
	
	/**
	 * The component must itself be an XControl, and the properties read by this class live on its
	 * model, not on the control.
	 */
	public XControlModel getModel(XComponent xComponent) 
	{
        XControl xControl = getControl(xComponent);
        if (xControl == null)
        	return null;
        return xControl.getModel();
	}
	
    private XPropertySet getPropertySet(XComponent xComponent) 
	{
    	XControlModel xModel = getModel(xComponent);
    	// xModel is passed as a model, so this call picks the inherited Object overload rather
    	// than recursing into this method.
    	return getPropertySet(xModel);	 
    }
	
    public Object getValue(XComponent xComponent, String name)
	{
		XPropertySet xPropertSet = getPropertySet(xComponent);
		return getPropertyValue(xPropertSet, name);
	}
	 
    public boolean setValue(XComponent xComponent, String name, Object value)
	{
		XPropertySet xPropertSet = getPropertySet(xComponent);
		return setPropertyValue(xPropertSet, name, value );
	}
         
    public String getStoreValue(XComponent xComponent) 
	{
    	if (xComponent == null)
            return null;
        XPropertySet xPropertSet = getPropertySet(xComponent);
		String name = getStorePropertyForComponent(xComponent);
		// A component with none of the known services, such as a button, has no value to read.
		if ( name == null )
			return null;
		// getStorePropertyForComponent returns the list box service name itself as a marker,
		// because a list box's selection is read through XListBox and not through a property.
		if ( name.equals("com.sun.star.awt.UnoControlListBox") )
		{
	    	XListBox listbox = UnoRuntime.queryInterface(XListBox.class ,xComponent);
	    	return listbox.getSelectedItem();
		}	
 		// getStringValue formats the value, so a short State of 1 comes back as "1" and a double
 		// Value of 5 as "5.0".
 		return getStringValue(xPropertSet, name);
    }
    
    /*
    * some of the controls store their data in different Properties, 
    * so we will have to set different Properties for different controls
    */
     
    public boolean setStoreValue(XComponent xComponent, String value) 
	{
    	if (xComponent == null || value == null)
            return false;
        XPropertySet xPropertSet = getPropertySet(xComponent);
 		String name = getStorePropertyForComponent(xComponent);
 		if ( name == null )
 			return false;
 		// Check boxes and radio buttons hold State as a short, so "1" becomes Short 1 and a
 		// non-numeric string throws NumberFormatException; an empty string skips this branch and
 		// is set as a plain string below.
 		if ( name.equals("State") && !value.equals(""))
			return setPropertyValue(xPropertSet, name, Short.valueOf(value));
		// Numeric fields hold Value as a double, so "2.5" is stored as Double 2.5.
		if ( name.equals("Value") && !value.equals(""))
			return setPropertyValue(xPropertSet, name, Double.valueOf(value));
		if ( name.equals("com.sun.star.awt.UnoControlListBox") )
		{
	    	XListBox listbox = UnoRuntime.queryInterface(XListBox.class ,xComponent);
	    	// Selects the entry whose text equals value, and returns true in every case because
	    	// selectItem reports nothing back.
	    	listbox.selectItem(value, true);
            return true;
		}	
 		return setPropertyValue(xPropertSet, name, value );
    }
    
     
    public String[] getSupportedServices(XComponent xComponent) 
    {
    	if (xComponent == null)
            return null;
		// Returns null when the component has no XServiceInfo.
		XServiceInfo xSupportedServices = UnoRuntime.queryInterface(XServiceInfo.class ,xComponent);
		if ( xSupportedServices != null )
		{
			return xSupportedServices.getSupportedServiceNames();
		}
		return null;
    }
    
    /**
     * Scans the service names in order. A numeric field, check box, radio button or list box match
     * returns at once, but an edit match only records Text and keeps scanning, so a later match of
     * the other kinds wins. Example: services [UnoControlEdit, UnoControlNumericField] give
     * "Value". No match gives null.
     */
    public String getStorePropertyForComponent(XComponent xComponent)
	{
		if ( xComponent != null )
		{
			String ret = null;
			String tmp[] = getSupportedServices(xComponent);
			for (int i = 0; i < tmp.length; i++)
		    {
		    	if ( tmp[i].equals("com.sun.star.awt.UnoControlNumericField") )
		    		return "Value";
 				 if ( tmp[i].equals("com.sun.star.awt.UnoControlEdit") )
		    		ret = "Text";
		    	else if ( tmp[i].equals("com.sun.star.awt.UnoControlCheckBox") )
		            return "State";
		        else if ( tmp[i].equals("com.sun.star.awt.UnoControlRadioButton") )
		            return "State";
		        else if ( tmp[i].equals("com.sun.star.awt.UnoControlListBox") )
		        	return tmp[i];
		    }
			return ret;
		}
		return null;
	}
	
	/**
	 * Reads ClassId and converts it to an int; a value that cannot be converted is printed and
	 * gives -1.
	 */
	public int getClassID(XControlModel xControlModel)
	{
        try
        {
            return AnyConverter.toInt(getPropertyValue(xControlModel,"ClassId"));
        }
        catch ( com.sun.star.lang.IllegalArgumentException e )
        {
        	e.printStackTrace();
        }
        return -1;
	}
}
