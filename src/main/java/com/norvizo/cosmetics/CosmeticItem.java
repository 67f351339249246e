package com.norvizo.cosmetics;

public record CosmeticItem(
    String id,
    String displayName,
    String description,
    CosmeticType type,
    CosmeticItem.CosmeticTier tier,
    int color,
    int priceTreats
) {
    /** Convenience constructor that defaults priceTreats from tier. */
    public CosmeticItem(String id, String displayName, String description, CosmeticType type, CosmeticTier tier, int color) {
        this(id, displayName, description, type, tier, color, tier.defaultPrice());
    }
    /** Display tiers for cosmetic UI, each with a label, color and default price */
    public enum CosmeticTier {
        FREE("Free", 0xFF44BB44, 0),
        PLUS("Plus", 0xFF44AAFF, 40),
        PREMIUM("Premium", 0xFFFFAA00, 100),
        EXCLUSIVE("Exclusive", 0xFFFF44FF, 200),
        INDIVIDUAL("Individual", 0xFFE040FB, 150);

        private final String label;
        private final int color;
        private final int defaultPrice;

        CosmeticTier(String label, int color, int defaultPrice) {
            this.label = label;
            this.color = color;
            this.defaultPrice = defaultPrice;
        }

        public String getLabel() { return label; }
        public int getColor() { return color; }
        public int defaultPrice() { return defaultPrice; }

        /** Parse a tier string to enum; null or unknown values give FREE */
        public static CosmeticTier fromString(String tier) {
            if (tier == null) return FREE;
            return switch (tier.toLowerCase()) {
                case "plus" -> PLUS;
                case "premium" -> PREMIUM;
                case "exclusive" -> EXCLUSIVE;
                case "individual" -> INDIVIDUAL;
                default -> FREE;
            };
        }
    }
}
