/*
 * Runs a client-side digging minigame for the pet. A manual request or an occasional automatic
 * roll starts a sniff, tick() moves it through timed sniffing and digging phases, and resolveFind
 * then grants either an unfound keepsake or an ordinary find. Each find updates that slot's
 * progress, happiness and memory, and is shown with particles, sounds and a bubble. Per-slot
 * progress lives in a static map that is loaded lazily from JSON through record() and written back
 * whole by save(). The phase, timer and roll counter are shared static state, so tick() must run
 * every client tick or a started sniff never finishes.
 */
package com.norvizo.garden;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.memory.PetMemoryStore;
import com.norvizo.state.PetStateManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keepsake hunt — the pet sniffs the ground to dig things up.
 *
 * Two layers:
 * <ul>
 *   <li><b>Ordinary finds</b> are what most digs turn up; they are only
 *       counted.</li>
 *   <li><b>Keepsakes</b> are a small set of treasures, each found once per
 *       slot with some chance on any dig. Sniffs start either on request or,
 *       now and then, on the pet's own accord. Finding all of them wakes
 *       the old Heart Tree.</li>
 * </ul>
 *
 * Everything is rendered out of particles and sounds; the finds live in a
 * tiny per-slot JSON file ({@code config/norvizo/keepsakes.json}).
 */
public final class KeepsakeHunt {

    /**
     * All members are static, so the private constructor only stops instances being made.
     */
    private KeepsakeHunt() {}

    /** A thing the pet can dig up. Keepsake iff it counts toward the tree. */
    public record Thing(String id, String name, boolean keepsake) {
        /** "a stick" / "an acorn" / "a blue marble" — for bubbles. */
        public String withArticle() {
            // Only the first letter is checked against the five vowels, so "acorn" gives "an
            // acorn" and "blue marble" gives "a blue marble"; charAt(0) needs a non-empty name.
            char c = Character.toLowerCase(name.charAt(0));
            boolean vowel = c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u';
            return (vowel ? "an " : "a ") + name;
        }
    }

    /**
     * Plain finds are picked uniformly when no keepsake is rolled; they only raise the
     * ordinaryFinds counter and are never stored by id.
     */
    public static final List<Thing> ORDINARY = List.of(
            new Thing("stick", "stick", false),
            new Thing("pebble", "pebble", false),
            new Thing("acorn", "acorn", false),
            new Thing("pinecone", "pinecone", false),
            new Thing("feather", "feather", false),
            new Thing("shell", "snail shell", false),
            new Thing("leaf", "red leaf", false),
            new Thing("conker", "conker", false));

    /**
     * The size of this list is the number of ids a slot's found list must reach before the Heart
     * Tree wakes.
     */
    public static final List<Thing> KEEPSAKES = List.of(
            new Thing("marble", "blue marble", true),
            new Thing("bell", "little bell", true),
            new Thing("button", "brass button", true),
            new Thing("ribbon", "faded ribbon", true),
            new Thing("key", "tiny key", true),
            new Thing("coin", "worn coin", true),
            new Thing("whistle", "old whistle", true),
            new Thing("arrowhead", "arrowhead", true));

    /** Cooldown between manual sniffs. */
    public static final long SNIFF_COOLDOWN_MS = 10 * 60 * 1000L;

    /** Minimum time between two automatic sniffs. */
    private static final long AUTO_INTERVAL_MS = 30 * 60 * 1000L;
    /**
     * This is rolled once per idle second after the spacing gates in tick() pass, so at 2% a sniff
     * comes after about 50 seconds on average.
     */
    private static final double AUTO_CHANCE_PER_SECOND = 0.02;
    /**
     * This is the chance per finished dig of getting a keepsake while any remain unfound;
     * otherwise the dig yields an ordinary find.
     */
    private static final double KEEPSAKE_CHANCE = 0.35;

    /**
     * Both durations are counted in client ticks, at twenty ticks per second.
     */
    private static final int SNIFF_TICKS = 50; // ~2.5s nose walking
    private static final int DIG_TICKS = 60;   // ~3s digging

    /** Looks a thing up by id among keepsakes, then ordinary finds; null if unknown. */
    public static Thing thing(String id) {
        // Keepsakes are searched first, so a keepsake would win if an id ever appeared in both
        // lists.
        for (Thing t : KEEPSAKES) {
            if (t.id().equals(id)) return t;
        }
        for (Thing t : ORDINARY) {
            if (t.id().equals(id)) return t;
        }
        return null;
    }

    // ------------------------------------------------------------ persistence

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared generator drives the auto rolls, the particle jitter, the find choice and the
     * bubble line choice.
     */
    private static final Random RANDOM = new Random();

