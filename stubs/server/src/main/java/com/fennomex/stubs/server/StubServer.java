/*
 * Stand-in for the platform's server, which can't be had. Not part of the plug-in: a small separate
 * program that the plug-in's MessagingManager talks to.
 */
package com.fennomex.stubs.server;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The stand-in server's program: listens on a TCP port, logs each connection in (a map with USER and
 * PASSWORD, answered by Boolean.TRUE or a BankFusionException) and then answers every
 * {@link CommandHelper} read from it with the reply object of {@link CommandProcessor}.
 *
 * <pre>
 * java -jar stub-server.jar [--port 7480] [--host localhost] [--data DIR] [--user name:password]...
 * </pre>
 *
 * Port 0 takes a free port. Once listening it prints {@code listening on port N}.
 */
public class StubServer {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(StubServer.class.getName());

    /** Number of the error a refused login gets. */
    public static final int LOGIN_REFUSED = 10500091;

    private final ResourceStore store;

    private final CommandProcessor processor;

    public StubServer(ResourceStore store) {
        this.store = store;
        this.processor = new CommandProcessor(store);
    }

    public static void main(String[] args) throws IOException {
        int port = 7480;
        String host = "localhost";
        File data = null;
        ResourceStore store = new ResourceStore();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if ("--port".equals(args[i]) && value != null) {
                port = Integer.parseInt(value);
            } else if ("--host".equals(args[i]) && value != null) {
                host = value;
            } else if ("--data".equals(args[i]) && value != null) {
                data = new File(value);
            } else if ("--user".equals(args[i]) && value != null && value.indexOf(':') > 0) {
                store.addUser(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
            } else {
                System.err.println("usage: java -jar stub-server.jar [--port 7480] [--host localhost] [--data DIR] [--user name:password]...");
                System.exit(2);
            }
            i++;
        }
        if (data != null) {
            store.load(data);
        }
        new StubServer(store).serve(new ServerSocket(port, 50, InetAddress.getByName(host)));
    }

    /**
     * Answers connections on the socket until the program ends, each one in its own thread.
     */
    public void serve(ServerSocket serverSocket) throws IOException {
        System.out.println("listening on port " + serverSocket.getLocalPort());
        System.out.flush();
        while (true) {
            final Socket socket = serverSocket.accept();
            Thread session = new Thread(new Runnable() {
                public void run() {
                    session(socket);
                }
            }, "session " + socket.getRemoteSocketAddress());
            session.setDaemon(true);
            session.start();
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            Map login = (Map) in.readObject();
            String user = (String) login.get("USER");
            if (!store.isUser(user, (String) login.get("PASSWORD"))) {
                LOG.warn("Login refused for " + user);
                out.writeObject(new BankFusionException(LOGIN_REFUSED, "Login refused for user " + user));
                out.flush();
                return;
            }
            out.writeObject(Boolean.TRUE);
            out.flush();
            LOG.info(user + " logged in from " + s.getRemoteSocketAddress());
            while (true) {
                CommandHelper command = (CommandHelper) in.readObject();
                Object reply = processor.execute(command, user);
                out.reset();
                out.writeObject(reply);
                out.flush();
            }
        } catch (EOFException e) {
            LOG.debug("Connection closed");
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            LOG.warn("Connection dropped: " + e);
        }
    }
}
