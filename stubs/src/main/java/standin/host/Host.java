/*
 * The stand-in host (not a Minecraft class): plays Minecraft and the NeoForge loader for the mod,
 * and no more. It builds the mod bus, constructs the @Mod class as the loader does, posts the
 * registration events and client setup, then reads one command a line from standard input
 * (see README): ticks with their frames, joining and leaving a world, keys, typing, clicks, and
 * world changes. Started through standin.mixin so the mod's mixins are applied.
 */
package standin.host;

import com.mojang.authlib.GameProfile;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Drives the mod from a line-based script: run reads --name value option pairs, start constructs
 * the mod class on a fresh mod bus and posts the registration and client setup events, and then
 * each standard input line goes to command. Commands turn ticks, input, world changes and print
 * requests into calls on the Minecraft singleton and NeoForge.EVENT_BUS, and most of them end in
 * frame, which keeps the HUD and screen text that the hud and screen commands print. Payloads the
 * mod sends reach serverPlugin, and replies are decoded with the codecs captured at registration
 * and handed to mc.execute, so they run at the next runTasks in tick or leave.
 */
public final class Host {
    private static final PrintStream OUT = System.out;

    private final Minecraft mc = Minecraft.getInstance();
    private final Map<Identifier, PayloadRegistrar.Entry> payloads = new HashMap<>();
    private final Camera camera = new Camera();
    private GuiGraphicsExtractor lastScreenFrame = new GuiGraphicsExtractor();
    private GuiGraphicsExtractor lastHudFrame = new GuiGraphicsExtractor();
    private int mouseX, mouseY;
    private String serverHost = "play.example.net";
    private Path urlLog;
    private long urlLogRead;

