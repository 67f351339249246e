/*
 * Shows a shop catalog of pet foods as a category-filtered, scrollable grid of cards, with a
 * detail panel on the right for the selected card and a Buy button under it. The screen's fields
 * hold the state shared between rendering, clicks and the purchase callback: the active tab, the
 * scroll offset, the selected food id and a temporary button label. Rendering and click handling
 * each recompute the same tab and grid layout, so any change to spacing or sizes must be made in
 * both places. A successful purchase adds the food's uses to the food inventory stored in the mod
 * config, and the Back, Feed and Shop buttons swap to other screens.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class FoodScreen extends PetScreen {
    /**
     * Pixel sizes: the preview panel takes the rightmost PREVIEW_WIDTH pixels, and each card is
     * ITEM_WIDTH by ITEM_HEIGHT with a 6 px gap added wherever the grid positions cards.
     */
    private static final int SIDEBAR_WIDTH = 90;
    private static final int PREVIEW_WIDTH = 200;
    private static final int ITEM_WIDTH = 110;
    private static final int ITEM_HEIGHT = 50;

    /**
     * Tab indexes match the cases in getFiltered: 0 falls to the default (whole catalog), 1 is
     * price zero or less, 2 is specific favorites, 3 is price 20 or more.
     */
    private static final String[] CATEGORIES = {"All", "Basic", "Favorites", "Premium"};
    private int activeCategory = 0;
    /**
     * Pixels the grid is shifted up; mouseScrolled keeps it at zero or more, and a tab click
     * resets it to zero.
     */
    private int scrollOffset = 0;
    /**
     * Null means no selection, which hides the Buy button and shows the placeholder text in the
     * preview panel.
     */
    private String selectedFoodId = null;

    // Food catalog definition
    private record FoodEntry(String id, String name, String icon, int price, int uses, String desc, String effect, String special, String favorites) {}

    /**
     * Catalog order is grid order; entries are found by a linear search on id with findFirst, so
     * ids must be unique or later duplicates are unreachable.
     */
    private static final List<FoodEntry> FOOD_CATALOG = List.of(
            new FoodEntry("pet_kibble", "Pet Kibble", "\uD83E\uDDB4", 0, 5,
                    "Basic pet food.", "+15 hunger", null, "All pets"),
            new FoodEntry("premium_chow", "Premium Chow", "\uD83C\uDF56", 25, 5,
                    "Quality food with extra happiness.", "+25 hunger, +5 happiness",
                    "No hunger decay for 10 min.", "All pets"),
            new FoodEntry("fresh_fish", "Fresh Fish", "\uD83D\uDC1F", 20, 3,
                    "Fresh-caught fish.", "+30 hunger, +15 happiness",
                    "Sparkle aura for 5 min (favorites).", "Cat, Fox, Ocelot"),
            new FoodEntry("juicy_steak", "Juicy Steak", "\uD83E\uDD69", 20, 3,
                    "A thick, juicy steak.", "+30 hunger, +15 happiness",
                    "+5 energy boost (favorites).", "Wolf, Polar Bear"),
            new FoodEntry("bamboo_treat", "Bamboo Treat", "\uD83C\uDF8D", 20, 3,
                    "Fresh bamboo snacks.", "+30 hunger, +15 happiness",
                    "No happiness decay for 15 min.", "Panda"),
            new FoodEntry("honey_drops", "Honey Drops", "\uD83C\uDF6F", 15, 3,
                    "Sweet golden honey drops.", "+30 hunger, +15 happiness",
                    "Golden sparkles for 3 min.", "Bee, Polar Bear"),
            new FoodEntry("sweet_berries", "Sweet Berries", "\uD83C\uDF53", 15, 3,
                    "Wild forest berries.", "+30 hunger, +15 happiness",
                    "+10 energy burst (favorites).", "Fox, Rabbit, Parrot, Chicken"),
            new FoodEntry("crystal_candy", "Crystal Candy", "\uD83D\uDC8E", 25, 3,
                    "Crystallized elemental candy.", "+30 hunger, +15 happiness",
                    "Elemental glow for 10 min.", "Elemental Slime"),
            new FoodEntry("dragon_fruit", "Dragon Fruit", "\uD83E\uDD6D", 30, 3,
                    "Exotic dragon fruit.", "+30 hunger, +15 happiness",
                    "Fire sparkles for 5 min. No hunger decay 30 min.", "Baby Dragon, Wisp"),
            new FoodEntry("carrot_cake", "Carrot Cake", "\uD83C\uDF82", 15, 3,
                    "A slice of carrot cake.", "+30 hunger, +15 happiness",
                    "Speed sparkles for 3 min.", "Rabbit, Horse, Llama, Pig"),
            new FoodEntry("seaweed_wrap", "Seaweed Wrap", "\uD83C\uDF3F", 20, 3,
                    "Ocean-fresh seaweed wrap.", "+30 hunger, +15 happiness",
                    "Bubble particles for 5 min.", "Axolotl, Turtle, Dolphin"),
            new FoodEntry("mushroom_stew", "Mushroom Stew", "\uD83C\uDF72", 15, 3,
                    "Hearty mushroom stew.", "+30 hunger, +15 happiness",
                    "No energy decay for 15 min.", "Cow, Sheep, Goat")
    );

    private Button buyButton;
    /**
     * When non-null this text replaces the price label on the Buy button; it is set after a
     * purchase result and cleared after a delay or on a new selection.
     */
    private String buyButtonStatus = null;

    public FoodScreen() {
        super(Component.literal("Food"));
    }

    @Override
    protected void init() {
        super.init();

        // Top bar
        addRenderableWidget(TopBarRenderer.createAccountButton(this, width, this.font));

        // Back button
        addRenderableWidget(Button.builder(Component.literal("< Back"), button -> {
            // Each navigation button opens a fresh screen instance, so tab, scroll and selection
            // here are not carried over.
            Minecraft.getInstance().setScreen(new PetWardrobeScreen());
        }).bounds(8, 5, 55, 18).build());

        // Feed tab — navigate to FoodPouchScreen (feeding)
        addRenderableWidget(Button.builder(Component.literal("Feed"), btn -> {
            Minecraft.getInstance().setScreen(new FoodPouchScreen());
        }).bounds(68, 5, 40, 18).build());

        // Shop button to switch view
        addRenderableWidget(Button.builder(Component.literal("Shop"), btn -> {
            Minecraft.getInstance().setScreen(new ShopScreen());
        }).bounds(113, 5, 40, 18).build());

        // Buy button in preview panel
        int previewX = width - PREVIEW_WIDTH;
        buyButton = Button.builder(Component.literal("Buy"), this::onBuyClicked)
                .bounds(previewX + 15, height - 35, PREVIEW_WIDTH - 30, 20)
                .build();
        // Must run after buyButton is assigned, because updateBuyButton dereferences it; the
        // selection fields are not reset here, so a re-run of init keeps the current label and
        // visibility.
        updateBuyButton();
        addRenderableWidget(buyButton);
    }

    /**
     * Resolves selectedFoodId to a catalog entry and sets the button's visibility and label; the
     * label comes from the status text first, then "Buy (Free)" for price 0 or less, else the
     * price, e.g. price 25 gives "Buy (25 treats)".
     */
    private void updateBuyButton() {
        FoodEntry selected = selectedFoodId != null
                ? FOOD_CATALOG.stream().filter(f -> f.id().equals(selectedFoodId)).findFirst().orElse(null)
                : null;

        if (selected == null) {
            buyButton.visible = false;
            return;
        }

        buyButton.visible = true;
        buyButton.active = true;

        if (buyButtonStatus != null) {
            buyButton.setMessage(Component.literal(buyButtonStatus));
        } else if (selected.price() <= 0) {
            buyButton.setMessage(Component.literal("Buy (Free)"));
        } else {
            buyButton.setMessage(Component.literal("Buy (" + selected.price() + " treats)"));
        }
    }

    /**
     * Disables the button and shows a progress label until ShopPurchaseHelper reports back through
     * the callback, which restores the button.
     */
    private void onBuyClicked(Button button) {
        if (selectedFoodId == null) return;
        FoodEntry selected = FOOD_CATALOG.stream()
                .filter(f -> f.id().equals(selectedFoodId)).findFirst().orElse(null);
        if (selected == null) return;

        buyButton.active = false;
        buyButton.setMessage(Component.literal("Purchasing..."));

        ShopPurchaseHelper.purchase(selected.id(), this, result -> {
            if (result.success()) {
                NorvizoConfig config = Norvizo.getInstance().getConfig();
                Map<String, Integer> foodInv = config.getFoodInventory();
                // merge adds to an existing count or creates the entry, e.g. 3 Fresh Fish already
                // owned plus a purchase of 3 uses gives 6; the map is then written back through
                // setFoodInventory.
                foodInv.merge(selected.id(), selected.uses(), Integer::sum);
                config.setFoodInventory(foodInv);
                buyButtonStatus = "Purchased!";
            } else if (!result.insufficientFunds()) {
                buyButtonStatus = result.message();
            }
            buyButton.active = true;
            updateBuyButton();
            // Clear status after 2 seconds
            String msg = buyButtonStatus;
            if (msg != null) {
                // A background thread waits 2000 ms, then execute runs the reset on the client
                // thread, where the screen fields and the widget are updated.
                new Thread(() -> {
                    try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
                    Minecraft.getInstance().execute(() -> {
                        // Only clears the label if it still shows this message, so a newer status
                        // set during the wait is not wiped early.
                        if (msg.equals(buyButtonStatus)) {
                            buyButtonStatus = null;
                            updateBuyButton();
                        }
                    });
                }).start();
            }
        });
    }

    /**
     * Returns the entries for the active tab; e.g. tab 3 keeps Fresh Fish at price 20 but drops
     * Honey Drops at 15, and tab 2 drops entries whose favorites are "All pets".
     */
    private List<FoodEntry> getFiltered() {
        return switch (activeCategory) {
            case 1 -> FOOD_CATALOG.stream().filter(f -> f.price() <= 0).toList();
            case 2 -> FOOD_CATALOG.stream().filter(f -> f.favorites() != null && !f.favorites().equals("All pets")).toList();
            case 3 -> FOOD_CATALOG.stream().filter(f -> f.price() >= 20).toList();
            // The default case returns the catalog list itself rather than a filtered copy.
            default -> FOOD_CATALOG;
        };
    }

    /**
     * Draw order matters: the background, tabs and grid come first, then the opaque preview panel
     * hides cards that run under it, then widgets, and the top bar last so it sits on top.
     */
    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Full background
        g.fill(0, 0, width, height, 0xE0101010);

        // Header bar
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("Food Catalog"), width / 2, 9, 0xFFFFFFFF);

        int previewX = width - PREVIEW_WIDTH;

        // Category filter tabs
        int tabX = 100;
        int tabY = 35;
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Each tab is its label width plus 10 px padding, with a 4 px gap after it;
            // mouseClicked uses the same sums to hit-test tabs.
            int tw = font.width(CATEGORIES[i]) + 10;
            boolean active = i == activeCategory;
            boolean hover = mouseX >= tabX && mouseX <= tabX + tw && mouseY >= tabY && mouseY <= tabY + 14;
            g.fill(tabX, tabY, tabX + tw, tabY + 14, active ? 0xFF44AA44 : hover ? 0xFF333344 : 0xFF222222);
            g.text(font, Component.literal(CATEGORIES[i]), tabX + 5, tabY + 3, active ? 0xFFFFFFFF : 0xFFAAAAAA);
            tabX += tw + 4;
        }

        // Food item grid
        List<FoodEntry> filtered = getFiltered();
        int gridX = 100;
        int gridY = 55;
        int col = 0;
        // Columns that fit left of the preview panel, e.g. width 640 gives previewX 440 and (440 -
        // 100 - 10) / 116 = 2; Math.max keeps it at least 1 so i / maxCols never divides by zero.
        int maxCols = Math.max(1, (previewX - gridX - 10) / (ITEM_WIDTH + 6));

        for (int i = 0; i < filtered.size(); i++) {
            FoodEntry food = filtered.get(i);
            int fx = gridX + col * (ITEM_WIDTH + 6);
            // The row comes from i / maxCols, while the column is a counter that wraps at maxCols,
            // which yields the same value as i % maxCols in mouseClicked.
            int fy = gridY + (i / maxCols) * (ITEM_HEIGHT + 6) - scrollOffset;

            // Skip if off-screen
            if (fy + ITEM_HEIGHT < 30 || fy > height) {
                col++;
                if (col >= maxCols) col = 0;
                continue;
            }

            boolean isSelected = food.id().equals(selectedFoodId);
            boolean isHovered = mouseX >= fx && mouseX <= fx + ITEM_WIDTH && mouseY >= fy && mouseY <= fy + ITEM_HEIGHT;

            int cardBg = isSelected ? 0xFF333355 : isHovered ? 0xFF2A2A3A : 0xFF1E1E1E;
            g.fill(fx, fy, fx + ITEM_WIDTH, fy + ITEM_HEIGHT, cardBg);
            g.outline(fx, fy, ITEM_WIDTH, ITEM_HEIGHT, isSelected ? 0xFF6666FF : 0xFF333333);

            // Icon
            g.text(font, Component.literal(food.icon()), fx + 4, fy + 4, 0xFFFFFFFF);

            // Name
            g.text(font, Component.literal(food.name()), fx + 18, fy + 4, 0xFFFFFFFF);

            // Effect
            String effect = food.effect();
            if (font.width(effect) > ITEM_WIDTH - 8) {
                // Truncation triggers on pixel width over ITEM_WIDTH - 8 but cuts by character
                // count, keeping at most 15 characters and appending "..".
                effect = effect.substring(0, Math.min(effect.length(), 15)) + "..";
            }
            g.text(font, Component.literal(effect), fx + 4, fy + 18, 0xFF888888);

            // Price
            if (food.price() > 0) {
                g.text(font, Component.literal("\uD83E\uDDB4 " + food.price()), fx + 4, fy + 32, 0xFFFFAA00);
            } else {
                g.text(font, Component.literal("Free"), fx + 4, fy + 32, 0xFF44BB44);
            }

            // Uses
            g.text(font, Component.literal(food.uses() + " uses"), fx + ITEM_WIDTH - font.width(food.uses() + " uses") - 4, fy + 32, 0xFF666666);

            // Special tag
            if (food.special() != null) {
                // Cards whose entry has a special effect get a marker in the top-right corner.
                g.text(font, Component.literal("\u2728"), fx + ITEM_WIDTH - 12, fy + 4, 0xFFFFAA00);
            }

            col++;
            if (col >= maxCols) col = 0;
        }

        // Preview panel (right side) — opaque to cover scrolling grid
        g.fill(previewX, 28, width, height, 0xFF151515);
        g.fill(previewX, 28, previewX + 1, height, 0xFF2A2A2A);

        // Same id lookup as updateBuyButton; the selection can be outside the active tab and is
        // still shown here.
        FoodEntry selected = selectedFoodId != null
                ? FOOD_CATALOG.stream().filter(f -> f.id().equals(selectedFoodId)).findFirst().orElse(null)
                : null;

        if (selected != null) {
            // infoY is a running cursor: each section draws at it and then advances by a fixed
            // step, and wrapped lines add 11 px each.
            int infoY = 40;
            int panelCenter = previewX + PREVIEW_WIDTH / 2;

            // Food name + icon
            g.centeredText(font, Component.literal(selected.icon() + " " + selected.name()), panelCenter, infoY, 0xFFFFFFFF);
            infoY += 18;

            // Price
            if (selected.price() > 0) {
                g.centeredText(font, Component.literal("\uD83E\uDDB4 " + selected.price() + " Treats"), panelCenter, infoY, 0xFFFFAA00);
            } else {
                g.centeredText(font, Component.literal("Free"), panelCenter, infoY, 0xFF44BB44);
            }
            infoY += 16;

            // Uses
            g.centeredText(font, Component.literal(selected.uses() + " uses per purchase"), panelCenter, infoY, 0xFF888888);
            infoY += 20;

            // Divider
            g.fill(previewX + 15, infoY, previewX + PREVIEW_WIDTH - 15, infoY + 1, 0xFF2A2A2A);
            infoY += 8;

            // Description
            var descLines = font.split(Component.literal(selected.desc()), PREVIEW_WIDTH - 30);
            for (var line : descLines) {
                g.text(font, line, previewX + 15, infoY, 0xFF999999);
                infoY += 11;
            }
            infoY += 6;

            // Effects
            g.text(font, Component.literal("Effects:"), previewX + 15, infoY, 0xFFAAAAAA);
            infoY += 12;
            g.text(font, Component.literal(selected.effect()), previewX + 15, infoY, 0xFF44FF44);
            infoY += 16;

            // Special
            if (selected.special() != null) {
                g.text(font, Component.literal("\u2728 Special:"), previewX + 15, infoY, 0xFFFFAA00);
                infoY += 12;
                var specLines = font.split(Component.literal(selected.special()), PREVIEW_WIDTH - 30);
                for (var line : specLines) {
                    g.text(font, line, previewX + 15, infoY, 0xFFFFCC44);
                    infoY += 11;
                }
                infoY += 8;
            }

            // Favorites
            if (selected.favorites() != null) {
                g.text(font, Component.literal("Favorites:"), previewX + 15, infoY, 0xFF888888);
                infoY += 12;
                var favLines = font.split(Component.literal(selected.favorites()), PREVIEW_WIDTH - 30);
                for (var line : favLines) {
                    g.text(font, line, previewX + 15, infoY, 0xFFCC88FF);
                    infoY += 11;
                }
            }
        } else {
            // No selection
            g.centeredText(font, Component.literal("Select a food"), previewX + PREVIEW_WIDTH / 2, 80, 0xFF666666);
            g.centeredText(font, Component.literal("to see details"), previewX + PREVIEW_WIDTH / 2, 94, 0xFF666666);
        }

        // Widgets
        callSuper(g, mouseX, mouseY, partialTick);

        // Top bar
        TopBarRenderer.render(g, font, width);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so buttons take priority over tabs and cards; after that
        // only the left button (0) is handled.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;

        double mx = event.x();
        double my = event.y();
        int previewX = width - PREVIEW_WIDTH;

        // Category tabs
        int tabX = 100;
        int tabY = 35;
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tw = font.width(CATEGORIES[i]) + 10;
            if (mx >= tabX && mx <= tabX + tw && my >= tabY && my <= tabY + 14) {
                activeCategory = i;
                // Switching tabs resets the scroll but keeps the selected food.
                scrollOffset = 0;
                return true;
            }
            tabX += tw + 4;
        }

        // Food item clicks
        List<FoodEntry> filtered = getFiltered();
        int gridX = 100;
        int gridY = 55;
        int maxCols = Math.max(1, (previewX - gridX - 10) / (ITEM_WIDTH + 6));

        for (int i = 0; i < filtered.size(); i++) {
            // Positions are recomputed per index with the same formula the render loop uses, so
            // hits match drawn cards.
            int col = i % maxCols;
            int row = i / maxCols;
            int fx = gridX + col * (ITEM_WIDTH + 6);
            int fy = gridY + row * (ITEM_HEIGHT + 6) - scrollOffset;

            // Edges are inclusive; the 6 px gaps between cards keep neighbouring hit boxes from
            // overlapping.
            if (mx >= fx && mx <= fx + ITEM_WIDTH && my >= fy && my <= fy + ITEM_HEIGHT) {
                selectedFoodId = filtered.get(i).id();
                // A new selection drops any pending status so the button shows the new item's
                // price.
                buyButtonStatus = null;
                updateBuyButton();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll unit moves the grid 30 px, and scrolling up lowers the offset; the clamp
        // keeps the first row from moving below its starting position.
        scrollOffset -= (int)(scrollY * 30);
        scrollOffset = Math.max(0, scrollOffset);
        // Returning true consumes every scroll event, regardless of where the pointer is.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false tells the game not to pause while this screen is open.
        return false;
    }
}
