/* Stand-in for the host class net.minecraft.client.multiplayer.ServerList: only what the mod calls.
 * Entries live in <gameDir>/servers.dat, one "name<TAB>ip" a line. */
package net.minecraft.client.multiplayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;

public class ServerList {
    private final File file;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.file = new File(minecraft.gameDirectory, "servers.dat");
    }

    public void load() {
        servers.clear();
        if (!file.isFile()) return;
        try {
            // The game reads this file as NBT instead; lines here lacking a tab are skipped.
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab < 0) continue;
                servers.add(new ServerData(line.substring(0, tab), line.substring(tab + 1), ServerData.Type.OTHER));
            }
        } catch (IOException e) {
            // A read failure throws here, where the game only logs it.
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    public void save() {
        StringBuilder out = new StringBuilder();
        for (ServerData server : servers) out.append(server.name).append('\t').append(server.ip).append('\n');
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }

    public ServerData get(int index) { return servers.get(index); }

    public int size() { return servers.size(); }

    /** hidden: an entry not shown in the list; the stand-in keeps it all the same. */
    public void add(ServerData server, boolean hidden) {
        servers.add(server);
    }
}
