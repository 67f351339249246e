package com.norvizo.state;

import com.norvizo.Norvizo;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticRegistry;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.kennel.KennelManager;
import com.norvizo.kennel.KennelSlot;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Manages pet state including stats, cosmetics, and needs.
 * Backed by KennelManager slots: all reads/writes delegate
 * to the active KennelSlot so each pet keeps its own state.
 */
public class PetStateManager {

    public enum Mood {
        ECSTATIC, // All needs high
        HAPPY,    // Good needs, positive state
        CONTENT,  // Normal state
        BORED,    // Moderately low needs (grumpy)
        SAD, // Low happiness
        HUNGRY, // Low hunger
        TIRED, // Low energy
        PLAYFUL,
        CURIOUS,
        MISCHIEVOUS,
        DROWSY,
        EXCITED,
        LONELY,
        ANXIOUS
    }

    private final NorvizoConfig config;
    private final EquippedCosmetics equippedCosmetics = new EquippedCosmetics();

    // Decay tracking: runs every 20 ticks (~1 second)
    private int tickCounter = 0;
    private static final int TICKS_PER_DECAY = 20;

    // Last player position for movement tracking
    private double lastPlayerX, lastPlayerY, lastPlayerZ;

    // Periodic save counter (save every 30 seconds = 600 ticks)
    private int saveCounter = 0;
    private static final int TICKS_PER_SAVE = 600;

    public PetStateManager(NorvizoConfig config) {
        this.config = config;
        loadFromActiveSlot();
    }

    /** Reload all runtime state from the active KennelSlot. */
    public void loadFromActiveSlot() {
        equippedCosmetics.clear();
        KennelSlot slot = getActiveSlot();
        if (slot == null) return;

        // Resolve stored cosmetic ids to cosmetic items
        CosmeticRegistry.init();
        for (Map.Entry<String, String> entry : slot.getEquippedCosmetics().entrySet()) {
            // key = CosmeticType.name(), value = CosmeticItem.id()
            CosmeticItem item = CosmeticRegistry.getById(entry.getValue());
            if (item != null) {
                equippedCosmetics.equip(item);
            }
        }
    }

    /** Persist all runtime state to the active KennelSlot and save config. */
    public void saveToActiveSlot() {
        KennelManager manager = config.getKennelManager();
        KennelSlot slot = manager.getActiveSlot();
        if (slot == null) return;

        Map<String, String> cosmeticMap = new HashMap<>();
        for (Map.Entry<CosmeticType, CosmeticItem> entry : equippedCosmetics.getAll().entrySet()) {
            cosmeticMap.put(entry.getKey().name(), entry.getValue().id());
        }
        slot.setEquippedCosmetics(cosmeticMap);

        config.saveKennel(manager);
    }

    /**
     * Save to the active slot AND push to backend.
     */
    public void saveAndSync() {
        saveToActiveSlot();
        // Push to backend (best-effort, failures are ignored)
        try { Norvizo.getInstance().getSyncManager().pushToBackend(); } catch (Exception ignored) {}
    }

    private KennelSlot getActiveSlot() {
        return config.getKennelManager().getActiveSlot();
    }

    // ---- Pet Info ----

    public String getPetName() {
        KennelSlot slot = getActiveSlot();
        if (slot != null) return slot.getPetName();
        return config.getPetName() != null ? config.getPetName() : "Pet";
    }

    public void setPetName(String name) {
        KennelSlot slot = getActiveSlot();
        if (slot != null) slot.setPetName(name);
        config.setPetName(name);
    }

    public PetType getPetType() {
        KennelSlot slot = getActiveSlot();
        if (slot != null) return slot.getPetType();
        return config.getSelectedPetType();
    }

    public String getPetTypeDisplay() {
        PetType type = getPetType();
        return type != null ? type.getDisplayName() : "None";
    }

    // ---- Level / XP ----

