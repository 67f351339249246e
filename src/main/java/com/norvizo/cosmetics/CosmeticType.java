/*
 * Enumerates cosmetic slots, each pairing a display name with the bone the item attaches to, and
 * maps backend slot strings onto them.
 */
package com.norvizo.cosmetics;

public enum CosmeticType {
    HAT("Hat", "head"),
    GLASSES("Glasses", "head"),
    COLLAR("Collar", "body"),
    CAPE("Cape", "body"),
    BOOTS("Boots", "feet"),
    WEAPON("Weapon", "right_hand"),
    BACK_ITEM("Back Item", "body"),
    TRAIL("Trail", "none");

    private final String displayName;
    private final String attachBone;

    CosmeticType(String displayName, String attachBone) {
        this.displayName = displayName;
        this.attachBone = attachBone;
    }

    public String getDisplayName() { return displayName; }
    public String getAttachBone() { return attachBone; }

    /** Map a backend slot string to a CosmeticType */
    public static CosmeticType fromSlot(String slot) {
        // Several backend slots share one type, such as "ears" and "horns" with HAT. Matching is
        // done after lowercasing, so "Tail" yields BACK_ITEM, while null or any unlisted string
        // gives HAT.
        if (slot == null) return HAT;
        return switch (slot.toLowerCase()) {
            case "head", "ears", "horns" -> HAT;
            case "eyes" -> GLASSES;
            case "neck" -> COLLAR;
            case "back", "tail" -> BACK_ITEM;
            case "cape" -> CAPE;
            case "feet" -> BOOTS;
            case "weapon" -> WEAPON;
            case "trail" -> TRAIL;
            default -> HAT;
        };
    }
}
