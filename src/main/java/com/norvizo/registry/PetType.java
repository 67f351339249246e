/*
 * Lists every selectable pet with its string id, display text, linked vanilla EntityType, default
 * tier and baby-form flag. getTier lets a tier override from the loaded ownership catalog replace
 * the built-in tier. hasCustomModel checks a fixed set of ids. fromId turns stored ids back into
 * constants and maps any other id ending in "_slime" to SLIME. The nested PetTier enum holds each
 * tier's label and color and parses tier names from text.
 */
package com.norvizo.registry;

import com.norvizo.Norvizo;
import com.norvizo.data.CosmeticOwnershipCache;

import java.util.Set;

import net.minecraft.world.entity.EntityType;

/**
 * values() returns the constants in declaration order, and fromId scans them in that order.
 */
public enum PetType {
    // FREE tier (8)
    CAT("cat", "Cat", "A classic feline companion. Loyal, curious, and always landing on its feet.", EntityType.CAT, PetTier.FREE, true),
    FOX("fox", "Fox", "A cunning forest friend. Quick, playful, and loves to explore.", EntityType.FOX, PetTier.FREE, true),
    WOLF("wolf", "Wolf", "A faithful guardian. Brave, protective, and endlessly loyal.", EntityType.WOLF, PetTier.FREE, true),
    RABBIT("rabbit", "Rabbit", "A tiny hopping friend. Fast, fluffy, and full of energy.", EntityType.RABBIT, PetTier.FREE, true),
    PARROT("parrot", "Parrot", "A colorful chatterbox. Repeats everything and flies by your side.", EntityType.PARROT, PetTier.FREE, false),
    OCELOT("ocelot", "Ocelot", "A wild jungle cat. Stealthy, quick, and always watching.", EntityType.OCELOT, PetTier.FREE, true),
    CHICKEN("chicken", "Chicken", "A clucky little friend. Lays eggs and struts around proudly.", EntityType.CHICKEN, PetTier.FREE, true),
    PIG("pig", "Pig", "A jolly pink pal. Loves mud puddles and snacks.", EntityType.PIG, PetTier.FREE, true),

    // PLUS tier (13)
    AXOLOTL("axolotl", "Axolotl", "An adorable aquatic friend. Pink, squishy, and regenerates.", EntityType.AXOLOTL, PetTier.PLUS, true),
    BEE("bee", "Bee", "A fuzzy buzzing buddy. Loves flowers and makes everything sweet.", EntityType.BEE, PetTier.PLUS, true),
    FROG("frog", "Frog", "A bouncy amphibian pal. Hops around and catches flies.", EntityType.FROG, PetTier.PLUS, false),
    ALLAY("allay", "Allay", "A magical floating helper. Dances to music and collects items.", EntityType.ALLAY, PetTier.PLUS, false),
    ARMADILLO("armadillo", "Armadillo", "A tough little roller. Curls up when scared, brave when safe.", EntityType.ARMADILLO, PetTier.PLUS, true),
    SNIFFER("sniffer", "Sniffer", "An ancient gentle giant. Sniffs out seeds from ages past.", EntityType.SNIFFER, PetTier.PLUS, true),
    TURTLE("turtle", "Turtle", "A patient ocean traveler. Slow and steady wins the race.", EntityType.TURTLE, PetTier.PLUS, true),
    COW("cow", "Cow", "A gentle moo-er. Calm, friendly, and gives milk.", EntityType.COW, PetTier.PLUS, true),
    SHEEP("sheep", "Sheep", "A fluffy woolly friend. Comes in every color of the rainbow.", EntityType.SHEEP, PetTier.PLUS, true),
    GOAT("goat", "Goat", "A headstrong mountain climber. Rams things for fun.", EntityType.GOAT, PetTier.PLUS, true),
    CAMEL("camel", "Camel", "A tall desert buddy. Sits, stands, and dashes across sand.", EntityType.CAMEL, PetTier.PLUS, true),
    DOLPHIN("dolphin", "Dolphin", "A speedy ocean swimmer. Jumps, flips, and gives you boosts.", EntityType.DOLPHIN, PetTier.PLUS, true),
    STRIDER("strider", "Strider", "A lava-walking friend from the Nether. Warm and wobbly.", EntityType.STRIDER, PetTier.PLUS, true),