    /**
     * Gson fills and writes these public fields by name; found holds keepsake ids in the order
     * they were dug up.
     */
    public static class SlotRecord {
        public List<String> found = new ArrayList<>();
        public int ordinaryFinds = 0;
        public long lastSniffAt = 0;      // manual sniffs only
        public long lastAutoSniffAt = 0;  // only the background layer
        public boolean heartTreeAwake = false;
    }

    /**
     * This map is keyed by slot index and filled once by ensureLoaded; records for new slots are
     * added on demand by record().
     */
    private static final Map<Integer, SlotRecord> RECORDS = new HashMap<>();
    private static boolean loaded = false;

    private static Path file() {
        return PlatformConfig.configDir().resolve("norvizo").resolve("keepsakes.json");
    }

    /**
     * The flag is set before reading, so a missing or unreadable file is never retried; the map
     * then starts empty and the next save() overwrites the file.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        Path path = file();
        if (!Files.exists(path)) return;
        try {
            // The TypeToken lets Gson turn the JSON object's string keys back into Integer slot
            // keys.
            Map<Integer, SlotRecord> data = GSON.fromJson(Files.readString(path),
                    new TypeToken<Map<Integer, SlotRecord>>() {}.getType());
            // fromJson returns null for empty content, which would leave the map empty.
            if (data != null) RECORDS.putAll(data);
        } catch (Exception e) {
            Norvizo.LOGGER.warn("Failed to load keepsakes: {}", e.getMessage());
        }
    }

    /**
     * The whole map is written each time. createDirectories covers the first save, and a failed
     * write is only logged, so progress stays in memory.
     */
    private static synchronized void save() {
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(RECORDS));
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to save keepsakes: {}", e.getMessage());
        }
    }

    /**
     * The same live record is returned on every call, so callers mutate it directly; changes reach
     * disk only on the next save().
     */
    public static synchronized SlotRecord record(int slot) {
        ensureLoaded();
        return RECORDS.computeIfAbsent(slot, k -> new SlotRecord());
    }

    private static int activeSlot() {
        return Norvizo.getInstance().getConfig().getKennelManager().getActiveSlotIndex();
    }

    /**
     * A copy is returned, so callers cannot change the stored list.
     */
    public static List<String> found(int slot) { return new ArrayList<>(record(slot).found); }
    public static boolean isFound(int slot, String id) { return record(slot).found.contains(id); }
    public static int ordinaryFinds(int slot) { return record(slot).ordinaryFinds; }
    public static boolean isHeartTreeAwake(int slot) { return record(slot).heartTreeAwake; }

    /**
     * start() checks only the phase, so the manual cooldown is enforced here and not when a sniff
     * starts.
     */
    public static boolean canSniff() {
        return sniffCooldownRemainingSeconds() <= 0 && phase == Phase.IDLE;
    }

    public static int sniffCooldownRemainingSeconds() {
        long elapsed = System.currentTimeMillis() - record(activeSlot()).lastSniffAt;
        // A sniff 4 minutes ago leaves 600000 − 240000 = 360000 ms, which is 360 s. Integer
        // division truncates, so 999 ms left reads as 0, and an unset lastSniffAt of 0 is always
        // ready.
        return (int) Math.max(0, (SNIFF_COOLDOWN_MS - elapsed) / 1000);
    }

    public static boolean isBusy() { return phase != Phase.IDLE; }

    // ----------------------------------------------------------- sniff runtime

    private enum Phase { IDLE, SNIFFING, DIGGING }

    /**
     * This runtime state is shared across slots and never persisted, so a sniff in progress does
     * not survive a restart.
     */
    private static Phase phase = Phase.IDLE;
    private static int timer = 0;
    private static boolean currentIsAuto = false;

    /** Starts a manual sniff. Returns a refusal line for chat, or null. */
    public static String startSniff() {
        return start(false);
    }

    /**
     * All refusals are checked before any timestamp is stamped. A refused request therefore costs
     * no cooldown, while an accepted one is saved at once, even if the sniff is later abandoned.
     */
    private static String start(boolean auto) {
        if (phase != Phase.IDLE) return "*already busy sniffing*";
        LivingEntity pet = petEntity();
        if (pet == null || Minecraft.getInstance().level == null) {
            return "*looks around* I need to be out in the world to sniff around!";
        }
        if (groundBelow(pet) == null) {
            return "*sniffs the air* Nothing to dig here. Let's find some grass or dirt.";
        }

        SlotRecord rec = record(activeSlot());
        long now = System.currentTimeMillis();
        // An automatic sniff stamps only its own field, so it never starts the manual cooldown.
        if (auto) rec.lastAutoSniffAt = now; else rec.lastSniffAt = now;
        save();

        currentIsAuto = auto;
        phase = Phase.SNIFFING;
        timer = SNIFF_TICKS;
        PetInteractionHandler.showBubble(auto
                ? "*stops and sniffs the ground* Hm? Something's here..."
                : "*nose to the ground* Sniff sniff... this way!");
        return null;
    }

    private static int autoTickCounter = 0;

    /** Runs once per client tick. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops any sniff in progress back to idle with no find.
        if (mc.player == null || mc.level == null) {
            phase = Phase.IDLE;
            return;
        }

        LivingEntity pet = petEntity();
        switch (phase) {
            case IDLE -> {
                autoTickCounter++;
                // Twenty idle ticks make one roll attempt, roughly once a second.
                if (autoTickCounter < 20) return; // roll attempts once a second
                autoTickCounter = 0;
                if (pet == null) return;
                // Background sniff: rare, spaced out, and never right after a manual one
                SlotRecord rec = record(activeSlot());
                long now = System.currentTimeMillis();
                if (now - rec.lastAutoSniffAt < AUTO_INTERVAL_MS) return;
                // A 2-minute grace period after any manual sniff keeps an automatic one from
                // following it straight away.
                if (now - rec.lastSniffAt < 2 * 60 * 1000) return;
                // The roll returns unless the draw falls at or below the chance, so it passes
                // about 2% of the time.
                if (RANDOM.nextDouble() > AUTO_CHANCE_PER_SECOND) return;
                if (groundBelow(pet) == null) return;
                start(true);
            }
            case SNIFFING -> {
                if (pet == null) { phase = Phase.IDLE; return; }
                timer--;
                // The timer is decremented first, so it counts 49 down to 0. It hits a multiple of
                // six at 48, 42 … 6 and 0, giving nine dust puffs.
                if (timer % 6 == 0) {
                    pet.level().addParticle(ParticleTypes.CLOUD,
                            pet.getX() + (RANDOM.nextDouble() - 0.5) * 0.4, pet.getY() + 0.15,
                            pet.getZ() + (RANDOM.nextDouble() - 0.5) * 0.4, 0, 0.01, 0);
                }
                // When the timer runs out, the sniff switches straight to digging with a fresh
                // 60-tick timer.
                if (timer <= 0) {
                    phase = Phase.DIGGING;
                    timer = DIG_TICKS;
                    PetInteractionHandler.showBubble("*digs furiously* Almost... got it...");
                }
            }
            case DIGGING -> {
                if (pet == null) { phase = Phase.IDLE; return; }
                timer--;
                BlockState ground = groundBelow(pet);
                // The particles take the colour of the ground block and appear three at a time on
                // even ticks. If the pet leaves diggable ground they stop, but the dig still
                // counts down.
                if (ground != null && timer % 2 == 0) {
                    Level level = pet.level();
                    for (int i = 0; i < 3; i++) {
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                                pet.getX() + (RANDOM.nextDouble() - 0.5) * 0.6, pet.getY() + 0.1,
                                pet.getZ() + (RANDOM.nextDouble() - 0.5) * 0.6,
                                (RANDOM.nextDouble() - 0.5) * 0.15, 0.15 + RANDOM.nextDouble() * 0.1,
                                (RANDOM.nextDouble() - 0.5) * 0.15);
                    }
                }
                // With 60 ticks the scrape sound plays at 45, 30, 15 and 0, so four times per dig
                // when sounds are enabled.
                if (timer % 15 == 0 && Norvizo.getInstance().getConfig().isSoundsEnabled()) {
                    pet.level().playLocalSound(pet.getX(), pet.getY(), pet.getZ(),
                            SoundEvents.GRAVEL_BREAK, SoundSource.NEUTRAL, 0.5f,
                            0.9f + RANDOM.nextFloat() * 0.2f, false);
                }
                if (timer <= 0) {
                    // Going idle before the find is resolved means a new sniff can start as soon
                    // as this one ends.
                    phase = Phase.IDLE;
                    resolveFind(pet);
                }
            }
        }
    }

    private static void resolveFind(LivingEntity pet) {
        int slot = activeSlot();
        SlotRecord rec = record(slot);
        PetStateManager state = Norvizo.getInstance().getStateManager();
        Level level = pet.level();

        // Only keepsakes missing from this slot are candidates, so a keepsake can never be found
        // twice.
        List<Thing> unfound = new ArrayList<>();
        for (Thing t : KEEPSAKES) {
            if (!rec.found.contains(t.id())) unfound.add(t);
        }

        // Once every keepsake is found this is always false, so later digs give only ordinary
        // finds.
        boolean keepsake = !unfound.isEmpty() && RANDOM.nextDouble() < KEEPSAKE_CHANCE;

        if (keepsake) {
            Thing found = unfound.get(RANDOM.nextInt(unfound.size()));
            rec.found.add(found.id());
            // A keepsake adds 6 happiness, capped at 100; at 97 it lands on 100.
            state.setHappiness(Math.min(100.0, state.getHappiness() + 6.0));

            Norvizo.getInstance().getMemoryStore().remember(
                    "they found " + found.withArticle() + " together while digging",
                    PetMemoryStore.Kind.SHARED, slot);

            for (int i = 0; i < 8; i++) {
                level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                        pet.getX() + (RANDOM.nextDouble() - 0.5) * 0.8,
                        pet.getY() + 0.3 + RANDOM.nextDouble() * 0.5,
                        pet.getZ() + (RANDOM.nextDouble() - 0.5) * 0.8, 0, 0.05, 0);
            }
            playUi(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.3f);

            // The awake flag makes the Heart Tree reveal and its memory happen only once per slot.
            if (rec.found.size() >= KEEPSAKES.size() && !rec.heartTreeAwake) {
                rec.heartTreeAwake = true;
                for (int i = 0; i < 24; i++) {
                    level.addParticle(ParticleTypes.END_ROD,
                            pet.getX() + (RANDOM.nextDouble() - 0.5) * 1.5,
                            pet.getY() + RANDOM.nextDouble() * 1.5,
                            pet.getZ() + (RANDOM.nextDouble() - 0.5) * 1.5,
                            (RANDOM.nextDouble() - 0.5) * 0.05, 0.08, (RANDOM.nextDouble() - 0.5) * 0.05);
                }
                PetInteractionHandler.showBubble("*gasps* " + found.withArticle()
                        + "... that's all of them! The old Heart Tree is waking up!");
                Norvizo.getInstance().getMemoryStore().remember(
                        "they woke the old Heart Tree together", PetMemoryStore.Kind.SHARED, slot);
            } else {
                // The tally counts after the new find, so the third keepsake shows "(3/8)".
                PetInteractionHandler.showBubble("*digs up " + found.withArticle()
                        + "* A keepsake! I'll remember this one. ("
                        + rec.found.size() + "/" + KEEPSAKES.size() + ")");
            }
        } else {
            Thing found = ORDINARY.get(RANDOM.nextInt(ORDINARY.size()));
            rec.ordinaryFinds++;
            // An ordinary find gives a smaller boost of 2, capped at 100 in the same way.
            state.setHappiness(Math.min(100.0, state.getHappiness() + 2.0));
            playUi(SoundEvents.ITEM_PICKUP, 1.0f);

            String[] lines = {
                    "*proudly presents " + found.withArticle() + "* For you!",
                    "*digs up " + found.withArticle() + "* Ooh. Mine now.",
                    "*sneezes* Just " + found.withArticle() + ". Still counts!",
                    "*trots back with " + found.withArticle() + "* Look what I found!",
            };
            PetInteractionHandler.showBubble(lines[RANDOM.nextInt(lines.length)]);
        }

        // Both outcomes change the record and the pet state, so both are written here after one
        // branch runs.
        save();
        state.saveAndSync();
    }

    /**
     * The spawned pet is preferred, with the managed entity as a fallback; a removed or dead
     * entity counts as no pet.
     */
    private static LivingEntity petEntity() {
        LivingEntity pet = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        if (pet == null) pet = PetBehaviorManager.getManagedEntity();
        if (pet == null || pet.isRemoved() || !pet.isAlive()) return null;
        return pet;
    }

    /** The diggable block under the pet's feet, or null if it isn't ground. */
    private static BlockState groundBelow(LivingEntity pet) {
        Level level = pet.level();
        BlockPos pos = pet.blockPosition();
        // Up to three blocks below the feet are scanned, skipping air, so a pet in a short hop
        // still finds ground. The first solid block decides, and three air blocks give null.
        for (int i = 0; i < 3; i++) {
            BlockState s = level.getBlockState(pos.below(i + 1));
            if (s.isAir()) continue;
            if (s.is(BlockTags.DIRT) || s.is(BlockTags.SAND)
                    || s.is(Blocks.GRAVEL) || s.is(Blocks.MOSS_BLOCK)
                    || s.is(Blocks.SNOW_BLOCK)) {
                return s;
            }
            return null; // hard ground (stone, planks...) — nothing to dig
        }
        return null;
    }

    /**
     * The sound plays as a non-positional UI sound and is skipped entirely when sounds are
     * disabled in the config.
     */
    private static void playUi(SoundEvent sound, float pitch) {
        if (!Norvizo.getInstance().getConfig().isSoundsEnabled()) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch));
    }
}
