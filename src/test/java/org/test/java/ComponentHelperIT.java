/*
 * Tests the control helpers against a live dialog that is built once in the office and shared by
 * all tests, so each test writes the values it later reads instead of relying on what another test
 * left behind. The dialog model gets one control model per entry of KINDS, each named after its
 * kind, and a peer is created so the models become real controls. Tests then look controls up by
 * name through the helper and check per-kind reading, per-kind writing and plain property access.
 * The dialog is disposed once, after the last test.
 */
package org.test.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XToolkit;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameContainer;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;

/** The control helpers on a dialog that the office builds, with one control of each kind. */
public class ComponentHelperIT
{
    /**
     * The order matters: controls are inserted in this order, findsControlsByName expects the
     * container to return them in the same order, and readsDataByKind pairs each entry with the
     * expected property at the same index.
     */
    private static final String[] KINDS = { "Edit", "NumericField", "CheckBox", "RadioButton", "ListBox", "Button" };

    private static XComponent dialog;

    private final ComponentHelper helper = new ComponentHelper();

    @BeforeClass
    public static void buildDialog() throws Exception
    {
        Object dialogModel = Office.create("com.sun.star.awt.UnoControlDialogModel");
        XMultiServiceFactory factory = UnoRuntime.queryInterface(XMultiServiceFactory.class, dialogModel);
        XNameContainer models = UnoRuntime.queryInterface(XNameContainer.class, dialogModel);
        for (String kind : KINDS)
        {
            // Kind "Edit" becomes the service com.sun.star.awt.UnoControlEditModel, and likewise
            // for every other kind.
            Object model = factory.createInstance("com.sun.star.awt.UnoControl" + kind + "Model");
            UnoRuntime.queryInterface(XPropertySet.class, model).setPropertyValue("Name", kind);
            models.insertByName(kind, model);
        }
        XPropertySet listBox = UnoRuntime.queryInterface(XPropertySet.class, models.getByName("ListBox"));
        // Three items give the list box something to select: index 2 is "blue", and "green" is the
        // text written in writesDataByKind.
        listBox.setPropertyValue("StringItemList", new String[] { "red", "green", "blue" });
        Object control = Office.create("com.sun.star.awt.UnoControlDialog");
        XControl xControl = UnoRuntime.queryInterface(XControl.class, control);
        xControl.setModel(UnoRuntime.queryInterface(XControlModel.class, dialogModel));
        // Creating a peer through the office toolkit gives the dialog and its controls real
        // windows, as they would have when shown.
        xControl.createPeer(UnoRuntime.queryInterface(XToolkit.class, Office.create("com.sun.star.awt.Toolkit")), null);
        dialog = UnoRuntime.queryInterface(XComponent.class, control);
    }

    @AfterClass
    public static void disposeDialog()
    {
        dialog.dispose();
    }

    private XComponent control(String name)
    {
        return helper.getControlFromContainer(dialog, name);
    }

    @Test
    public void findsControlsByName()
    {
        assertEquals("CheckBox", helper.getControlName(control("CheckBox")));
        XControl[] all = helper.getControlsFromContainer(dialog);
        assertEquals(KINDS.length, all.length);
        for (int i = 0; i < all.length; i++)
            assertEquals(KINDS[i], helper.getControlName(all[i]));
        // Null, empty and unknown names all yield null rather than an exception.
        assertNull(control(null));
        assertNull(control(""));
        assertNull(control("Missing"));
    }

    @Test
    public void readsDataByKind() throws Exception
    {
        // Expected store property per kind, by KINDS index; the button has none, hence null.
        String[] properties = { "Text", "Value", "State", "State", "com.sun.star.awt.UnoControlListBox", null };
        for (int i = 0; i < KINDS.length; i++)
            assertEquals(KINDS[i], properties[i], helper.getStorePropertyForComponent(control(KINDS[i])));
        helper.setValue(control("Edit"), "Text", "text");
        helper.setValue(control("NumericField"), "Value", 42.0);
        helper.setValue(control("CheckBox"), "State", (short) 1);
        // Selecting index 2 picks "blue", which getStoreValue reports as the item text rather than
        // the index.
        helper.setValue(control("ListBox"), "SelectedItems", new short[] { 2 });
        assertEquals("text", helper.getStoreValue(control("Edit")));
        // The double 42.0 comes back in its string form "42.0".
        assertEquals("42.0", helper.getStoreValue(control("NumericField")));
        assertEquals("1", helper.getStoreValue(control("CheckBox")));
        assertEquals("blue", helper.getStoreValue(control("ListBox")));
        assertNull(helper.getStoreValue(control("Button")));
    }

    @Test
    public void writesDataByKind()
    {
        // Each row holds the kind, the text written and the text then read back; NumericField
        // written as "42" reads "42.0" because its value is held as a number.
        String[][] writes = { { "Edit", "hello", "hello" }, { "NumericField", "42", "42.0" },
                { "RadioButton", "1", "1" }, { "ListBox", "green", "green" } };
        for (String[] write : writes)
        {
            assertTrue(write[0], helper.setStoreValue(control(write[0]), write[1]));
            assertEquals(write[0], write[2], helper.getStoreValue(control(write[0])));
        }
        // Writes return false for a null control, a null value, a kind with no store property and
        // an empty number.
        assertFalse(helper.setStoreValue(null, "hello"));
        assertFalse(helper.setStoreValue(control("Edit"), null));
        assertFalse(helper.setStoreValue(control("Button"), "hello"));
        assertFalse(helper.setStoreValue(control("NumericField"), ""));
        // The rejected empty write left the 42.0 written earlier in the loop unchanged.
        assertEquals("42.0", helper.getStoreValue(control("NumericField")));
    }

    @Test
    public void readsAndWritesProperties()
    {
        assertTrue(helper.setValue(control("Button"), "Label", "Press"));
        assertEquals("Press", helper.getValue(control("Button"), "Label"));
        XControlModel model = helper.getModel(control("Button"));
        // An unknown property reads as the empty string and cannot be written, and neither call
        // throws.
        assertEquals("", helper.getStringValue(model, "NoSuchProperty"));
        assertFalse(helper.setPropertyValue(model, "NoSuchProperty", "x"));
    }

    @Test
    public void readsClassId() throws Exception
    {
        Object pushButton = Office.create("com.sun.star.form.component.CommandButton");
        // A form command button model reports class ID 2, while the dialog's own button model
        // reports -1.
        assertEquals(2, helper.getClassID(UnoRuntime.queryInterface(XControlModel.class, pushButton)));
        assertEquals(-1, helper.getClassID(helper.getModel(control("Button"))));
    }
}
