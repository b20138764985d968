/*
 * Runs the packaged Java macro inside the real office the way a form push button would. Each test
 * builds a Writer document holding a command button whose Tag is a dialog URL, then invokes the
 * macro with an action event from that button's live control. The macro's modal windows block its
 * call, so it runs on its own thread. Meanwhile the test thread finds the info box among the
 * office's top windows, checks its texts and presses Return, then ends the dialog if one should
 * appear. Each test closes its document afterwards.
 */
package org.test.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Paths;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

import com.sun.star.awt.ActionEvent;
import com.sun.star.awt.Key;
import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XExtendedToolkit;
import com.sun.star.awt.XMessageBox;
import com.sun.star.awt.XToolkitRobot;
import com.sun.star.awt.XWindow2;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameContainer;
import com.sun.star.drawing.XControlShape;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPageSupplier;
import com.sun.star.form.XFormsSupplier;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.script.provider.XScript;
import com.sun.star.script.provider.XScriptProviderSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.view.XControlAccess;

/** The macro as the office runs it from the user profile, fired by a form push button in a Writer document. */
public class ScriptDispatchIT
{
    /**
     * Addresses the execute method of org.test.java.ScriptDispatch in the ScriptDispatch parcel
     * that Office copies into the user profile.
     */
    private static final String SCRIPT =
            "vnd.sun.star.script:ScriptDispatch.org.test.java.ScriptDispatch.execute?language=Java&location=user";

    private XComponent document;

    @After
    public void closeDocument() throws Exception
    {
        // Passing true hands ownership of the document to whoever vetoes the close, instead of
        // leaving it with the test.
        UnoRuntime.queryInterface(XCloseable.class, document).close(true);
    }

    /** Puts a push button with this Tag into a new Writer document and fires the macro on it in a second thread. */
    private Thread pressButton(String tag) throws Exception
    {
        XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, Office.create("com.sun.star.frame.Desktop"));
        document = loader.loadComponentFromURL("private:factory/swriter", "_blank", 0, new PropertyValue[0]);
        XMultiServiceFactory factory = UnoRuntime.queryInterface(XMultiServiceFactory.class, document);
        XControlModel button = UnoRuntime.queryInterface(XControlModel.class,
                factory.createInstance("com.sun.star.form.component.CommandButton"));
        XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, button);
        // The Name and Tag set here are what the info box is expected to show.
        properties.setPropertyValue("Name", "PushButton");
        properties.setPropertyValue("Tag", tag);
        Object form = factory.createInstance("com.sun.star.form.component.Form");
        UnoRuntime.queryInterface(XNameContainer.class, form).insertByName("PushButton", button);
        XDrawPage page = UnoRuntime.queryInterface(XDrawPageSupplier.class, document).getDrawPage();
        // The button model sits in a form on the draw page, and a control shape on the same page
        // places it in the view.
        UnoRuntime.queryInterface(XFormsSupplier.class, page).getForms().insertByName("Form", form);
        XControlShape shape = UnoRuntime.queryInterface(XControlShape.class, factory.createInstance("com.sun.star.drawing.ControlShape"));
        shape.setSize(new Size(3000, 1000));
        shape.setPosition(new Point(1000, 1000));
        shape.setControl(button);
        page.add(shape);
        XModel model = UnoRuntime.queryInterface(XModel.class, document);
        // The control is taken from the document's controller after the shape is added, so it is
        // the view's control for this model and serves as the event source the macro receives.
        XControl control = UnoRuntime.queryInterface(XControlAccess.class, model.getCurrentController()).getControl(button);
        model.getCurrentController().getFrame().activate();
        XScript script = UnoRuntime.queryInterface(XScriptProviderSupplier.class, document).getScriptProvider().getScript(SCRIPT);
        // The call runs on a separate thread because the macro waits on its modal windows, and the
        // test thread must close them before invoke can return.
        Thread invoke = new Thread(() -> {
            try
            {
                // The two one-element arrays are the out-parameter index and value holders that
                // invoke fills.
                script.invoke(new Object[] { new ActionEvent(control, "") }, new short[1][], new Object[1][]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        invoke.start();
        return invoke;
    }

    /** The first shown top window of the office that offers this interface and passes the check, waited for up to a minute. */
    private static <T> T waitForWindow(Class<T> type, Predicate<T> check) throws Exception
    {
        XExtendedToolkit toolkit = UnoRuntime.queryInterface(XExtendedToolkit.class, Office.create("com.sun.star.awt.Toolkit"));
        // 600 rounds 100 ms apart give the one-minute limit; null means nothing matched in that
        // time.
        for (int tries = 0; tries < 600; tries++)
        {
            for (int i = 0; i < toolkit.getTopWindowCount(); i++)
            {
                XWindow2 window = UnoRuntime.queryInterface(XWindow2.class, toolkit.getTopWindow(i));
                T found = UnoRuntime.queryInterface(type, window);
                try
                {
                    // a window closing meanwhile leaves a gap in the list or is disposed
                    if (window != null && window.isVisible() && found != null && check.test(found))
                        return found;
                }
                catch (DisposedException e)
                {
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Reads the info box, checks its texts and closes it with Return. */
    private static void closeInfoBox(String tag) throws Exception
    {
        XMessageBox box = waitForWindow(XMessageBox.class, shown -> true);
        assertNotNull("no info box", box);
        assertEquals("Java script example", box.getCaptionText());
        // The message lists the button's name, its Tag as set in pressButton, and class ID 2, the
        // value getClassID gives a form command button.
        assertEquals("name: PushButton\ntag: " + tag + "\nclassID: 2", box.getMessageText());
        XToolkitRobot robot = UnoRuntime.queryInterface(XToolkitRobot.class, Office.create("com.sun.star.awt.Toolkit"));
        KeyEvent key = new KeyEvent();
        key.Source = box;
        key.KeyCode = Key.RETURN;
        // Pressing Return on the box ends its modal run and lets the macro continue.
        robot.keyPress(key);
        robot.keyRelease(key);
    }

    @Test
    public void showsControlThenOpensDialogFromTag() throws Exception
    {
        // The Tag is the absolute file URI of the test dialog, which the macro is expected to open
        // after the info box.
        String tag = Paths.get("src/test/resources/TestDialog.xdl").toAbsolutePath().toUri().toString();
        Thread invoke = pressButton(tag);
        closeInfoBox(tag);
        // The dialog is recognised by its title, so a dialog file with a different title is never
        // found.
        XDialog dialog = waitForWindow(XDialog.class, shown -> shown.getTitle().equals("Dialog from the Tag"));
        assertNotNull("no dialog from the Tag", dialog);
        // Ending the dialog lets the macro thread continue.
        dialog.endExecute();
        // Waiting up to 30 s and then checking that the thread has ended shows the macro returned
        // once its windows were closed.
        invoke.join(30000);
        assertFalse(invoke.isAlive());
    }

    @Test
    public void tagWithoutDialogShowsOnlyInfoBox() throws Exception
    {
        // A URL to a file that does not exist: the macro is expected to show the info box and
        // return without opening a dialog.
        String tag = "file:///no/such/dialog.xdl";
        Thread invoke = pressButton(tag);
        closeInfoBox(tag);
        invoke.join(30000);
        assertFalse(invoke.isAlive());
    }
}