    public int getLevel() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getLevel() : 1;
    }

    public int getXp() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getXp() : 0;
    }

    public void addXp(int amount) {
        KennelSlot slot = getActiveSlot();
        if (slot != null) slot.addXp(amount);
    }

    public int getXpForNextLevel() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getXpForNextLevel() : 150;
    }

    // ---- Stats ----

    public double getHunger() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getHunger() : 100.0;
    }

    public void setHunger(double v) {
        KennelSlot slot = getActiveSlot();
        if (slot != null) slot.setHunger(v);
    }

    public double getHappiness() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getHappiness() : 100.0;
    }

    public void setHappiness(double v) {
        KennelSlot slot = getActiveSlot();
        if (slot != null) slot.setHappiness(v);
    }

    public double getEnergy() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getEnergy() : 100.0;
    }

    public void setEnergy(double v) {
        KennelSlot slot = getActiveSlot();
        if (slot != null) slot.setEnergy(v);
    }

    // ---- Cosmetics ----
    // Equipped cosmetics are stored in an EquippedCosmetics map.
    // They are loaded from the active KennelSlot on init and saved back on mutation.

    public EquippedCosmetics getEquippedCosmetics() {
        return equippedCosmetics;
    }

    // ---- Texture Variant ----

    public String getVariantId() {
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getVariantId() : null;
    }

    public void setVariantId(String id) {
        KennelSlot slot = config.getKennelManager().getActiveSlot();
        if (slot != null) {
            slot.setVariantId(id);
            saveAndSync();
        }
    }

    // ---- Tint Color (ARGB, 0 = none) ----
    // tintOverride is a transient runtime override used by gallery preview
    // to force-apply a color without touching real save data.
    private Integer tintOverride = null; // null = no override

    /** Push a temporary tint override for gallery preview rendering. */
    public void pushTintOverride(int tint) {
        this.tintOverride = tint;
    }

    /** Remove the temporary tint override. */
    public void popTintOverride() {
        this.tintOverride = null;
    }

    public int getTintColor() {
        if (tintOverride != null) return tintOverride;
        KennelSlot slot = getActiveSlot();
        return slot != null ? slot.getTintColor() : 0;
    }

    public boolean isTiny() {
        KennelSlot slot = getActiveSlot();
        return slot != null && slot.isTiny();
    }

    public void setTintColor(int color) {
        KennelSlot slot = config.getKennelManager().getActiveSlot();
        if (slot != null) {
            slot.setTintColor(color);
            saveAndSync();
        }
    }

    // ---- Traits ----

    public List<PetTrait> getTraits() {
        KennelSlot slot = getActiveSlot();
        if (slot != null) return slot.getTraits();
        return config.getPetTraits();
    }

    // ---- Mood ----

    public Mood getMood() {
        KennelSlot slot = getActiveSlot();
        if (slot == null) return Mood.CONTENT;

        double hunger = slot.getHunger();
        double happiness = slot.getHappiness();
        double energy = slot.getEnergy();
        List<PetTrait> traits = slot.getTraits();

        // Trait modifiers
        boolean isCheerful = traits.stream().anyMatch(t -> t == PetTrait.CHEERFUL);
        boolean isLazy = traits.stream().anyMatch(t -> t == PetTrait.LAZY);
        boolean isPlayful = traits.stream().anyMatch(t -> t == PetTrait.PLAYFUL);
        boolean isCurious = traits.stream().anyMatch(t -> t == PetTrait.CURIOUS);
        boolean isClingy = traits.stream().anyMatch(t -> t == PetTrait.CLINGY);
        boolean isGrumpy = traits.stream().anyMatch(t -> t == PetTrait.GRUMPY);

        // Critical needs override everything.
        if (hunger < 10) return Mood.HUNGRY;
        if (energy < 10) return isLazy ? Mood.DROWSY : Mood.TIRED;
        if (happiness < 10) return isClingy ? Mood.LONELY : Mood.SAD;

        // Low all-around: ANXIOUS
        if (hunger < 25 && happiness < 25) return Mood.ANXIOUS;

        // Moderate low stats
        if (hunger < 30 || happiness < 30) {
            return isGrumpy ? Mood.BORED : Mood.SAD;
        }

        // Positive states: cheerful pets reach the top threshold more easily
        double threshold = isCheerful ? 60 : 80;

        if (hunger > threshold && happiness > threshold && energy > threshold) {
            if (isPlayful)
                return Mood.PLAYFUL;
            if (isCurious)
                return Mood.CURIOUS;
            return Mood.ECSTATIC;
        }

        if (happiness > 70 && energy > 50) {
            if (isPlayful && energy > 70)
                return Mood.PLAYFUL;
            return Mood.HAPPY;
        }

        if (energy < 30)
            return isLazy ? Mood.DROWSY : Mood.TIRED;

        if (isCurious && happiness > 50)
            return Mood.CURIOUS;
        if (isPlayful && happiness > 60)
            return Mood.MISCHIEVOUS;

        return Mood.CONTENT;
    }

    public String getMoodDisplay() {
        return capitalize(getMood().name());
    }

    public int getMoodColor() {
        return switch (getMood()) {
            case ECSTATIC -> 0xFFFFDD00;
            case HAPPY -> 0xFF44FF44;
            case CONTENT -> 0xFFAAFFAA;
            case BORED -> 0xFFAAAA44;
            case SAD -> 0xFF6666FF;
            case HUNGRY -> 0xFFFF8844;
            case TIRED -> 0xFF8888AA;
            case PLAYFUL -> 0xFFFFAA00;
            case CURIOUS -> 0xFF44CCFF;
            case MISCHIEVOUS -> 0xFFCC44CC;
            case DROWSY -> 0xFF9999BB;
            case EXCITED -> 0xFFFF44FF;
            case LONELY -> 0xFFAA88FF;
            case ANXIOUS -> 0xFFFF6666;
        };
    }

    /**
     * Get the mood overlay icon character for rendering over the pet.
     */
    public String getMoodIcon() {
        return switch (getMood()) {
            case ECSTATIC -> "\u2728";
            case HAPPY -> "\u263a";
            case CONTENT -> "\u2665";
            case BORED -> "\u2022";
            case SAD -> "\u2639";
            case HUNGRY -> "\u2615";
            case TIRED -> "\u2726";
            case PLAYFUL -> "\u2605";
            case CURIOUS -> "\u2753";
            case MISCHIEVOUS -> "\u2620";
            case DROWSY -> "\u2604";
            case EXCITED -> "\u2764";
            case LONELY -> "\u2661";
            case ANXIOUS -> "\u2757";
        };
    }

    // ---- Tick ----

    /**
     * Called every client tick. Decays stats periodically and saves.
     */
    public void tick() {
        KennelSlot slot = getActiveSlot();
        if (slot == null) return;

        tickCounter++;
        if (tickCounter < TICKS_PER_DECAY) return;
        tickCounter = 0;

        // --- Natural stat decay (once per decay interval) ---
        double hungerDecay = 0.00833;
        double happyDecay = 0.005;
        double energyDecay = 0.00333;

        slot.setHunger(slot.getHunger() - hungerDecay);
        slot.setHappiness(slot.getHappiness() - happyDecay);
        slot.setEnergy(slot.getEnergy() - energyDecay);

        // Extra happiness drain when hunger is 0%
        if (slot.getHunger() <= 0) {
            slot.setHappiness(slot.getHappiness() - happyDecay);
        }

        // --- Player movement: moving boosts happiness, resting restores energy ---
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();
            double dx = px - lastPlayerX, dy = py - lastPlayerY, dz = pz - lastPlayerZ;
            double moveSq = dx * dx + dy * dy + dz * dz;

            // Player moved more than 0.5 blocks since the last check
            if (moveSq > 0.25) {
                slot.setHappiness(slot.getHappiness() + 0.002);
            } else {
                // Energy regen when player is resting
                slot.setEnergy(slot.getEnergy() + 0.002);
            }

            lastPlayerX = px;
            lastPlayerY = py;
            lastPlayerZ = pz;
        }

        // Update mood in slot
        slot.setMood(getMood().name());

        // Periodic save
        saveCounter++;
        if (saveCounter >= TICKS_PER_SAVE / TICKS_PER_DECAY) {
            saveCounter = 0;
            config.saveKennel(config.getKennelManager());
        }
    }

    private String capitalize(String s) {
        if (s == null || s.isEmpty())
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }
}