    // PREMIUM tier (8)
    PANDA("panda", "Panda", "A playful bamboo lover. Rolls, sneezes, and melts your heart.", EntityType.PANDA, PetTier.PREMIUM, true),
    POLAR_BEAR("polar_bear", "Polar Bear", "A majestic arctic friend. Big, fluffy, and loves the cold.", EntityType.POLAR_BEAR, PetTier.PREMIUM, true),
    IRON_GOLEM("iron_golem", "Iron Golem", "A powerful protector. Gentle giant that gives you flowers.", EntityType.IRON_GOLEM, PetTier.PREMIUM, false),
    SNOW_GOLEM("snow_golem", "Snow Golem", "A frosty friend. Leaves snow wherever it walks.", EntityType.SNOW_GOLEM, PetTier.PREMIUM, false),
    HORSE("horse", "Horse", "A noble steed companion. Gallops by your side with grace.", EntityType.HORSE, PetTier.PREMIUM, true),
    LLAMA("llama", "Llama", "A spitting buddy. Carries your stuff and judges everyone.", EntityType.LLAMA, PetTier.PREMIUM, true),
    /**
     * BABY_DRAGON, WISP and every individual-tier entry use EntityType.ALLAY. All of their ids are
     * in CUSTOM_MODEL_IDS, so hasCustomModel returns true for them.
     */
    BABY_DRAGON("baby_dragon", "Baby Dragon", "A tiny fire-breathing dragon hatchling. Flaps its wings and leaves embers.", EntityType.ALLAY, PetTier.PREMIUM, false),
    WISP("wisp", "Wisp", "A magical floating spirit. Glows softly, leaves sparkles in its wake.", EntityType.ALLAY, PetTier.PREMIUM, false),

