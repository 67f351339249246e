/* Stand-in for the host class net.minecraft.world.level.Level: only what the mod calls.
 * Plain world state the mod reads: entities, a block map (unset positions are air), the biome,
 * dimension, day time, weather, light and sky; particles and local sounds are recorded. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final RegistryAccess registryAccess = new RegistryAccess() {
        /** The level's registry for the key; an empty one is made on first use. */
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            synchronized (registries) {
                // Unlike Minecraft, which throws for a registry the level lacks, this makes an
                // empty one.
                return (Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k));
            }
        }
    };
    private Holder<Biome> biome = new Holder.Reference<>(
            ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains")), new Biome());
    private ResourceKey<Level> dimension = OVERWORLD;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private int brightness = 15;
    private boolean canSeeSky = true;

    protected Level() {
    }

    /** Every level here is the client's. */
    public boolean isClientSide() { return true; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() { return damageSources; }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        synchronized (entities) {
            if (!entities.contains(entity)) entities.add(entity);
        }
        return true;
    }

    /** The entities not yet removed. */
    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        synchronized (entities) {
            entities.removeIf(Entity::isRemoved);
            out.addAll(entities);
        }
        return out;
    }

    /** The entities whose bounding box meets the box, leaving out {@code except}. */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (e != except && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        }
        return out;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        synchronized (blocks) {
            BlockState state = blocks.get(pos);
            return state != null ? state : Blocks.AIR.defaultBlockState();
        }
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        synchronized (blocks) {
            if (state == null || state.isAir()) blocks.remove(pos);
            else blocks.put(pos, state);
        }
        // Always reports success; Minecraft returns false when the block is not placed or the
        // state is unchanged.
        return true;
    }

    // ---- biome, dimension, time, weather, light ----

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    /**
     * The one biome set here is what getBiome returns for every position, since it ignores its
     * argument; Minecraft looks the biome up per position.
     */
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    public ResourceKey<Level> dimension() { return dimension; }
    public void setDimension(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public long getDayTime() { return dayTime; }
    public long getOverworldClockTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /**
     * Ignores the position; Minecraft's light depends on the block and sky light there.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return brightness; }
    public void setBrightness(int brightness) { this.brightness = brightness; }

    /**
     * Ignores the position and returns one flag for the whole level, where Minecraft checks the
     * column above the position.
     */
    public boolean canSeeSky(BlockPos pos) { return canSeeSky; }
    public void setCanSeeSky(boolean canSeeSky) { this.canSeeSky = canSeeSky; }

    // ---- effects the player would see or hear ----

    public void addParticle(ParticleOptions particle, double x, double y, double z,
                            double dx, double dy, double dz) {
        // Records the particle as an event instead of spawning it; the motion arguments are
        // ignored.
        standin.Recorder.event("particle", String.format(Locale.ROOT, "%s at %.2f %.2f %.2f", particle, x, y, z));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        // Records the sound as an event instead of playing it; the distance delay flag is ignored.
        standin.Recorder.event("sound", String.format(Locale.ROOT, "%s at %.2f %.2f %.2f volume=%s pitch=%s",
                sound, x, y, z, volume, pitch));
    }
}
