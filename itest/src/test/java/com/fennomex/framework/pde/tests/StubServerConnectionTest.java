package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in's MessagingManager joined to the stand-in server (stubs/server), started here on a free
 * local port with an expression in its data folder; the expression is read through the plug-in's own
 * ExpressionWrapperProvider (command 43, TYPE 9). The plug-in's classes are loaded through its bundle.
 */
public class StubServerConnectionTest {
    private Process server;

    private Path data;

    private Bundle plugin;

    private Object messagingManager;

    private int port;

    @BeforeEach
    public void startServer() throws Exception {
        plugin = Platform.getBundle("com.fennomex.framework.pde");
        data = Files.createTempDirectory("stub-server");
        // an expression as the platform keeps it: a serialized Wrapper
        Object expression = plugin.loadClass("com.fennomex.bankfusion.core.MetaDataWrapper").getConstructor().newInstance();
        expression.getClass().getMethod("setProperty", String.class, Object.class).invoke(expression, "300", "EXPR1");
        expression.getClass().getMethod("setProperty", String.class, Object.class).invoke(expression, "004", "Large amount");
        Files.createDirectories(data.resolve("9"));
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(data.resolve("9/EXPR1.ser")))) {
            out.writeObject(expression);
        }

        String jar = System.getProperty("fennomex.stub.server.jar",
                Paths.get("..", "stubs", "server", "target", "stub-server.jar").toAbsolutePath().normalize().toString());
        assertTrue(new File(jar).isFile(), "stand-in server built: " + jar);
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "-jar", jar, "--port", "0", "--data", data.toString(), "--user", "tester:secret")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        assertNotNull(line, "stand-in server started");
        assertTrue(line.startsWith("listening on port "), line);
        port = Integer.parseInt(line.substring("listening on port ".length()).trim());

        System.setProperty("fennomex.server.list", "localhost:" + port);
        System.setProperty("fennomex.server.user", "tester");
        System.setProperty("fennomex.server.password", "secret");
        messagingManager = plugin.loadClass("com.fennomex.bankfusion.messaging.core.MessagingManager").getMethod("getInstance")
                .invoke(null);
    }

    @AfterEach
    public void stopServer() throws Exception {
        if (messagingManager != null) {
            messagingManager.getClass().getMethod("disconnect").invoke(messagingManager);
        }
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        if (data != null) {
            Files.deleteIfExists(data.resolve("9/EXPR1.ser"));
            Files.deleteIfExists(data.resolve("9"));
            Files.deleteIfExists(data);
        }
    }

    @Test
    public void expressionIsReadFromTheServerAndAnUnknownOneGivesItsNumber() throws Exception {
        Method connect = messagingManager.getClass().getMethod("connect", String.class, String.class, String.class);
        assertEquals(Boolean.FALSE, connect.invoke(messagingManager, "localhost:" + port, "tester", "wrong"), "wrong password refused");
        assertEquals(Boolean.TRUE, messagingManager.getClass().getMethod("connectFromSettings").invoke(messagingManager));
        assertEquals("tester", messagingManager.getClass().getMethod("getUserName").invoke(messagingManager));

        Class<?> providerClass = plugin.loadClass("com.fennomex.bpm.codegeneration.ExpressionWrapperProvider");
        Object provider = providerClass.getConstructor().newInstance();
        Method getExpression = providerClass.getMethod("getExpression", String.class,
                plugin.loadClass("com.fennomex.bankfusion.messaging.core.IMessagingManager"));
        Object wrapper = getExpression.invoke(provider, "EXPR1", messagingManager);
        Method getProperty = wrapper.getClass().getMethod("getProperty", String.class);
        assertEquals("EXPR1", getProperty.invoke(wrapper, "300"));
        assertEquals("Large amount", getProperty.invoke(wrapper, "004"));

        try {
            getExpression.invoke(provider, "NOSUCHEXPR", messagingManager);
            fail("an unknown expression is not published");
        } catch (InvocationTargetException e) {
            Throwable error = e.getCause();
            assertEquals("com.fennomex.bankfusion.core.BankFusionException", error.getClass().getName());
            assertEquals(-2633, error.getClass().getMethod("getMessageNumber").invoke(error));
        }
        assertTrue(server.isAlive(), "stand-in server still running");
    }
}
