/*
 * Builds a one-paragraph plain-text description of the local player's surroundings and status from
 * the live client world. It reads position, biome, dimension, clock, weather, health, hunger, held
 * item, nearby entity types, light and sky access, in that order. Each part appends a sentence
 * fragment to one StringBuilder, and the joined text is trimmed before it is returned.
 */
package com.norvizo.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

/**
 * Captures a short text snapshot of the player's current context:
 * where they are, what's around them, their status, etc.
 */
public class PlayerContextCapture {

    public static String captureSnapshot() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Before a world is joined, either reference is null, so the snapshot is the empty string
        // rather than a partial description.
        if (player == null || mc.level == null) return "";

        Level level = mc.level;
        StringBuilder ctx = new StringBuilder();

        // Location
        BlockPos pos = player.blockPosition();
        ctx.append("Player is at (").append(pos.getX()).append(", ").append(pos.getY()).append(", ").append(pos.getZ()).append(")");

        // Biome
        try {
            Holder<Biome> biomeHolder = level.getBiome(pos);
            // A biome holder with no registry key prints as "unknown"; otherwise the key's path is
            // used with underscores turned into spaces. Any exception from the lookup drops the
            // biome phrase and leaves just the coordinates.
            String biomeName = biomeHolder.unwrapKey()
                .map(k -> k.identifier().getPath().replace("_", " "))
                .orElse("unknown");
            ctx.append(" in ").append(biomeName);
        } catch (Exception ignored) {}

        // Dimension
        String dimension = level.dimension().identifier().getPath();
        // The overworld is left implicit, while any other dimension adds its path in parentheses
        // with underscores as spaces.
        if (!dimension.equals("overworld")) {
            ctx.append(" (").append(dimension.replace("_", " ")).append(")");
        }
        ctx.append(". ");

        // Time of day
        long dayTime = level.getOverworldClockTime() % 24000;
        String timeDesc;
        // The clock is reduced to a 24000-tick day, so 30000 becomes 6000 and falls in the
        // afternoon band, while 23500 counts as dawn.
        if (dayTime < 6000) timeDesc = "morning";
        else if (dayTime < 12000) timeDesc = "afternoon";
        else if (dayTime < 13000) timeDesc = "sunset";
        else if (dayTime < 23000) timeDesc = "night";
        else timeDesc = "dawn";
        ctx.append("It's ").append(timeDesc).append(". ");

        // Weather
        if (level.isThundering()) {
            ctx.append("There's a thunderstorm. ");
        } else if (level.isRaining()) {
            ctx.append("It's raining. ");
        }

        // Player status
        ctx.append("Player has ").append((int) player.getHealth()).append("/20 health");
        ctx.append(" and ").append(player.getFoodData().getFoodLevel()).append("/20 hunger. ");

        // Held item
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) {
            ctx.append("Holding ").append(held.getHoverName().getString()).append(". ");
        }

        // Nearby entities (within 16 blocks, up to 5 distinct types)
        List<String> nearbyMobs = new ArrayList<>();
        // The search box is the player's bounding box grown by 16 blocks on every side.
        AABB searchBox = player.getBoundingBox().inflate(16.0);
        for (Entity entity : level.getEntities(player, searchBox)) {
            if (entity == player) continue;
            String name = entity.getType().toShortString();
            // Types are deduplicated by short name, and the loop stops as soon as the fifth
            // distinct name is added, so later entities are never examined.
            if (!nearbyMobs.contains(name)) {
                nearbyMobs.add(name);
                if (nearbyMobs.size() >= 5) break;
            }
        }
        if (!nearbyMobs.isEmpty()) {
            ctx.append("Nearby: ").append(String.join(", ", nearbyMobs)).append(". ");
        }

        // Light level
        int light = level.getMaxLocalRawBrightness(pos);
        // A raw brightness below 7 at the player's block counts as dark.
        if (light < 7) {
            ctx.append("It's dark here. ");
        }

        // Underground hint
        if (!level.canSeeSky(pos)) {
            ctx.append("Underground/indoors. ");
        }

        // Every fragment ends with ". ", so trim removes the final trailing space.
        return ctx.toString().trim();
    }
}
