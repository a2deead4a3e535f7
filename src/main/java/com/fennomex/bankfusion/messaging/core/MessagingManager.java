package com.fennomex.bankfusion.messaging.core;

import com.fennomex.bankfusion.core.BankFusionException;
import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.utils.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The connection to the platform's server. Commands go over one TCP connection as serialized Java
 * objects: after the login (a map with USER and PASSWORD, answered by Boolean.TRUE or a
 * BankFusionException) each {@link CommandHelper} is written and the server's reply object is read
 * back. The servers, the user and the password are settings (Java system properties):
 * {@link #SERVER_LIST_SETTING}, {@link #USER_SETTING} and {@link #PASSWORD_SETTING}.
 */
public class MessagingManager implements IMessagingManager {
    public static final String cvsRevision = "$Revision: 1.1 $";

    static {
        Tracer.register(cvsRevision);
    }

    private static final Log LOG = LogFactory.getLog(MessagingManager.class.getName());

    /** Setting: the servers to choose from, comma-separated host:port. */
    public static final String SERVER_LIST_SETTING = "fennomex.server.list";

    /** Setting: the user for a login without a dialog. */
    public static final String USER_SETTING = "fennomex.server.user";

    /** Setting: the password for a login without a dialog. */
    public static final String PASSWORD_SETTING = "fennomex.server.password";

    /** The server used when {@link #SERVER_LIST_SETTING} is not set: this machine. */
    public static final String DEFAULT_SERVER = "localhost:7480";

    /** The port used when a server is given without one. */
    public static final int DEFAULT_PORT = 7480;

    /** Number of the error returned when a command can't reach the server. */
    public static final int NOT_CONNECTED = 10500090;

    /** Keys of the login request. */
    public static final String LOGIN_USER = "USER", LOGIN_PASSWORD = "PASSWORD";

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    private static final MessagingManager INSTANCE = new MessagingManager();

    private Socket socket;

    private ObjectOutputStream out;

    private ObjectInputStream in;

    /** The server, user and password of the last successful login; used to connect again. */
    private String server, userName, password;

    private MessagingManager() {
    }

    /**
     * @return the one connection of this program
     */
    public static MessagingManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the servers of the setting {@value #SERVER_LIST_SETTING}, or {@value #DEFAULT_SERVER}
     */
    public static String[] getServerList() {
        List servers = new ArrayList();
        String setting = System.getProperty(SERVER_LIST_SETTING, "");
        String[] parts = setting.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                servers.add(parts[i].trim());
            }
        }
        if (servers.isEmpty()) {
            servers.add(DEFAULT_SERVER);
        }
        return (String[]) servers.toArray(new String[servers.size()]);
    }

    /**
     * Connects to the server and logs in; an open connection is closed first.
     *
     * @param server host:port (host alone means port {@value #DEFAULT_PORT})
     * @return true when the server accepted the user and password
     */
    public synchronized boolean connect(String server, String user, String password) {
        disconnect();
        try {
            open(server, user, password);
            this.server = server;
            this.userName = user;
            this.password = password;
            LOG.info("Logged in to " + server + " as " + user);
            return true;
        } catch (BankFusionException e) {
            LOG.error("Login to " + server + " as " + user + " refused: " + e.getMessage());
        } catch (IOException e) {
            LOG.error("Can't connect to " + server + ": " + e);
        } catch (ClassNotFoundException e) {
            LOG.error("Unexpected reply from " + server + ": " + e);
        }
        close();
        return false;
    }

    /**
     * Logs in without a dialog, with the settings {@value #USER_SETTING} and
     * {@value #PASSWORD_SETTING}, to the first server of {@link #getServerList()}.
     *
     * @return true when connected
     */
    public synchronized boolean connectFromSettings() {
        String user = System.getProperty(USER_SETTING);
        if (user == null || user.length() == 0) {
            LOG.error("No user to log in with: set " + USER_SETTING + " and " + PASSWORD_SETTING);
            return false;
        }
        return connect(getServerList()[0], user, System.getProperty(PASSWORD_SETTING, ""));
    }

    /**
     * @return true while the connection made by the last login is open
     */
    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * @return the user of the last successful login, null before any
     */
    public synchronized String getUserName() {
        return userName;
    }

    /**
     * Closes the connection and forgets the login.
     */
    public synchronized void disconnect() {
        close();
        server = null;
        userName = null;
        password = null;
    }

    /**
     * Sends the command and returns the server's reply. When the connection was lost it is opened
     * again with the last login (or, before any, with the settings). A command that can't reach the
     * server gets a returned BankFusionException numbered {@value #NOT_CONNECTED}.
     */
    public synchronized Object executeCommandSync(CommandHelper command) {
        if (!isConnected()) {
            boolean connected = server != null ? reconnect() : connectFromSettings();
            if (!connected) {
                return new BankFusionException(NOT_CONNECTED, "Not connected to the server; command " + command.getCommandId()
                        + " not sent");
            }
        }
        try {
            // reset: the same helper and map are often changed and sent again, so nothing may be
            // sent as a back reference to what was written before
            out.reset();
            out.writeObject(command);
            out.flush();
            return in.readObject();
        } catch (IOException e) {
            LOG.error("Command " + command.getCommandId() + " to " + server + " failed: " + e);
            close();
            return new BankFusionException(NOT_CONNECTED, "Connection to the server lost during command "
                    + command.getCommandId() + ": " + e.getMessage());
        } catch (ClassNotFoundException e) {
            LOG.error("Reply to command " + command.getCommandId() + " can't be read: " + e);
            return new BankFusionException(e);
        }
    }

    private boolean reconnect() {
        try {
            open(server, userName, password);
            return true;
        } catch (Exception e) {
            LOG.error("Can't connect again to " + server + ": " + e);
            close();
            return false;
        }
    }

    private void open(String server, String user, String password) throws IOException, ClassNotFoundException {
        String host = server.trim();
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad port in server " + server);
            }
            host = host.substring(0, colon);
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
        out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        in = new ReplyInputStream(socket.getInputStream());
        HashMap login = new HashMap();
        login.put(LOGIN_USER, user);
        login.put(LOGIN_PASSWORD, password == null ? "" : password);
        out.writeObject(login);
        out.flush();
        Object reply = in.readObject();
        if (reply instanceof BankFusionException) {
            throw (BankFusionException) reply;
        }
        if (!Boolean.TRUE.equals(reply)) {
            throw new BankFusionException(NOT_CONNECTED, "Unexpected login reply: " + reply);
        }
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOG.debug("Closing the connection: " + e);
            }
        }
        socket = null;
        out = null;
        in = null;
    }

    /**
     * Reads replies with the classes this program sees (in Eclipse: this bundle's), falling back to
     * the usual lookup.
     */
    private static final class ReplyInputStream extends ObjectInputStream {
        ReplyInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, MessagingManager.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
