package hu.evvovo.pixelchests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Console;

/**
 * The packaged plug-in on the stand-in server, driven by console actions as a player would.
 */
final class Session implements AutoCloseable {

    /**
     * The pixelchests.jar system property overrides the default path.
     */
    private static final File JAR = new File(System.getProperty("pixelchests.jar", "target/PixelChests.jar"));

    final File dir;
    final Console console;
    /** What the start printed. */
    final String startLog;

    Session(File dir, String... standIns) {
        this.dir = dir;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Start output goes to a buffer so startLog holds it; finally restores System.out even
        // when the start throws.
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            console = new Console(JAR, dir, standIns);
        } finally {
            System.setOut(out);
        }
        startLog = log.toString(StandardCharsets.UTF_8);
    }

    /** Runs the actions, one a line; returns what they printed. */
    String run(String... actions) {
        StringBuilder out = new StringBuilder();
        for (String action : actions) {
            out.append(console.exec(action));
        }
        return out.toString();
    }

    /** The console gives the player a chest of that type, which the player places from slot 0. */
    String place(String player, String type, String xyz) {
        // The placement takes whatever slot 0 holds, so callers give other items only after
        // placing.
        return run("cmd console /pc ad " + player + " " + type, "place " + player + " 0 " + xyz);
    }

    /** Fails unless every part is in the output. */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
        }
    }

    /** A file in the plug-in's data folder. */
    File file(String name) {
        return file(dir, name);
    }

    static File file(File dir, String name) {
        return new File(dir, "plugins/PixelChests/" + name);
    }

    /** Writes a file into the plug-in's data folder, before or after the start. */
    static void write(File dir, String name, String text) {
        try {
            File file = file(dir, name);
            // Creates plugins/PixelChests first, so writing works before the first start too.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Replaces the first occurrence of a text in a data file, then reloads the plug-in's files. */
    String edit(String name, String from, String to) {
        String text = read(name);
        int at = text.indexOf(from);
        // A missing text fails at once instead of leaving the file unchanged.
        if (at < 0) throw new IllegalArgumentException(from + " not in " + name);
        write(dir, name, text.substring(0, at) + to + text.substring(at + from.length()));
        // Returns what the reload printed.
        return run("cmd console /pc reload");
    }

    String read(String name) {
        try {
            return Files.readString(file(name).toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void close() {
        // Try-with-resources calls this, so the server stops even when a test fails.
        console.stop();
    }
}
