/* Stand-in for the host class net.minecraft.client.Minecraft: only what the mod calls, plus the
 * setters and runTasks() the stand-in host uses to fill it and run queued work each tick. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public File gameDirectory = new File(".");
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    private User user;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private final ToastManager toastManager = new ToastManager();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window(427, 240);
    private final RenderTarget mainRenderTarget = new RenderTarget(427, 240);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens the screen (null closes): the old one gets removed(); the host inits the new one. */
    public void setScreen(Screen newScreen) {
        // A null screen simply closes here, whereas the game's setScreen opens its title screen
        // when no level is loaded and its death screen when the player is dead, and it also
        // releases or grabs the mouse.
        Screen old = this.screen;
        if (old != null) old.removed();
        this.screen = newScreen;
        if (newScreen != null) newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues the task for the next runTasks(). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the queued tasks (once per tick). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }

    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public ServerData getCurrentServer() { return currentServer; }
    public void setCurrentServer(ServerData currentServer) { this.currentServer = currentServer; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }

    public ToastManager getToastManager() { return toastManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
