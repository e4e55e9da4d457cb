package com.sellalia.testing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * Test helper: restarts the stand-in servers on a changed copy of stubs/data/market.json (the
 * file the server reads is named by -Dstandin.data), and back on the original.
 */
public final class ServerData {
    private static final String PROPERTY = "standin.data";

    private ServerData() {
    }

    public static void restartWith(Consumer<JsonObject> change) {
        try {
            File original = new File("stubs/data/market.json").getAbsoluteFile();
            JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(original.toPath()), StandardCharsets.UTF_8), JsonObject.class);
            change.accept(data);
            File copy = File.createTempFile("market", ".json");
            copy.deleteOnExit();
            Files.write(copy.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
            AppRunner.stopServers();
            System.setProperty(PROPERTY, copy.getPath());
            AppRunner.startServers();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Back on the original data (the next AppRunner.startServers starts them). */
    public static void restore() {
        AppRunner.stopServers();
        System.clearProperty(PROPERTY);
    }
}