    // INDIVIDUAL tier (12) — custom models
    CLOCKWORK_SENTINEL("clockwork_sentinel", "Clockwork Sentinel", "A copper-plated guardian wound by gears and gem-light.",  EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    DUCK_PARADE       ("duck_parade",        "Duck Parade",        "A line of golden ducklings that follow your steps.",        EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    HERMIT_CRAB       ("hermit_crab",        "Hermit Crab",        "A pixel-shelled tide-walker. Carries its home wherever it goes.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    JELLYFISH_BLOOM   ("jellyfish_bloom",    "Jellyfish Bloom",    "A drifting bell of light. Glows softly in coral hues.",     EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    LANTERN_IMP       ("lantern_imp",        "Lantern Imp",        "A horned imp with a swinging lantern and a fox grin.",      EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    MINI_GRYPHON      ("mini_gryphon",       "Mini Gryphon",       "A pocket-sized gryphon with feathered wings and a regal stance.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    MOCCHI_RABBIT     ("mocchi_rabbit",      "Mocchi Rabbit",      "A round, dough-soft bunny that bounces with every step.",   EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    NIMBUS_PUP        ("nimbus_pup",         "Nimbus Pup",         "A cloud-puppy with four moods: happy, sad, angry, and dreaming.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    PIGMY_KRAKEN      ("pigmy_kraken",       "Pigmy Kraken",       "An eight-armed deep-sea companion the size of your hand.",  EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    POCKET_PHOENIX    ("pocket_phoenix",     "Pocket Phoenix",     "A miniature phoenix that re-kindles itself with every dawn.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    SHADOWLING_WOLF   ("shadowling_wolf",    "Shadowling",         "A stalking shade with violet eyes. Loyal to those who feed it.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),
    STAR_SPRITE       ("star_sprite",        "Star Sprite",        "A five-pointed star with stone-carved wings and a sleepy face.", EntityType.ALLAY, PetTier.INDIVIDUAL, false),

    // SLIME — premium, user picks one of 12 elemental slime types
    SLIME("slime", "Elemental Slime", "A magical elemental slime. Choose from 12 unique crystal variants.", EntityType.SLIME, PetTier.PREMIUM, false);

    /**
     * Ids are lower-case snake case, and fromId matches them exactly and case-sensitively, so
     * "Cat" resolves to null.
     */
    private final String id;
    private final String displayName;
    private final String description;
    private final EntityType<?> entityType;
    /**
     * Holds the built-in default only. It is read solely through getTier, which can replace it.
     */
    private final PetTier tier;
    private final boolean supportsBaby;

    PetType(String id, String displayName, String description, EntityType<?> entityType, PetTier tier, boolean supportsBaby) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.entityType = entityType;
        this.tier = tier;
        this.supportsBaby = supportsBaby;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public EntityType<?> getEntityType() { return entityType; }
    public PetTier getTier() {
        // A tier override from the loaded catalog takes precedence; falls back to the
        // hardcoded enum default otherwise.
        CosmeticOwnershipCache cache = Norvizo.getInstance().getOwnershipCache();
        // An override applies only after the catalog has loaded. A null cache, an unloaded catalog
        // or a null override all fall back to the enum value. For example, if the loaded catalog
        // overrides "cat" to PLUS, CAT.getTier() returns PLUS even though CAT is declared FREE.
        if (cache != null && cache.isCatalogLoaded()) {
            PetTier override = cache.getPetTierOverride(id);
            if (override != null) return override;
        }
        return tier;
    }
    public boolean supportsBaby() { return supportsBaby; }
    /**
     * Reads a static set declared after the constants. Enum static fields are initialized only
     * after every constant is built, so the constructor must not call this method.
     */
    public boolean hasCustomModel() { return CUSTOM_MODEL_IDS.contains(id); }

    /**
     * Pets that render via a .geo.json model + entity shim instead of their vanilla EntityType.
     */
    private static final Set<String> CUSTOM_MODEL_IDS = Set.of(
            "slime", "wisp", "baby_dragon",
            "clockwork_sentinel", "duck_parade", "hermit_crab", "jellyfish_bloom",
            "lantern_imp", "mini_gryphon", "mocchi_rabbit", "nimbus_pup",
            "pigmy_kraken", "pocket_phoenix", "shadowling_wolf", "star_sprite"
    );

    public static PetType fromId(String id) {
        if (id == null) return null;
        // An exact id match wins, so "slime" itself returns SLIME before the suffix rule is
        // reached.
        for (PetType type : values()) {
            if (type.id.equals(id)) return type;
        }
        // Color-prefixed slime IDs (e.g. "green_slime") map to SLIME
        if (id.endsWith("_slime")) return SLIME;
        // Unknown ids return null instead of throwing, so callers must handle null.
        return null;
    }

    /**
     * Each color literal has FF in its top byte. fromString compares against fixed lower-case
     * names, not against label.
     */
    public enum PetTier {
        FREE("Free", 0xFF44BB44),
        PLUS("Plus", 0xFF44AAFF),
        PREMIUM("Premium", 0xFFFFAA00),
        INDIVIDUAL("Individual", 0xFFE040FB);

        private final String label;
        private final int color;

        PetTier(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String getLabel() { return label; }
        public int getColor() { return color; }

        public static PetTier fromString(String s) {
            // Parsing never fails: null and any unrecognised text fall back to FREE.
            if (s == null) return FREE;
            // Matching ignores case but not whitespace. "Premium" gives PREMIUM, while " premium"
            // and "gold" give FREE, and "free" reaches FREE through the default branch.
            return switch (s.toLowerCase()) {
                case "plus" -> PLUS;
                case "premium" -> PREMIUM;
                case "individual" -> INDIVIDUAL;
                default -> FREE;
            };
        }
    }
}
