/*
 * Puts one serialized expression in the data folder of a StandInServer, starts the server, logs
 * the plug-in's MessagingManager in and reads the expression back through
 * ExpressionWrapperProvider. The order is fixed: the file must exist before start(), and start()
 * sets the fennomex.server.* settings that connectFromSettings reads. The try-with-resources close
 * logs out, stops the process and deletes the data folder, so each run starts from a fresh
 * temporary folder.
 */
package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.core.MetaDataWrapper;
import com.fennomex.bankfusion.core.Wrapper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.bpm.codegeneration.ExpressionWrapperProvider;

/**
 * The plug-in's MessagingManager joined to the stand-in server (stubs/server), started on a free local port
 * with an expression in its data folder; the expression is read through the plug-in's own
 * ExpressionWrapperProvider (command 43, TYPE 9).
 */
public class StubServerConnectionTest {
    @Test
    public void expressionIsReadFromTheServerAndAnUnknownOneGivesItsNumber() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // an expression as the platform keeps it: a serialized Wrapper
            MetaDataWrapper expression = new MetaDataWrapper();
            expression.setProperty("300", "EXPR1");
            expression.setProperty("004", "Large amount");
            // The file goes in the folder named after the resource type, 9, and is named by the
            // expression's id plus ".ser".
            Files.createDirectories(server.data.resolve("9"));
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(server.data.resolve("9/EXPR1.ser")))) {
                out.writeObject(expression);
            }
            server.start();

            MessagingManager messagingManager = MessagingManager.getInstance();
            // A login with the wrong password must come back as false, not as an exception.
            assertFalse(messagingManager.connect("localhost:" + server.port, "tester", "wrong"), "wrong password refused");
            // This login works only because start() has already pointed the settings at the
            // server's port with the right user.
            assertTrue(messagingManager.connectFromSettings());
            assertEquals("tester", messagingManager.getUserName());

            ExpressionWrapperProvider provider = new ExpressionWrapperProvider();
            Wrapper wrapper = provider.getExpression("EXPR1", messagingManager);
            assertEquals("EXPR1", wrapper.getProperty("300"));
            assertEquals("Large amount", wrapper.getProperty("004"));

            // An id the server does not hold surfaces as a BankFusionException, not as a null
            // wrapper; the test pins its message number.
            BankFusionException error = assertThrows(BankFusionException.class,
                    () -> provider.getExpression("NOSUCHEXPR", messagingManager), "an unknown expression is not published");
            assertEquals(-2633, error.getMessageNumber());
            // Checks that the refused lookup left the server process running.
            assertTrue(server.isAlive(), "stand-in server still running");
        }
    }
}
