package com.norvizo.kennel;

import com.norvizo.Norvizo;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.util.ArrayList;
import java.util.List;

/**
 * KennelManager — 10-slot family system.
 *
 * Players start with 2 free slots. One pet is active at a time.
 */
public class KennelManager {

    /** Number of free slots all players get at start. */
    private static final int FREE_SLOTS = 2;
    /** Maximum possible kennel slots. */
    private static final int MAX_SLOTS  = 10;
    /** Cost required to unlock each slot (index 0 = slot 1). */
    public static final int[] SLOT_PRICES = {0, 0, 200, 400, 600, 800, 1200, 1600, 2200, 3000};

    /** Returns the cost to purchase a given slot number (1-based). */
    public static int getSlotCost(int slotNumber) {
        if (slotNumber < 1 || slotNumber > SLOT_PRICES.length) return 9999;
        return SLOT_PRICES[slotNumber - 1];
    }

    private final List<KennelSlot> slots;
    private int unlockedSlots;

    public KennelManager(List<KennelSlot> slots, int unlockedSlots) {
        this.slots = slots != null ? new ArrayList<>(slots) : new ArrayList<>();
        this.unlockedSlots = Math.max(FREE_SLOTS, unlockedSlots);
        // Ensure lists are sized up to unlockedSlots
        while (this.slots.size() < this.unlockedSlots) {
            this.slots.add(new KennelSlot());
        }
    }

    // ─── Slot Access ──────────────────────────────────────────────────────────

    public int getUnlockedSlots() { return unlockedSlots; }
    public int getMaxSlots() { return MAX_SLOTS; }

    public List<KennelSlot> getSlots() { return slots; }

    public KennelSlot getActiveSlot() {
        return slots.stream()
                .filter(s -> !s.isEmpty() && s.isActive())
                .findFirst()
                .orElse(null);
    }

    public int getActiveSlotIndex() {
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isEmpty() && slots.get(i).isActive()) return i;
        }
        return -1;
    }

    // ─── Adopt / Release ──────────────────────────────────────────────────────

    /**
     * Adopt a new pet into the first empty unlocked slot.
     * Returns the slot index used, or -1 if no space.
     */
    public int adoptPet(PetType type, String name, List<PetTrait> traits, boolean tiny) {
        for (int i = 0; i < unlockedSlots && i < slots.size(); i++) {
            if (slots.get(i).isEmpty()) {
                slots.set(i, new KennelSlot(type, name, traits, tiny));
                setActiveSlot(i);
                Norvizo.LOGGER.info("Adopted {} into slot {}", type.getDisplayName(), i);
                return i;
            }
        }
        return -1; // No empty slot
    }

    /** Sets slot i as active and deactivates all others. */
    public void setActiveSlot(int index) {
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).setActive(i == index && !slots.get(i).isEmpty());
        }
    }

    /** Remove a pet (release it). */
    public void releasePet(int index) {
        if (index < 0 || index >= slots.size()) return;
        slots.get(index).clear();
    }

    /** Unlock the next slot. */
    public boolean unlockSlot() {
        if (unlockedSlots >= MAX_SLOTS) return false;
        unlockedSlots++;
        while (slots.size() < unlockedSlots) slots.add(new KennelSlot());
        return true;
    }

    /** True if at least one slot is available for a new pet. */
    public boolean hasEmptySlot() {
        for (int i = 0; i < unlockedSlots && i < slots.size(); i++) {
            if (slots.get(i).isEmpty()) return true;
        }
        return false;
    }

    /** Returns the number of occupied slots. */
    public int getOccupiedCount() {
        return (int) slots.stream().limit(unlockedSlots).filter(s -> !s.isEmpty()).count();
    }
}
