/*
 * Runs a client-side October event from one static tick() entry point. It checks the config flag
 * and the real or previewed month, plays a chat story once a year, then on overworld nights
 * circles particle ghosts around the live pet and drops cookie entities near it to collect. All
 * state is static and shared across calls: a lazily loaded Record saved as JSON in the config
 * directory, the list of spawned sweets with the level they were added to, and several tick
 * counters. Order inside tick() matters. The story runs before the pet check and holds back ghosts
 * and sweets until it ends, and sweets are cleared whenever the event, the level or the night
 * ends.
 */
package com.norvizo.season;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvizo.Norvizo;
import com.norvizo.compat.PlatformConfig;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.memory.PetMemoryStore;
import com.norvizo.spawn.ClientEntityIds;
import com.norvizo.spawn.PetSpawnHandler;
import com.norvizo.state.PetStateManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pumpkin Hollow - the free October event.
 *
 * Three pieces, all client-side:
 *   - the story: once a year, when a pet is out, a short story plays in chat and
 *     announces the free Pumpkin Hat.
 *   - friendly ghosts: spectral wisps circling the pet at night in the overworld.
 *   - trick-or-treat: every ~40s of night a wrapped sweet drops near the pet for
 *     the player to pick up. Each one restores a little happiness and hunger; the
 *     first of the year is also kept as a memory.
 *
 * Amounts are deliberately tiny: a way to spend ten minutes, never a chore.
 */
public final class PumpkinHollow {

    private PumpkinHollow() {}

    // --- when is it on ------------------------------------------------------

    private static final int HOLLOW_MONTH = 10;

    public static int month() {
        // A preview month in 1..12 overrides the calendar so October can be tried at any time; any
        // other value, such as 0, falls through to the system date.
        int preview = Norvizo.getInstance().getConfig().getSeasonPreviewMonth();
        if (preview >= 1 && preview <= 12) return preview;
        return LocalDate.now().getMonthValue();
    }

    /** The Hollow is up for the whole of October (and during October previews). */
    public static boolean isActive() {
        return Norvizo.getInstance().getConfig().isSeasonalEnabled()
                && month() == HOLLOW_MONTH;
    }

    /** True during the moonlit half of the world clock. */
    public static boolean isNight(Level level) {
        // Rejecting a null level and non-overworld dimensions first means callers may pass
        // Minecraft's level before a world is loaded, and other dimensions never count as night.
        if (level == null || level.dimension() != Level.OVERWORLD) return false;
        // Day time keeps growing across days, so it is reduced to one 24000-tick day; for example
        // 37500 becomes 13500, which lies inside the open range 13000..23000 and counts as night.
        long day = level.getDayTime() % 24000L;
        return day > 13000L && day < 23000L;
    }

    public static boolean isHollowNight() {
        return isActive() && isNight(Minecraft.getInstance().level);
    }

    // --- account record -----------------------------------------------------
    // Persisted like the other seasons: enough state to honour "this happens
    // once a year" and "the first sweet of the year is the big one".

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each year field holds the calendar year its one-off moment last fired; 0 means never, so
     * comparing against year() lets every moment fire again in a new year.
     */
    private static class Record {
        int storyYear = 0;
        int firstGhostYear = 0;
        int firstSweetYear = 0;
        int sweetsFound = 0;
    }

    /**
     * Only record() assigns this, once, so after the first load the in-memory copy is what save()
     * always writes.
     */
    private static Record record;

    private static Path file() {
        return PlatformConfig.configDir().resolve("norvizo").resolve("hollow.json");
    }

    /**
     * A missing file, a failed read, or JSON that parses to null all end with a fresh default
     * Record, so callers never receive null.
     */
    private static Record record() {
        if (record != null) return record;
        Path f = file();
        if (Files.exists(f)) {
            try {
                record = GSON.fromJson(Files.readString(f), Record.class);
            } catch (Exception e) {
                Norvizo.LOGGER.warn("Failed to load hollow record: {}", e.getMessage());
            }
        }
        if (record == null) record = new Record();
        return record;
    }

