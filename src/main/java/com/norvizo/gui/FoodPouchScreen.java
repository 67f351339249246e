/*
 * Lists the food items the player holds, and feeds the pet when one of their cards is clicked.
 * Counts live in a map kept by the config. init calls loadInventory, which first runs
 * checkAutoGrantKibble and then keeps each FOOD_ITEMS row with a positive count, in table order. A
 * click on a card runs useFoodItem, which decrements the count, applies stat gains with a bonus
 * from isFavoriteFood for the current pet type, saves, and rebuilds the list. renderScreen and
 * mouseClicked use the same card geometry, so a click maps to the card drawn under it.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.interaction.PetResponses;
import com.norvizo.state.PetStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Food Pouch - shows all food items user has in inventory.
 * Also checks for auto-granted Pet Kibble when opened.
 */
public class FoodPouchScreen extends PetScreen {

    // Food definitions: id, display name, icon text, description
    private static final String[][] FOOD_ITEMS = {
        {"pet_kibble",     "Pet Kibble",      "🦴", "+15 hunger"},
        {"premium_chow",   "Premium Chow",    "⭐", "+25 hunger, +5 happiness"},
        {"fresh_fish",     "Fresh Fish",      "🐟", "Cat/Fox/Ocelot favorite"},
        {"juicy_steak",    "Juicy Steak",     "🥩", "Wolf/Bear favorite"},
        {"bamboo_treat",   "Bamboo Treat",    "🎍", "Panda favorite"},
        {"honey_drops",    "Honey Drops",     "🍯", "Bee/Bear favorite"},
        {"sweet_berries",  "Sweet Berries",   "🍓", "Fox/Rabbit/Parrot favorite"},
        {"crystal_candy",  "Crystal Candy",   "💎", "Slime favorite"},
        {"dragon_fruit",   "Dragon Fruit",    "🥦", "Dragon favorite"},
        {"carrot_cake",    "Carrot Cake",     "🥕", "Rabbit/Horse favorite"},
        {"seaweed_wrap",   "Seaweed Wrap",    "🌿", "Axolotl/Turtle/Dolphin favorite"},
        {"mushroom_stew",  "Mushroom Stew",   "🍲", "Cow/Sheep/Goat favorite"}
    };

    /**
     * A food slot in the user's inventory.
     */
    record FoodSlot(String id, String name, String icon, String desc, int usesRemaining) {}

    /**
     * Rebuilt on every loadInventory call; it holds only items with at least one use, in
     * FOOD_ITEMS order.
     */
    private final List<FoodSlot> foodSlots = new ArrayList<>();

    public FoodPouchScreen() {
        super(Component.literal("Food Pouch"));
    }

    @Override
    protected void init() {
        super.init();

        // Account button in top bar
        this.addRenderableWidget(TopBarRenderer.createAccountButton(this, this.width, this.font));

        // Back button
        this.addRenderableWidget(Button.builder(Component.literal("< Back"), button -> {
            // Navigation buttons replace this screen with a new instance of the target screen.
            Minecraft.getInstance().setScreen(new TamagotchiScreen());
        }).bounds(8, 5, 55, 18).build());

        // Food screen button
        this.addRenderableWidget(Button.builder(Component.literal("Food"), button -> {
            Minecraft.getInstance().setScreen(new FoodScreen());
        }).bounds(68, 5, 40, 18).build());

        // Shop button
        this.addRenderableWidget(Button.builder(Component.literal("Shop"), button -> {
            Minecraft.getInstance().setScreen(new ShopScreen());
        }).bounds(113, 5, 45, 18).build());

        loadInventory();
    }

    /**
     * Scans actual inventory for food items and adds them as slots.
     */
    private void loadInventory() {
        // Cleared first so that a reload after feeding does not duplicate cards.
        foodSlots.clear();

        // Auto-grant Pet Kibble daily (max 20 in inventory)
        checkAutoGrantKibble();

        // Use local food inventory
        for (String[] item : FOOD_ITEMS) {
            // The auto-grant has already run, so granted kibble shows up here. Row columns are id,
            // name, icon and description, and a zero or missing count produces no card.
            int uses = getLocalFoodUses(item[0]);
            if (uses > 0) {
                foodSlots.add(new FoodSlot(item[0], item[1], item[2], item[3], uses));
            }
        }
    }

    /**
     * Gets local food inventory from config storage.
     */
    private int getLocalFoodUses(String foodId) {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        Map<String, Integer> foodInv = config.getFoodInventory();
        // Ids missing from the map count as 0.
        return foodInv.getOrDefault(foodId, 0);
    }