    /** Starts through the Mixin class loader, so the mod's mixins apply to the game classes. */
    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("norvizo.noMixins")) {
            run(args);
            return;
        }
        ClassLoader loader = standin.mixin.MixinLaunch.classLoader("norvizo.mixins.json");
        Thread.currentThread().setContextClassLoader(loader);
        Method run = loader.loadClass(Host.class.getName()).getMethod("run", String[].class);
        run.invoke(null, (Object) args);
    }

    public static void run(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Host host = new Host();
        host.start(opts);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            OUT.println("> " + line);
            if (!host.command(line)) break;
        }
        host.command("quit");
    }

    /** The loader's part: mod construction, registration events, client setup, title screen. */
    public void start(Map<String, String> opts) throws Exception {
        File gameDir = new File(opts.getOrDefault("gameDir", "run")).getAbsoluteFile();
        Files.createDirectories(gameDir.toPath().resolve("config"));
        FMLPaths.setGameDir(gameDir.toPath());
        mc.gameDirectory = gameDir;
        urlLog = gameDir.toPath().resolve("opened-urls.txt");
        urlLogRead = Files.exists(urlLog) ? Files.size(urlLog) : 0;
        String name = opts.getOrDefault("username", "Player");
        UUID uuid = opts.containsKey("uuid") ? parseUuid(opts.get("uuid"))
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        mc.setUser(new User(name, uuid, opts.getOrDefault("accessToken", "0")));

        IEventBus modBus = BusBuilder.builder().build();
        // The loader constructs the @Mod class with the mod bus.
        Class.forName(System.getProperty("standin.modClass", "com.norvizo.Norvizo"))
                .getConstructor(IEventBus.class).newInstance(modBus);
        // A single RegisterEvent is posted for all registries here, whereas NeoForge posts one
        // RegisterEvent per registry.
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>()));
        modBus.post(new RegisterKeyMappingsEvent());
        RegisterPayloadHandlersEvent payloadEvent = new RegisterPayloadHandlersEvent();
        modBus.post(payloadEvent);
        payloads.putAll(payloadEvent.getPayloads());
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.getWork().forEach(Runnable::run);
        ClientPacketDistributor.setSink(this::serverPlugin);
        mc.setScreen(new TitleScreen());
        frame();
    }

    /** A plain stand-in of the server plugin: it answers hello with hello_ack (and sends vhint on `world viewers`). */
    private void serverPlugin(Object payload) {
        String id = ((net.minecraft.network.protocol.common.custom.CustomPacketPayload) payload).type().id().toString();
        if (id.equals("norvizo:hello")) toClient("hello_ack");
    }

    /** A payload from the server plugin to the mod: its registered codec and handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void toClient(String path, byte... bytes) {
        PayloadRegistrar.Entry entry = payloads.get(Identifier.fromNamespaceAndPath("norvizo", path));
        if (entry == null) return;
        standin.Recorder.event("payload to client", "norvizo:" + path + " " + java.util.Arrays.toString(bytes));
        Object reply = entry.codec().decode(new FriendlyByteBuf().writeBytes(bytes));
        mc.execute(() -> ((IPayloadHandler) entry.handler()).handle(reply, mc::execute));
    }

    /** Runs one command; false to stop. */
    public boolean command(String line) throws Exception {
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "wait" -> {
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    while (System.currentTimeMillis() < end) {
                        tick(1);
                        Thread.sleep(50);
                    }
                }
                case "join" -> join();
                case "leave" -> leave();
                case "key" -> key(keyCode(w[1]));
                case "type" -> {
                    for (char c : (line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1)).toCharArray()) {
                        // As the game's keyboard: the key press of the character's key (letters, digits, space), then the character.
                        if (String.valueOf(c).matches("[A-Za-z0-9 ]")) mc.keyboardHandler.keyPress(0L, 1, new KeyEvent(Character.toUpperCase(c), 0, 0));
                        mc.keyboardHandler.charTyped(0L, new CharacterEvent(c, 0));
                    }
                    frame();
                }
                case "click" -> {
                    if (w.length == 3 && w[1].matches("-?\\d+") && w[2].matches("-?\\d+")) {
                        click(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    } else {
                        clickLabel(line.substring(line.indexOf(' ') + 1));
                    }
                }
                case "mouse" -> {
                    mouseX = Integer.parseInt(w[1]);
                    mouseY = Integer.parseInt(w[2]);
                    frame();
                }
                case "scroll" -> {
                    if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[1]));
                    frame();
                }
                case "screen" -> printScreen();
                case "hud" -> lastHudFrame.texts().forEach(t -> OUT.println("  " + t));
                case "events" -> printEvents();
                case "world" -> world(w, line);
                case "quit" -> {
                    if (mc.level != null) leave();
                    OUT.flush();
                    System.exit(0);
                }
                default -> OUT.println("unknown command: " + w[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace(OUT);
        }
        OUT.flush();
        return true;
    }

    // ---- ticks and frames ----

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            mc.runTasks();
            if (mc.screen != null) mc.screen.tick();
            if (mc.level != null) {
                for (Entity e : mc.level.getEntities()) {
                    if (!e.isRemoved()) e.tick();
                }
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame();
        }
    }

    private void frame() {
        // The partial tick is always 1 here, rather than the frame's fraction of a tick as in the
        // game's renderer.
        if (mc.level != null) camera.update(partialTick -> 1f); // the renderer's main camera, before the level and the GUI
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        // Only RenderGuiEvent.Post is posted, without the RenderGuiEvent.Pre that NeoForge also
        // posts around GUI rendering, and no screen is drawn into the HUD frame.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        lastHudFrame = hud;
        if (mc.screen != null) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor();
            mc.screen.extractRenderState(g, mouseX, mouseY, 0f);
            lastScreenFrame = g;
        }
    }

    // ---- world ----

    private void join() {
        if (mc.level != null) leave();
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, new GameProfile(mc.getUser().getProfileId(), mc.getUser().getName()));
        player.setPos(0.5, 64, 0.5);
        level.addEntity(player);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
        }
        ServerData server = new ServerData("Server", serverHost, ServerData.Type.OTHER);
        ClientPacketListener connection = new ClientPacketListener(
                new Connection(new InetSocketAddress(serverHost, 25565)), server);
        payloads.keySet().forEach(connection.channels::add);
        mc.level = level;
        mc.player = player;
        mc.setConnection(connection);
        mc.setCurrentServer(server);
        mc.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        frame();
    }

    private void leave() {
        if (mc.level == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.runTasks();
        mc.player = null;
        mc.level = null;
        mc.setConnection(null);
        mc.setCurrentServer(null);
        mc.setScreen(new TitleScreen());
        frame();
    }

    private void world(String[] w, String line) {
        LocalPlayer p = mc.player;
        ClientLevel level = mc.level;
        if (p == null && !w[1].equals("server")) {
            OUT.println("not in a world (join first)");
            return;
        }
        switch (w[1]) {
            case "health" -> {
                p.setHealth(Float.parseFloat(w[2]));
                if (p.isDeadOrDying()) mc.setScreen(new DeathScreen(Component.literal(p.getName().getString() + " was slain")));
            }
            case "xplevel" -> p.experienceLevel = Integer.parseInt(w[2]);
            case "time" -> level.setDayTime(Long.parseLong(w[2]));
            case "dimension" -> level.setDimension(ResourceKey.create(Registries.DIMENSION, Identifier.parse(w[2])));
            case "biome" -> level.setBiome(new Holder.Reference<>(
                    ResourceKey.create(Registries.BIOME, Identifier.parse(w[2])), new net.minecraft.world.level.biome.Biome()));
            case "give" -> {
                Identifier id = Identifier.parse(w[2]);
                Item item = BuiltInRegistries.ITEM.getValue(id);
                if (item == null) item = BuiltInRegistries.ITEM.register(id, new Item(id)).value();
                int count = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) {
                    if (p.getInventory().getItem(slot).isEmpty()) {
                        p.getInventory().setItem(slot, new ItemStack(item, count));
                        break;
                    }
                }
            }
            case "block" -> {
                Identifier id = Identifier.parse(w[5]);
                Block block = BuiltInRegistries.BLOCK.getValue(id);
                if (block == null) block = BuiltInRegistries.BLOCK.register(id, new Block(id)).value();
                level.setBlock(new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])),
                        block.defaultBlockState());
            }
            case "mob" -> {
                Identifier id = Identifier.parse(w[2]);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                if (type == null) {
                    type = EntityType.Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MISC)
                            .sized(0.6f, 1.95f).build(ResourceKey.create(Registries.ENTITY_TYPE, id));
                }
                Entity mob = type.create(level, EntitySpawnReason.LOAD);
                mob.setPos(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                level.addEntity(mob);
            }
            case "advancement" -> {
                String[] parts = line.split("\\s+", 4);
                String title = parts.length > 3 ? parts[3] : w[2];
                AdvancementHolder holder = new AdvancementHolder(Identifier.parse(w[2]),
                        new Advancement(java.util.Optional.of(new DisplayInfo(Component.literal(title)))));
                mc.getToastManager().addToast(new AdvancementToast(holder));
            }
            case "server" -> serverHost = w[2];
            case "viewers" -> toClient("vhint", Byte.parseByte(w[2])); // the server plugin: a vanilla viewer near (1) or none (0)
            case "player" -> {
                // world player NAME UUID: another player appears beside this one.
                var other = new net.minecraft.client.player.AbstractClientPlayer(level, new GameProfile(parseUuid(w[3]), w[2]));
                other.setPos(p.getX() + 3, p.getY(), p.getZ());
                level.addEntity(other);
            }
            case "pos" -> {
                // world pos X Y Z moves the player; plain "world pos" prints where every entity is.
                if (w.length > 4) p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                else {
                    level.getEntities().forEach(e -> OUT.printf(java.util.Locale.ROOT, "  %s at %.2f %.2f %.2f%s%s%n", e.getName().getString(),
                            e.getX(), e.getY(), e.getZ(), e.isInvisible() ? " (invisible)" : "",
                            e instanceof LivingEntity l && !l.getActiveEffects().isEmpty() ? " effects " + l.getActiveEffects().stream()
                                    .map(i -> i.getEffect().value().toString()).sorted().toList() : ""));
                    OUT.printf(java.util.Locale.ROOT, "  camera at %.2f %.2f %.2f rot %.1f %.1f%n", camera.position().x,
                            camera.position().y, camera.position().z, camera.yRot(), camera.xRot());
                }
            }
            default -> OUT.println("unknown world field: " + w[1]);
        }
        frame();
    }

    // ---- input ----

    private void key(int code) {
        // Press (action 1) and release (action 0) come back to back with no tick between them, so
        // code that polls a key's held state during a tick does not see it down, unlike a real key
        // press.
        mc.keyboardHandler.keyPress(0L, 1, new KeyEvent(code, 0, 0));
        mc.keyboardHandler.keyPress(0L, 0, new KeyEvent(code, 0, 0));
        frame();
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (mc.screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
            // Only the left button (0) is sent, never as a double click, and the release goes to
            // the same screen only if the click did not close it.
            mc.screen.mouseClicked(event, false);
            if (mc.screen != null) mc.screen.mouseReleased(event);
        }
        frame();
    }

    private void clickLabel(String label) {
        if (mc.screen != null) {
            for (GuiEventListener child : mc.screen.children()) {
                if (child instanceof AbstractWidget wd && wd.visible && wd.getMessage().getString().contains(label)) {
                    click(wd.getX() + wd.getWidth() / 2, wd.getY() + wd.getHeight() / 2);
                    return;
                }
            }
        }
        OUT.println("no widget labelled: " + label);
    }

    /** A GLFW key name (ESCAPE, ENTER, J, ...), a symbol (; \\ .) or a code. */
    private static int keyCode(String name) {
        if (name.matches("\\d{2,}")) return Integer.parseInt(name);
        if (name.length() == 1) {
            char c = Character.toUpperCase(name.charAt(0));
            return c == '\\' ? GLFW.GLFW_KEY_BACKSLASH : c;
        }
        return switch (name.toUpperCase()) {
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "SEMICOLON" -> GLFW.GLFW_KEY_SEMICOLON;
            case "BACKSLASH" -> GLFW.GLFW_KEY_BACKSLASH;
            case "PERIOD" -> GLFW.GLFW_KEY_PERIOD;
            default -> throw new IllegalArgumentException("unknown key: " + name);
        };
    }

    // ---- printing ----

    private void printScreen() {
        if (mc.screen == null) {
            OUT.println("no screen open");
            return;
        }
        OUT.println("screen " + mc.screen.getClass().getName());
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget wd && wd.visible) {
                OUT.printf("  [%s] at %d,%d %dx%d%s%n", wd.getMessage().getString(), wd.getX(), wd.getY(),
                        wd.getWidth(), wd.getHeight(), wd.active ? "" : " (inactive)");
            }
        }
        OUT.println("  text:");
        lastScreenFrame.texts().forEach(t -> OUT.println("    " + t));
    }

    private void printEvents() throws Exception {
        List<String> events = standin.Recorder.drain();
        events.forEach(e -> OUT.println("  " + e));
        if (Files.exists(urlLog) && Files.size(urlLog) > urlLogRead) {
            byte[] all = Files.readAllBytes(urlLog);
            for (String url : new String(all, (int) urlLogRead, (int) (all.length - urlLogRead)).split("\n")) {
                if (!url.isBlank()) OUT.println("  url: " + url);
            }
            urlLogRead = all.length;
        }
    }

    private static UUID parseUuid(String s) {
        if (s.length() == 32) s = s.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
        return UUID.fromString(s);
    }
}
