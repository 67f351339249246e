/* Stand-in for the host class net.minecraft.sounds.SoundEvents: only what the mod calls.
 * The note block sounds are holders (the mod reads them with value()), the rest plain events. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Makes each event from its id without registering it; the note block holders are direct, where
 * the game's are registry references.
 */
public class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = event("entity.allay.ambient_without_item");
    public static final SoundEvent ALLAY_ITEM_GIVEN = event("entity.allay.item_given");
    public static final SoundEvent BUNDLE_REMOVE_ONE = event("item.bundle.remove_one");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent GRAVEL_BREAK = event("block.gravel.break");
    public static final SoundEvent ITEM_PICKUP = event("entity.item.pickup");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent VILLAGER_AMBIENT = event("entity.villager.ambient");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(event("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(event("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(event("block.note_block.chime"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HARP = Holder.direct(event("block.note_block.harp"));

    private static SoundEvent event(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
