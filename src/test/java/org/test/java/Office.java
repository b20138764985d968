/*
 * Starts one office per test JVM on first use and hands out its component context and services.
 * The first context call copies the packaged macro jar and parcel descriptor into a new profile,
 * launches soffice listening on a free loopback port, and polls until the bridge answers; later
 * calls return the cached context. A shutdown hook terminates the office through its desktop and
 * then kills the process tree.
 */
package org.test.java;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.XDesktop;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * The real office for the tests: started once under a fresh profile in target/ that holds the
 * packaged macro, reached over a loopback socket, and ended when the test JVM ends.
 */
final class Office
{
    private static XComponentContext xContext;

    /**
     * Synchronized so that callers arriving together on first use start only one office.
     */
    static synchronized XComponentContext context() throws Exception
    {
        if (xContext != null)
            return xContext;
        Path profile = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "profile").toAbsolutePath();
        Path scripts = Files.createDirectories(profile.resolve("user/Scripts/java/ScriptDispatch"));
        Files.copy(Paths.get("target/ScriptDispatch.jar"), scripts.resolve("ScriptDispatch.jar"));
        Files.copy(Paths.get("src/main/parcel/parcel-descriptor.xml"), scripts.resolve("parcel-descriptor.xml"));
        // Binding port 0 lets the system pick a free port; the socket is closed again so soffice
        // can listen on it.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("soffice", "--norestore",
                "-env:UserInstallation=" + profile.toUri(),
                "--accept=socket,host=127.0.0.1,port=" + port + ";urp;").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(process)));
        XUnoUrlResolver resolver = UnoUrlResolver.create(Bootstrap.createInitialComponentContext(null));
        // The office needs time before it accepts connections: each refused attempt waits 500 ms,
        // and the refusal at tries 120 is rethrown, so there are 121 attempts and about a minute
        // in all.
        for (int tries = 0; xContext == null; tries++)
        {
            try
            {
                xContext = UnoRuntime.queryInterface(XComponentContext.class, resolver.resolve(
                        "uno:socket,host=127.0.0.1,port=" + port + ";urp;StarOffice.ComponentContext"));
            }
            catch (NoConnectException e)
            {
                if (tries == 120)
                    throw e;
                Thread.sleep(500);
            }
        }
        return xContext;
    }

    static Object create(String service) throws Exception
    {
        // context() runs before the arguments are evaluated, so xContext is already set when it is
        // passed.
        return context().getServiceManager().createInstanceWithContext(service, xContext);
    }

    private static void stop(Process process)
    {
        try
        {
            UnoRuntime.queryInterface(XDesktop.class, xContext.getServiceManager().createInstanceWithContext(
                    "com.sun.star.frame.Desktop", xContext)).terminate();
            process.waitFor(30, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            // never connected, or the bridge went down with the office
        }
        // Whether or not terminate worked, the process and any children it started are killed, so
        // no office outlives the tests.
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly();
    }
}
