package com.fennomex.framework.pde.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import com.fennomex.bankfusion.messaging.commands.core.CommandHelper;
import com.fennomex.bankfusion.messaging.core.MessagingManager;
import com.fennomex.framework.pde.FennomexPDEPlugin;

/**
 * The stand-in server (stubs/server) started on a free local port with a data folder of the test's own and
 * the user tester:secret; the settings fennomex.server.* point the plug-in's MessagingManager at it.
 */
public final class StandInServer implements AutoCloseable {
    /** The data folder the server was started with: fill it before {@link #start()}. */
    public final Path data;

    public int port;

    private Process process;

    public StandInServer() throws Exception {
        data = Files.createTempDirectory("stub-server");
    }

    /** Copies the files of the folder into the data folder's folder of that type: fill it before {@link #start()}. */
    public void copy(Path folder, String type) throws Exception {
        Path target = Files.createDirectories(data.resolve(type));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
            for (Path file : files) {
                Files.copy(file, target.resolve(file.getFileName()));
            }
        }
    }

    /** Copies the stand-in's built-in steps (stubs/server/data/2) into the data folder: fill it before {@link #start()}. */
    public void copyBuiltInSteps() throws Exception {
        copy(Paths.get("..", "stubs", "server", "data", "2"), "2");
    }

    /** Starts the server and points the settings at it; the plug-in connects on its next login. */
    public StandInServer start() throws Exception {
        String jar = System.getProperty("fennomex.stub.server.jar",
                Paths.get("..", "stubs", "server", "target", "stub-server.jar").toAbsolutePath().normalize().toString());
        if (!new File(jar).isFile()) {
            throw new IllegalStateException("stand-in server not built: " + jar);
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "-jar", jar, "--port", "0", "--data", data.toString(), "--user", "tester:secret")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening on port ")) {
            throw new IllegalStateException("stand-in server did not start: " + line);
        }
        port = Integer.parseInt(line.substring("listening on port ".length()).trim());
        System.setProperty("fennomex.server.list", "localhost:" + port);
        System.setProperty("fennomex.server.user", "tester");
        System.setProperty("fennomex.server.password", "secret");
        return this;
    }

    /** Command 43: the published resource as the server keeps it; fails the test when it is not published. */
    public static Map read(String id, int type) {
        CommandHelper command = new CommandHelper(43);
        command.getData().put("ID", id);
        command.getData().put("TYPE", Integer.valueOf(type));
        Object reply = MessagingManager.getInstance().executeCommandSync(command);
        assertTrue(reply instanceof Map, id + " is published: " + reply);
        return (Map) reply;
    }

    public boolean isAlive() {
        return process != null && process.isAlive();
    }

    /** Logs out, stops the server and deletes its data folder. */
    public void close() throws Exception {
        MessagingManager.getInstance().disconnect();
        FennomexPDEPlugin.gotConnection = false;
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
        try (Stream<Path> files = Files.walk(data)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
