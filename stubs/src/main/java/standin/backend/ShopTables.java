/* Stand-in backend replacement: the shop prices, mirrored from the mod's own tables. */
package standin.backend;

import java.util.Map;

/**
 * Prices the mod shows for what it sells outside the catalogue. Cosmetic prices come from the
 * catalogue itself ("price"); these mirror the mod's code and must move with it:
 * food from gui/FoodScreen.FOOD_CATALOG, emotes from emotes/EmoteRegistry.init,
 * pet tiers from registry/PetType (catalogue "pet_tiers" overrides them, as PetType.getTier does),
 * pet tier prices from gui/PetWardrobeScreen.updateSelectButton, slots from KennelManager.
 */
final class ShopTables {
    private ShopTables() {}

    static final Map<String, Integer> FOOD = Map.ofEntries(
            Map.entry("pet_kibble", 0), Map.entry("premium_chow", 25), Map.entry("fresh_fish", 20),
            Map.entry("juicy_steak", 20), Map.entry("bamboo_treat", 20), Map.entry("honey_drops", 15),
            Map.entry("sweet_berries", 15), Map.entry("crystal_candy", 25), Map.entry("dragon_fruit", 30),
            Map.entry("carrot_cake", 15), Map.entry("seaweed_wrap", 20), Map.entry("mushroom_stew", 15));

    static final Map<String, Integer> EMOTES = Map.ofEntries(
            Map.entry("wave", 0), Map.entry("nod", 0), Map.entry("bow", 25),
            Map.entry("spin", 0), Map.entry("hop_dance", 30), Map.entry("wiggle", 30),
            Map.entry("happy_jump", 0), Map.entry("confused", 0), Map.entry("sad_droop", 20),
            Map.entry("angry_stomp", 20), Map.entry("love_hearts", 35),
            Map.entry("sit", 0), Map.entry("beg", 0), Map.entry("roll_over", 25),
            Map.entry("play_dead", 40), Map.entry("sleep", 50),
            Map.entry("backflip", 40), Map.entry("handstand", 50), Map.entry("fetch_ball", 60));

    /** Default tier of each pet id (PetType). */
    static final Map<String, String> PET_TIERS = Map.ofEntries(
            Map.entry("cat", "free"), Map.entry("fox", "free"), Map.entry("wolf", "free"),
            Map.entry("rabbit", "free"), Map.entry("parrot", "free"), Map.entry("ocelot", "free"),
            Map.entry("chicken", "free"), Map.entry("pig", "free"),
            Map.entry("axolotl", "plus"), Map.entry("bee", "plus"), Map.entry("frog", "plus"),
            Map.entry("allay", "plus"), Map.entry("armadillo", "plus"), Map.entry("sniffer", "plus"),
            Map.entry("turtle", "plus"), Map.entry("cow", "plus"), Map.entry("sheep", "plus"),
            Map.entry("goat", "plus"), Map.entry("camel", "plus"), Map.entry("dolphin", "plus"),
            Map.entry("strider", "plus"),
            Map.entry("panda", "premium"), Map.entry("polar_bear", "premium"),
            Map.entry("iron_golem", "premium"), Map.entry("snow_golem", "premium"),
            Map.entry("horse", "premium"), Map.entry("llama", "premium"),
            Map.entry("baby_dragon", "premium"), Map.entry("wisp", "premium"), Map.entry("slime", "premium"),
            Map.entry("clockwork_sentinel", "individual"), Map.entry("duck_parade", "individual"),
            Map.entry("hermit_crab", "individual"), Map.entry("jellyfish_bloom", "individual"),
            Map.entry("lantern_imp", "individual"), Map.entry("mini_gryphon", "individual"),
            Map.entry("mocchi_rabbit", "individual"), Map.entry("nimbus_pup", "individual"),
            Map.entry("pigmy_kraken", "individual"), Map.entry("pocket_phoenix", "individual"),
            Map.entry("shadowling_wolf", "individual"), Map.entry("star_sprite", "individual"));

    /** The "Get (N treats)" price PetWardrobeScreen shows for a tier (free pets are never sold). */
    static int petPrice(String tier) {
        switch (tier == null ? "free" : tier.toLowerCase()) {
            case "free": return 0;
            case "premium": return 200;
            case "individual": return 300;
            default: return 80;
        }
    }

    /** KennelManager.SLOT_PRICES / getSlotCost(slotNumber), slot numbers from 1. */
    static final int[] SLOT_PRICES = {0, 0, 200, 400, 600, 800, 1200, 1600, 2200, 3000};
    static final int FREE_SLOTS = 2;

    static int slotCost(int slotNumber) {
        return slotNumber < 1 || slotNumber > SLOT_PRICES.length ? 9999 : SLOT_PRICES[slotNumber - 1];
    }
}