    private static void save() {
        try {
            Path f = file();
            // The norvizo folder is created on first save; failures are only logged so the tick
            // loop is never interrupted.
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(record()));
        } catch (IOException e) {
            Norvizo.LOGGER.warn("Failed to save hollow record: {}", e.getMessage());
        }
    }

    /**
     * This is always the system year; the preview setting changes only the month.
     */
    private static int year() {
        return LocalDate.now().getYear();
    }

    /** Total sweets found by this account. */
    public static int sweetsFound() {
        return record().sweetsFound;
    }

    // --- the Hollow itself --------------------------------------------------

    private static final int FIRST_SWEET_TICKS = 160;   // ~8s of hollow night before the first drop
    private static final int SWEET_INTERVAL_TICKS = 800; // then one roughly every 40s
    /**
     * Counts sweets still lying in the world; when the cap is reached the drop timer has already
     * been reset, so the next attempt waits a full interval.
     */
    private static final int MAX_SWEETS = 3;             // sweets pending at any one time
    private static final double SWEET_MIN_DIST = 2.0;
    private static final double SWEET_MAX_DIST = 3.0;
    /**
     * Compared with squared distances to skip a square root; 1.4 squared is 1.96.
     */
    private static final double PICKUP_RANGE_SQ = 1.4 * 1.4;

    private static final int GHOST_COUNT = 2;

    /** Client-side ItemEntities standing in for the dropped sweets. */
    private static final List<ItemEntity> SWEETS = new ArrayList<>();
    /**
     * tick() compares this by identity with the client's current level to spot a world or
     * dimension switch.
     */
    private static Level sweetsLevel;
    private static int sweetTimer = FIRST_SWEET_TICKS;
    /**
     * Last tick's night state, kept to detect the exact day-to-night edge.
     */
    private static boolean wasNight = false;
    /**
     * Also drives the ghost orbit positions and the cadence of the sweet sparkles.
     */
    private static int ghostTicks = 0;
    /**
     * Starting at 0 makes the first ghost tick play a sound at once.
     */
    private static int ghostSoundTimer = 0;

    /** Index of the next story line, or -1 when the story isn't playing. */
    private static int storyLine = -1;
    private static int storyTimer = 0;
    private static final int STORY_LINE_TICKS = 100; // 5s between the story's chat beats

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no player, no level, or the event off, all transient state is reset so a later
        // start begins cleanly; storyYear was saved when the story began, so a story cut off here
        // does not start again that year.
        if (mc.player == null || mc.level == null || !isActive()) {
            clearSweets();
            storyLine = -1;
            wasNight = false;
            return;
        }
        // mode flipped, dimension changed, or saves swapped under us: drop stale
        // client entities so we never render into a level they didn't belong to
        if (sweetsLevel != mc.level) clearSweets();

        LivingEntity pet = petEntity();
        // Called before the pet check so a story already playing keeps printing without a pet;
        // tickStory itself refuses to start a new story while pet is null.
        tickStory(pet);
        if (pet == null) return;

        boolean night = isNight(mc.level);
        // Only the day-to-night transition resets the timer, so sweet timing is not restarted on
        // every night tick.
        if (night && !wasNight) {
            // nightfall: a fresh spawn timer so the first treat lands a few
            // seconds in, not the instant night falls
            sweetTimer = FIRST_SWEET_TICKS;
        }
        wasNight = night;
        if (!night) {
            clearSweets();
            return;
        }
        // no ghost company or sweet drops while the story line is still playing
        if (storyLine >= 0) return;

        tickGhosts(pet);
        tickSweets(mc, pet);
    }

    // --- the story ----------------------------------------------------------

    private static final String[] STORY = {
        "Past the last fence there's a hollow where the pumpkins grow wild.",
        "The moon is up, the mist has settled, and nobody has tidied here in a very long time.",
        "{pet} found a dry patch under the harvest moon, and decided this is home.",
        "The rest is up to you two. Light the lanterns, and see who visits after dark."
    };

    private static void tickStory(LivingEntity pet) {
        if (storyLine < 0) {
            if (pet == null) return;
            if (record().storyYear == year()) return;
            record().storyYear = year();
            save();
            storyLine = 0;
            storyTimer = 0;
            chat(Component.literal("Pumpkin Hollow").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal(" - October's free event").withStyle(ChatFormatting.GRAY)));
        }
        if (storyTimer-- > 0) return;
        if (storyLine < STORY.length) {
            // A null name falls back to "Your pet" so the {pet} placeholder is always replaced.
            String name = Norvizo.getInstance().getStateManager().getPetName();
            chat(Component.literal(STORY[storyLine].replace("{pet}", name == null ? "Your pet" : name))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
            storyLine++;
            storyTimer = STORY_LINE_TICKS;
        } else {
            chat(Component.literal("The Pumpkin Hat is in the Wardrobe, free. Seasonal events can be turned off in Settings.")
                .withStyle(ChatFormatting.GRAY));
            // Returning to -1 lets tick() run ghosts and sweets on the next call, while the saved
            // storyYear stops a restart.
            storyLine = -1; // done
        }
    }

    // --- friendly ghosts ----------------------------------------------------

    private static void tickGhosts(LivingEntity pet) {
        ghostTicks++;
        Level level = pet.level();
        for (int g = 0; g < GHOST_COUNT; g++) {
            Vec3 p = ghostPos(pet, g, ghostTicks);
            // a faint spectral wisp - cheap client particles, no real entity so
            // nothing can accidentally pick one up or attack it
            if (ghostTicks % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    level.addParticle(ParticleTypes.WHITE_SMOKE,
                        p.x + (RANDOM.nextDouble() - 0.5) * 0.25,
                        p.y + RANDOM.nextDouble() * 0.35,
                        p.z + (RANDOM.nextDouble() - 0.5) * 0.25,
                        0, 0.004, 0);
                }
            }
            // Ghost 0 glints when the remainder is 0 and ghost 1 when it is 5, so each flashes
            // every 10 ticks, half a period apart; this pattern only covers values of g where g*5
            // < 10.
            if (ghostTicks % 10 == g * 5) {
                level.addParticle(ParticleTypes.END_ROD, p.x, p.y + 0.4, p.z, 0, 0.002, 0);
            }
        }
        // Shows the ghost bubble once per calendar year, on the first night tick with ghosts.
        if (record().firstGhostYear != year()) {
            record().firstGhostYear = year();
            save();
            PetInteractionHandler.showBubble("*points* A little ghost! It's only here for company.");
        }
        if (--ghostSoundTimer <= 0) {
            // The next delay is 600 plus 0..29 times 20 ticks, i.e. 600..1180 ticks, about 30 to
            // 59 seconds; a random ghost's current position is used as the source.
            ghostSoundTimer = 30 * 20 + RANDOM.nextInt(30) * 20;
            Vec3 p = ghostPos(pet, RANDOM.nextInt(GHOST_COUNT), ghostTicks);
            playAt(level, p, SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, 0.25f, 1.5f);
        }
    }

    /**
     * A phase of g*π puts the two ghosts on opposite sides. The angle advances 0.012 rad per tick,
     * one lap in about 524 ticks. The radius swings between 2.2 and 3.8 blocks, and the height
     * bobs 1.6 ± 0.25 above the pet's feet.
     */
    private static Vec3 ghostPos(LivingEntity pet, int g, int t) {
        double phase = g * Math.PI;
        double angle = t * 0.012 + phase;
        double radius = 3.0 + Math.sin(t * 0.02 + g) * 0.8;
        double bob = Math.sin(t * 0.08 + g * 2) * 0.25;
        return new Vec3(
            pet.getX() + Math.cos(angle) * radius,
            pet.getY() + 1.6 + bob,
            pet.getZ() + Math.sin(angle) * radius);
    }

    // --- trick or treat -----------------------------------------------------

    private static void tickSweets(Minecraft mc, LivingEntity pet) {
        // forget sweets that were removed elsewhere (a removed sweet would
        // otherwise pin the cap forever)
        SWEETS.removeIf(sweet -> sweet.isRemoved());

        // Iterates over a copy because the body removes from SWEETS. The return means at most one
        // sweet is collected per tick, and the drop timer is not advanced on that tick.
        for (ItemEntity sweet : new ArrayList<>(SWEETS)) {
            if (sweet.distanceToSqr(mc.player) < PICKUP_RANGE_SQ) {
                SWEETS.remove(sweet);
                sweet.discard();
                onSweetFound(pet);
                return;
            }
            // a lazy crinkle sparkle so newly-dropped sweets catch the eye
            if (ghostTicks % 15 == 0) {
                sweet.level().addParticle(ParticleTypes.WAX_ON,
                    sweet.getX(), sweet.getY() + 0.3, sweet.getZ(), 0, 0.02, 0);
            }
        }

        if (--sweetTimer > 0) return;
        sweetTimer = SWEET_INTERVAL_TICKS;
        if (SWEETS.size() >= MAX_SWEETS) return;
        dropSweet(pet);
    }

    /**
     * Makes up to eight tries at random points on a ring 2 to 3 blocks from the pet; the first
     * point with ground below gets a cookie. If all eight fail, nothing drops until the next
     * interval.
     */
    private static void dropSweet(LivingEntity pet) {
        Level level = pet.level();
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2;
            double dist = SWEET_MIN_DIST + RANDOM.nextDouble() * (SWEET_MAX_DIST - SWEET_MIN_DIST);
            double x = pet.getX() + Math.cos(angle) * dist;
            double z = pet.getZ() + Math.sin(angle) * dist;
            Double y = groundY(level, x, pet.getY(), z);
            if (y == null) continue;

            // Spawned 0.6 above the found surface so it can settle down onto the block.
            ItemEntity sweet = new ItemEntity(level, x, y + 0.6, z, new ItemStack(Items.COOKIE));
            sweet.setId(ClientEntityIds.next());
            // a small upward pop as it appears
            sweet.setDeltaMovement(0, 0.1, 0);
            // On a non-client level the whole drop ends here, without tracking the entity or
            // trying another spot.
            if (!(level instanceof ClientLevel clientLevel)) return;
            clientLevel.addEntity(sweet);
            SWEETS.add(sweet);
            // Recorded so tick() can clear these sweets if the client switches to another level.
            sweetsLevel = level;

            // ghostly little poof so it reads as a ghost gift
            for (int i = 0; i < 6; i++) {
                level.addParticle(ParticleTypes.WHITE_SMOKE,
                    x + (RANDOM.nextDouble() - 0.5) * 0.4,
                    y + 0.8 + RANDOM.nextDouble() * 0.4,
                    z + (RANDOM.nextDouble() - 0.5) * 0.4,
                    0, 0.01, 0);
            }
            playAt(level, new Vec3(x, y, z), SoundEvents.ALLAY_ITEM_GIVEN, 0.4f, 1.3f);
            PetInteractionHandler.showBubble("*ears perk up* A ghost left something behind. Trick or treat?");
            return;
        }
    }

    private static void onSweetFound(LivingEntity pet) {
        // small thanks: a little happiness and a little hunger, never enough to
        // matter - this is for fun, not for farming
        PetStateManager state = Norvizo.getInstance().getStateManager();
        // The caps keep values at most 100; for example, happiness 98 plus 4 becomes 100.
        state.setHappiness(Math.min(100.0, state.getHappiness() + 4));
        state.setHunger(Math.min(100.0, state.getHunger() + 3));
        state.saveAndSync();

        Record rec = record();
        rec.sweetsFound++;
        // Computed before stamping the year; the stamp, the counter and the year all go to disk in
        // the single save() below.
        boolean first = rec.firstSweetYear != year();
        if (first) {
            rec.firstSweetYear = year();
            // first sweet of the year: the big one - a moment worth keeping
            int slot = Norvizo.getInstance().getConfig().getKennelManager().getActiveSlotIndex();
            Norvizo.getInstance().getMemoryStore().remember("a ghost left them a wrapped sweet one October night", PetMemoryStore.Kind.SHARED, slot);
        }
        save();

        Level level = pet.level();
        for (int i = 0; i < 6; i++) {
            level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                pet.getX() + (RANDOM.nextDouble() - 0.5) * 0.8,
                pet.getY() + 0.3 + RANDOM.nextDouble() * 0.5,
                pet.getZ() + (RANDOM.nextDouble() - 0.5) * 0.8,
                0, 0.05, 0);
        }
        if (Norvizo.getInstance().getConfig().isSoundsEnabled()) {
            Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BUNDLE_REMOVE_ONE, 1.2f));
        }
        String[] lines = {
            "A wrapped sweet! *unwraps it* Treat!",
            "*crinkle crinkle* Ooh, a sweet. You're sharing, right?",
            "Trick or treat? Treat. Always treat."
        };
        PetInteractionHandler.showBubble(first ? lines[0] : lines[RANDOM.nextInt(lines.length)]);
    }

    // --- chatter ------------------------------------------------------------

    private static final String[] NIGHT_CHATTER = {
        "*watches the dark* The ghosts out tonight are the friendly kind. I checked.",
        "*sniffs* Pumpkins and candle smoke. Best month of the year.",
        "Trick or treat? ...I pick treat. I always pick treat.",
        "*hides behind you, then peeks out* I wasn't scared. Much.",
        "The moon's so big tonight. Do you think it's a pumpkin moon?",
        "*whispers* If a ghost waves, we wave back. That's the rule."
    };

    /** Maybe a Hollow-themed night line for the ambient chatter loop. */
    public static String nightChatter() {
        // nextFloat is in [0,1), so even on a Hollow night a line comes back only about 40% of the
        // time; callers must handle null.
        if (!isHollowNight() || RANDOM.nextFloat() > 0.4f) return null;
        return NIGHT_CHATTER[RANDOM.nextInt(NIGHT_CHATTER.length)];
    }

    // --- helpers ------------------------------------------------------------

    /** Remove any sweets still on the floor. */
    public static void clearSweets() {
        // Entities already removed elsewhere are skipped; clearing sweetsLevel makes the next drop
        // record its own level afresh.
        for (ItemEntity sweet : SWEETS) {
            if (!sweet.isRemoved()) sweet.discard();
        }
        SWEETS.clear();
        sweetsLevel = null;
    }

    private static final Random RANDOM = new Random();

    /**
     * Scans six block positions, from two above y down to three below, for a solid block with air
     * above it, and returns that block's top. Example: pet at y 64.0 standing on a block at 63, so
     * the scan starts at 66 and stops at 63, returning 64.0. It returns null if no such block is
     * found, such as over a deeper drop.
     */
    private static Double groundY(Level level, double x, double y, double z) {
        BlockPos start = BlockPos.containing(x, y + 2, z);
        for (int dy = 0; dy < 6; dy++) {
            BlockPos p = start.below(dy);
            if (level.getBlockState(p.above()).isAir() && !level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                return p.getY() + 1.0;
            }
        }
        return null;
    }

    /**
     * The spawn handler's entity wins, and the behavior manager's managed entity is the fallback;
     * a removed or dead entity counts as no pet.
     */
    private static LivingEntity petEntity() {
        PetSpawnHandler spawn = Norvizo.getInstance().getSpawnHandler();
        LivingEntity pet = spawn != null ? spawn.getPetEntity() : null;
        if (pet == null) pet = PetBehaviorManager.getManagedEntity();
        return (pet != null && !pet.isRemoved() && pet.isAlive()) ? pet : null;
    }

    private static void playAt(Level level, Vec3 p, SoundEvent sound, float volume, float pitch) {
        if (!Norvizo.getInstance().getConfig().isSoundsEnabled()) return;
        // A local sound plays only on this client at the given point; the config check above mutes
        // all event sounds together.
        level.playLocalSound(p.x, p.y, p.z, sound, SoundSource.NEUTRAL, volume, pitch, false);
    }

    private static void chat(Component msg) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // False sends the message to chat, not the action bar.
        player.displayClientMessage(msg, false);
    }
}