    /**
     * Uses one food item - feeds the pet and saves the state.
     */
    private void useFoodItem(String foodId) {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        Map<String, Integer> foodInv = config.getFoodInventory();
        int current = foodInv.getOrDefault(foodId, 0);
        // Guards against feeding from a zero count, which would push the stored count negative and
        // grant stats for nothing.
        if (current <= 0) return;

        foodInv.put(foodId, current - 1);
        // The decremented map is passed back to setFoodInventory so the change is stored in the
        // config.
        config.setFoodInventory(foodInv);

        // Apply stat boosts locally
        PetStateManager state = Norvizo.getInstance().getStateManager();
        // Kibble and premium chow have fixed effects that ignore favourites; every other id takes
        // the default branch.
        switch (foodId) {
            case "pet_kibble" -> {
                state.setHunger(Math.min(100.0, state.getHunger() + 15));
                state.addXp(3);
            }
            case "premium_chow" -> {
                state.setHunger(Math.min(100.0, state.getHunger() + 25));
                state.setHappiness(Math.min(100.0, state.getHappiness() + 5));
                state.addXp(3);
            }
            default -> {
                // For named foods, give bigger boost if it's a "favorite"
                String petType = state.getPetType() != null ? state.getPetType().getId() : "cat";
                boolean isFavorite = isFavoriteFood(petType, foodId);
                // A favourite gives hunger +39, happiness +20 and 8 XP; any other food gives +30,
                // +15 and 3. Gains are clamped: hunger 80 plus 39 becomes 100.
                int hungerGain = isFavorite ? 39 : 30;  // 30% more if favorite
                int happyGain = isFavorite ? 20 : 15;
                int xpGain = isFavorite ? 8 : 3;
                state.setHunger(Math.min(100.0, state.getHunger() + hungerGain));
                state.setHappiness(Math.min(100.0, state.getHappiness() + happyGain));
                state.addXp(xpGain);
            }
        }
        // Saved once, after all stat changes for this feeding.
        state.saveAndSync();

        // Feed response
        PetInteractionHandler.showBubble(PetResponses.getFeedResponse());

        // Reload inventory
        loadInventory();
    }

    /**
     * Checks if this food is a "favorite" for this pet type (gives bonus).
     */
    private boolean isFavoriteFood(String petType, String foodId) {
        // Maps a pet id to its favourite foods; unlisted pet ids have none. Some foods are
        // favourites of several pets.
        return switch (petType) {
            case "cat", "ocelot" -> foodId.equals("fresh_fish");
            case "fox" -> foodId.equals("fresh_fish") || foodId.equals("sweet_berries");
            case "wolf" -> foodId.equals("juicy_steak");
            case "panda" -> foodId.equals("bamboo_treat");
            case "bee" -> foodId.equals("honey_drops");
            case "rabbit" -> foodId.equals("sweet_berries") || foodId.equals("carrot_cake");
            case "parrot" -> foodId.equals("sweet_berries");
            case "slime" -> foodId.equals("crystal_candy");
            case "baby_dragon" -> foodId.equals("dragon_fruit");
            case "axolotl", "turtle", "dolphin" -> foodId.equals("seaweed_wrap");
            case "cow", "sheep", "goat" -> foodId.equals("mushroom_stew");
            case "horse", "llama" -> foodId.equals("carrot_cake");
            case "polar_bear" -> foodId.equals("juicy_steak") || foodId.equals("honey_drops");
            default -> false;
        };
    }

    /**
     * The auto-grant only tops up toward this number and never removes kibble above it.
     */
    private static final int MAX_INVENTORY_KIBBLE = 20;

