/*
 * Manages one external Python server process for the test JVM. start reads the port from
 * strings.xml and returns early if the stored pid still names a live process. Otherwise it copies
 * the seed data afresh, launches the script with its output going to the log, and polls that log
 * until the process reports it is listening. waitFor and settle advance the paused main looper
 * together with real time, so answers produced on other threads and the callbacks they post both
 * run.
 */
package com.LorreLio.potobase;

import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stubs/server) once per JVM on the port of the app's server_url
 * setting, serving a copy of its data under target/server-data that tests may change.
 */
public class ServerStandIn {
    public static final Path DATA = Paths.get("target/server-data");
    private static final Path LOG = Paths.get("target/server.log");
    /** The server's pid, kept where every Robolectric sandbox of this JVM sees it. */
    private static final String PID = "server.standin.pid";

    public static synchronized void start() throws IOException, InterruptedException {
        // The port of the server_url setting, read from its file so that this can run before the
        // application starts.
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")));
        Matcher url = Pattern.compile("name=\"server_url\">([^<]*)<").matcher(strings);
        // If the setting is missing, find returns false and group throws IllegalStateException.
        url.find();
        // An explicit :8080 in the URL gives 8080; a URL without a port gives -1, which is passed
        // to the script unchanged.
        int port = Uri.parse(url.group(1)).getPort();
        String pid = System.getProperty(PID);
        if (pid != null && ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false)) {
            return;
        }
        // Data is copied only when a new process starts, so edits that tests make under DATA last
        // as long as that process lives. Existing files are overwritten, never deleted.
        copy(Paths.get("stubs/server/data"), DATA);
        Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port), "--data", DATA.toString())
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // It says that it serves once it holds the port; when another process holds the port, it
        // stops instead.
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            // Polled at most 100 times, 50 ms apart, about five seconds in all; the loop ends
            // early if the process exits, which leads to the exception below.
            if (logged("] serving ") > 0) {
                System.setProperty(PID, String.valueOf(process.pid()));
                return;
            }
            Thread.sleep(50);
        }
        throw new IOException("The server stand-in did not start; see " + LOG);
    }

    /**
     * How many times part stands in the server stand-in's log.
     */
    public static int logged(String part) {
        try {
            // The limit -1 keeps trailing empty pieces, so a match at the very end is counted: a
            // log ending in two matches splits into three pieces, giving 2. Pattern.quote makes
            // characters such as ] literal, and a missing log gives 0.
            return new String(Files.readAllBytes(LOG)).split(Pattern.quote(part), -1).length - 1;
        } catch (IOException e) {
            return 0;
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds, for at most
     * ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round. After 200 rounds the method returns without
        // failing, so the caller asserts afterwards. The final idle runs tasks that are due at the
        // clock's current time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for about a second, letting answers and animations finish.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
