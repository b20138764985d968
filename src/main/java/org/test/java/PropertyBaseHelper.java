/*
 * Gives null-tolerant access to UNO properties on any object. Each method first narrows the object
 * to XPropertySet, and property errors are printed and turned into null or false instead of
 * propagating. All methods are synchronized on the helper instance, so calls made through one
 * helper run one at a time.
 */
package org.test.java;

import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;

public class PropertyBaseHelper
{
    public synchronized XPropertySet getPropertySet(Object obj) 
	{
      if (obj == null) 
         return null;
	  return UnoRuntime.queryInterface( XPropertySet.class ,obj);
	}
	
	/**
	 * Returns null both when the object has no property set and when the property is unknown, so
	 * callers cannot tell a missing property from a null value.
	 */
	public synchronized Object getPropertyValue(Object obj, String name)
	{
		XPropertySet xPropertSet = getPropertySet(obj);
		if ( xPropertSet == null )
			return null;
		try
		{
			return xPropertSet.getPropertyValue(name);
		}
		catch (java.lang.NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (com.sun.star.beans.UnknownPropertyException e)
		{
			e.printStackTrace();
		}
		catch ( com.sun.star.lang.WrappedTargetException e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Formats shorts and doubles with String.valueOf, e.g. short 3 becomes "3" and double 0.5
	 * becomes "0.5". Any other value must be a string or AnyConverter throws, giving null. A
	 * missing value gives an empty string.
	 */
	public synchronized String getStringValue(Object obj, String name)
	{
		try
		{
			Object val = getPropertyValue(obj,name);
			if ( val == null )
				return "";
			String ret = null;
			if ( AnyConverter.isShort(val) )
			{
				short n = AnyConverter.toShort(val);
				ret = String.valueOf(n);
			}
			else if ( AnyConverter.isDouble(val) )
			{
				double n = AnyConverter.toDouble(val);
				ret = String.valueOf(n);
			}
			else
				ret = AnyConverter.toString(val);
			return ret;
		}
		catch (java.lang.NullPointerException e)
		{
			e.printStackTrace();
		}
		catch ( com.sun.star.lang.IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns true only when setPropertyValue completed; unknown names, vetoes, wrong types and
	 * wrapped failures all give false.
	 */
	public synchronized boolean setPropertyValue(Object obj, String name, Object value)
	{
		XPropertySet xPropertSet = getPropertySet(obj);
		if ( xPropertSet == null )
			return false;
		try
		{
			xPropertSet.setPropertyValue(name, value);
			return true;
		}
		catch (com.sun.star.beans.UnknownPropertyException e)
		{
			e.printStackTrace();
		}
		catch (com.sun.star.beans.PropertyVetoException e)
		{
			e.printStackTrace();
		}
		catch (com.sun.star.lang.IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch ( WrappedTargetException e )
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
}
