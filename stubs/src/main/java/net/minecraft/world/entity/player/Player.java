/* Stand-in for the host class net.minecraft.world.entity.player.Player: only what the mod calls. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        if (gameProfile.id() != null) setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    /** A chat line, or the action bar when {@code overlay} is set. */
    public void displayClientMessage(Component message, boolean overlay) {
        // Only records the line as a chat event; nothing is shown.
        standin.Recorder.event("chat", (overlay ? "[action bar] " : "") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        standin.Recorder.event("chat", message.getString());
    }
}