    /**
     * Checks if enough time has passed to auto-grant Pet Kibble.
     * Grants 5 uses every 24 hours, up to a max of 20 Pet Kibble in inventory.
     * If the inventory is already full (20), no new Pet Kibble is granted.
     */
    private void checkAutoGrantKibble() {
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        Map<String, Integer> foodInv = config.getFoodInventory();
        int currentKibble = foodInv.getOrDefault("pet_kibble", 0);

        // If already at max, don't grant anything
        if (currentKibble >= MAX_INVENTORY_KIBBLE) return;

        long lastGrant = config.getLastKibbleGrantTime();
        long now = System.currentTimeMillis();
        long elapsed = now - lastGrant;

        // 24 hours = 86400000ms — grant is daily
        if (elapsed >= 86_400_000L) {
            // Grants are 5 per whole elapsed day, capped to the room left under 20. Example: 12
            // kibble and 50 hours elapsed gives 2 days, so 10, capped to 8, for a total of 20.
            int grants = (int)(elapsed / 86_400_000L);
            int toAdd = Math.min(grants * 5, MAX_INVENTORY_KIBBLE - currentKibble);
            if (toAdd > 0) {
                foodInv.put("pet_kibble", currentKibble + toAdd);
                config.setFoodInventory(foodInv);
                // The grant time moves to now rather than by whole days, so any partial day is
                // dropped. The early return at the cap leaves the timestamp unchanged, so elapsed
                // time keeps building.
                config.setLastKibbleGrantTime(now);
                Norvizo.LOGGER.info(
                    "Auto-granted {} Pet Kibble uses (total: {})", toAdd, currentKibble + toAdd);
            }
        }
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        g.fill(0, 0, this.width, this.height, 0xE0101010);

        // Header
        g.fill(0, 0, this.width, 28, 0xFF1A1A1A);
        g.centeredText(this.font, Component.literal("Food Pouch"), this.width / 2, 9, 0xFFFFFFFF);

        // Pet info
        PetStateManager state = Norvizo.getInstance().getStateManager();
        // Uses the same "cat" fallback as useFoodItem, so the favourite highlight matches the
        // bonus actually applied.
        String petType = state.getPetType() != null ? state.getPetType().getId() : "cat";
        double hunger = state.getHunger();

        // Hunger bar
        g.text(this.font, Component.literal("Hunger: " + (int)hunger + "%"), 10, 34, 0xFFAAAAAA);
        g.fill(10, 46, this.width - 10, 50, 0xFF333333);
        // The fill is proportional to hunger over width - 20: width 300 and hunger 45 give 126 px.
        // The bar turns red below 30.
        g.fill(10, 46, 10 + (int)((this.width - 20) * hunger / 100.0), 50,
                hunger < 30 ? 0xFFFF4444 : 0xFF44BB44);

        // Empty state message
        if (foodSlots.isEmpty()) {
            g.centeredText(this.font, Component.literal("No food items. Visit the Shop!"),
                    this.width / 2, this.height / 2 - 10, 0xFF888888);
            g.centeredText(this.font, Component.literal("Pet Kibble is granted every day."),
                    this.width / 2, this.height / 2 + 5, 0xFF666666);
        }

        // Food item slots
        int cardW = Math.min(280, this.width - 30);
        // Cards are at most 280 wide and centred, with at least 15 px margins: width 250 gives
        // cardW 220 and cardX 15. The first card is at y 58, each is 32 tall, and each step is 36.
        // mouseClicked repeats these numbers.
        int cardX = (this.width - cardW) / 2;
        int y = 58;

        for (FoodSlot food : foodSlots) {
            // Bounds are inclusive on all four edges, matching the hit test in mouseClicked.
            boolean hovered = mouseX >= cardX && mouseX <= cardX + cardW
                    && mouseY >= y && mouseY <= y + 32;
            boolean isFav = isFavoriteFood(petType, food.id);

            // Card background
            int bg = hovered ? 0xFF252535 : 0xFF1A1A1A;
            g.fill(cardX, y, cardX + cardW, y + 32, bg);
            // A favourite's orange border takes precedence over the hover border.
            int border = isFav ? 0xFFFFAA00 : (hovered ? 0xFF5555AA : 0xFF333333);
            g.outline(cardX, y, cardW, 32, border);

            // Icon + name
            g.text(this.font, Component.literal(food.icon + " " + food.name),
                    cardX + 6, y + 4, isFav ? 0xFFFFDD00 : 0xFFFFFFFF);

            // Description
            g.text(this.font, Component.literal(food.desc),
                    cardX + 6, y + 16, 0xFF666666);

            // Favorite badge
            if (isFav) {
                g.text(this.font, Component.literal("⭐ Fav!"),
                        cardX + cardW - 40, y + 4, 0xFFFFAA00);
            }

            // Remaining uses
            g.text(this.font, Component.literal("x" + food.usesRemaining),
                    cardX + cardW - 25, y + 16, 0xFF888888);

            // Feed button on hover
            if (hovered) {
                // The Feed box is only drawn; mouseClicked treats the whole card as the click
                // target.
                int btnX = cardX + cardW - 40;
                int btnY = y + 14;
                g.fill(btnX, btnY, btnX + 35, btnY + 14, 0xFF336633);
                g.centeredText(this.font, Component.literal("Feed"), btnX + 17, btnY + 3, 0xFF44FF44);
            }

            y += 36;
        }

        // Widgets are drawn first, then the top bar on top of them.
        callSuper(g, mouseX, mouseY, partialTick);
        TopBarRenderer.render(g, this.font, this.width);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons get the click first, so a click on one never also feeds the pet.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;

        // These values must stay in step with renderScreen, or a click would feed a different item
        // than the card shown.
        int cardW = Math.min(280, this.width - 30);
        int cardX = (this.width - cardW) / 2;
        int y = 58;

        for (FoodSlot food : foodSlots) {
            if (event.x() >= cardX && event.x() <= cardX + cardW
                    && event.y() >= y && event.y() <= y + 32) {
                useFoodItem(food.id);
                // Returns at once because useFoodItem clears and refills foodSlots; carrying on
                // with the loop would walk a modified ArrayList and throw
                // ConcurrentModificationException.
                return true;
            }
            y += 36;
        }

        return false;
    }

    /**
     * Returning false keeps the game running while the pouch is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
