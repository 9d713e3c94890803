// Stand-in for Minecraft's NbtIo: stores a CompoundTag in a file (here as SNBT text, gzip-compressed or plain).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
            out.write(tag.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The accounter is ignored, so no size limit applies; the game stops reading once the
     * accounter's quota is passed.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.writeString(file, tag.toString());
    }

    public static CompoundTag read(Path file) throws IOException {
        return Files.exists(file) ? parse(Files.readString(file)) : null;
    }

    private static CompoundTag parse(String text) throws IOException {
        try {
            return TagParser.parseTag(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
