// Stand-in for Minecraft's ServerStatusPinger: a real, minimal status ping (handshake, status request, ping) over TCP.
package net.minecraft.client.multiplayer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerStatusPinger {
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** Pings synchronously (callers run it in the background); fills motd, players and ping, or ping = -1. */
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult) throws UnknownHostException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        InetSocketAddress target = new InetSocketAddress(address.getHost(), address.getPort());
        if (target.isUnresolved()) throw new UnknownHostException(address.getHost());
        data.ping = -1L;
        try (Socket socket = new Socket()) {
            open.add(socket);
            socket.connect(target, 5000);
            socket.setSoTimeout(5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            ByteArrayOutputStream hs = new ByteArrayOutputStream();
            writeVarInt(hs, 0);
            writeVarInt(hs, 767); // protocol of 1.21.1
            byte[] host = address.getHost().getBytes(StandardCharsets.UTF_8);
            writeVarInt(hs, host.length);
            hs.write(host);
            hs.write(address.getPort() >> 8);
            hs.write(address.getPort());
            writeVarInt(hs, 1);
            send(out, hs.toByteArray());
            send(out, new byte[] {0});
            readVarInt(in);
            if (readVarInt(in) != 0) throw new IOException("bad status response");
            byte[] json = new byte[readVarInt(in)];
            in.readFully(json);
            // Only the description and the player counts are taken from the status; Minecraft also
            // reads the version and the favicon.
            JsonObject status = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            if (status.has("description")) {
                var d = status.get("description");
                // Only a plain string or the top-level text field survives, so colours,
                // translations and extra children are dropped, where Minecraft keeps the whole
                // component.
                data.motd = Component.literal(d.isJsonObject() && d.getAsJsonObject().has("text") ? d.getAsJsonObject().get("text").getAsString() : d.isJsonPrimitive() ? d.getAsString() : "");
            }
            if (status.has("players")) {
                JsonObject p = status.getAsJsonObject("players");
                // The sample is left empty; Minecraft keeps the sampled players for the list's
                // hover text.
                data.players = new ServerStatus.Players(p.get("max").getAsInt(), p.get("online").getAsInt(), List.of());
            }
            onPersistentDataChange.run();
            long start = System.currentTimeMillis();
            ByteArrayOutputStream ping = new ByteArrayOutputStream();
            writeVarInt(ping, 1);
            new DataOutputStream(ping).writeLong(start);
            send(out, ping.toByteArray());
            readVarInt(in);
            readVarInt(in);
            in.readLong();
            data.ping = System.currentTimeMillis() - start;
        } catch (IOException e) {
            data.motd = Component.translatable("multiplayer.status.cannot_connect");
            data.players = null;
        } finally {
            open.removeIf(Socket::isClosed);
        }
        onPingResult.run();
    }

    private static void send(DataOutputStream out, byte[] packet) throws IOException {
        ByteArrayOutputStream len = new ByteArrayOutputStream();
        writeVarInt(len, packet.length);
        out.write(len.toByteArray());
        out.write(packet);
        out.flush();
    }

    /** The status protocol's VarInt (also used by the host's port, which answers these pings). */
    public static void writeVarInt(ByteArrayOutputStream out, int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    public static int readVarInt(DataInputStream in) throws IOException {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            int b = in.readUnsignedByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IOException("VarInt too big");
    }

    /** Pings run synchronously, so there is nothing to poll. */
    public void tick() {}

    /** Closes pings still in flight. */
    public void removeAll() {
        for (Socket s : open) try { s.close(); } catch (IOException ignored) {}
        open.clear();
    }
}
