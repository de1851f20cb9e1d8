package com.bk.arts;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The console start as the tests drive it: the stand-in loader loads the mod once per JVM, each
 * Console is a fresh server with Dev logged in and the client view on, and every line runs as Dev
 * the way the console runs it. What a line prints is returned, so a test reads the same feedback a
 * player sees.
 */
public final class Console implements AutoCloseable {
    public final MinecraftServer server = Main.boot();
    public final ServerPlayer dev = server.players().get(0);

    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            server.runCommand(dev, line);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text;
    }

    public String tick(int ticks) {
        return run("tick " + ticks);
    }

    /** Posts ServerStoppedEvent, which clears the mod's effect state for the next Console. */
    @Override
    public void close() {
        Main.stop(server);
    }
}
