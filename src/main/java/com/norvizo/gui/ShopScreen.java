/*
 * Runs a treat shop screen with two parts: a fixed row of five treat bundles, where a click opens
 * the web shop, and a catalog of priced entries that can be filtered and scrolled. init rebuilds
 * the catalog and adds the back and account buttons. renderScreen lays everything out each frame
 * from fixed pixel offsets. mouseClicked and mouseScrolled repeat the same layout arithmetic to
 * hit-test clicks and clamp scrolling, so the offsets in all three methods must stay in step.
 * activeCategory, showFree and scrollOffset are the shared state that getFiltered reads to produce
 * the visible rows.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.emotes.EmoteRegistry;
import com.norvizo.emotes.PetEmote;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ShopScreen extends PetScreen {

    /**
     * Only the toggle in mouseClicked flips this, and that click also resets scrollOffset so the
     * shorter or longer list starts from the top.
     */
    private boolean showFree = false; // hide free items by default

    // ── Treat bundles: name, treat amount, price ──
    private static final String[][] BUNDLES = {
            {"Snack Pack", "50", "$0.99"},
            {"Treat Bag", "150", "$2.49"},
            {"Treat Chest", "400", "$4.99"},
            {"Treat Vault", "1000", "$9.99"},
            {"Treat Mountain", "2500", "$19.99"},
    };
    /**
     * This array is read by the same index as BUNDLES for the hover border, so it needs at least
     * as many entries as BUNDLES has rows.
     */
    private static final int[] BUNDLE_COLORS = {
            0xFF8BC34A, 0xFF42A5F5, 0xFFAB47BC, 0xFFFFB300, 0xFFFF7043
    };

    // ── Catalog categories ──────────────────────────────
    private static final String[] CATEGORIES = {
            "All", "Pets", "Cosmetics", "Food", "Items", "Abilities", "Emotes"
    };
    /**
     * This is an index into CATEGORIES, and index 0 ("All") turns the category filter off
     * entirely.
     */
    private int activeCategory = 0;
    /**
     * This is the index, within the filtered list, of the first row drawn; renderScreen and
     * mouseScrolled clamp it to the range 0..maxScroll.
     */
    private int scrollOffset = 0;

    // ── Shop catalog entries ────────────────────────────
    private record ShopEntry(String name, String category, int price, String desc) {}

    /**
     * The order in which entries are added is the order in which they are displayed.
     */
    private final List<ShopEntry> catalog = new ArrayList<>();

    public ShopScreen() {
        super(Component.literal("Treat Shop"));
    }

    @Override
    protected void init() {
        super.init();

        // Shared account button
        this.addRenderableWidget(TopBarRenderer.createAccountButton(this, width, font));

        // Back button (top-left)
        this.addRenderableWidget(Button.builder(Component.literal("< Back"), b ->
                Minecraft.getInstance().setScreen(new PetWardrobeScreen())
        ).bounds(8, 5, 55, 18).build());

        // Build catalog — free items first
        catalog.clear();

        // Free pets
        String[] freePets = {"Cat", "Fox", "Wolf", "Rabbit", "Parrot", "Ocelot", "Chicken", "Pig"};
        for (String p : freePets) catalog.add(new ShopEntry(p, "Pets", 0, "Free pet companion."));
        // Plus pets (80 treats)
        String[] plusPets = {"Axolotl", "Bee", "Frog", "Allay", "Armadillo", "Sniffer", "Turtle", "Cow", "Sheep", "Goat", "Camel", "Dolphin", "Strider"};
        for (String p : plusPets) catalog.add(new ShopEntry(p, "Pets", 80, "Plus tier pet."));
        // Premium pets (200 treats)
        String[] premPets = {"Panda", "Polar Bear", "Iron Golem", "Snow Golem", "Horse", "Llama", "Baby Dragon", "Wisp", "Elemental Slime"};
        for (String p : premPets) catalog.add(new ShopEntry(p, "Pets", 200, "Premium tier pet."));

        // Cosmetics — free
        String[] freeCos = {"Top Hat", "Wizard Hat", "Sunglasses", "Santa Hat", "Round Glasses", "Red Collar", "Blue Collar", "Tiny Sword", "Red Cape", "Backpack", "Tiny Boots"};
        for (String c : freeCos) catalog.add(new ShopEntry(c, "Cosmetics", 0, "Free cosmetic."));
        // Cosmetics — plus
        String[] plusCos = {"Beret", "Flower Crown", "Aviator Goggles", "Heart Glasses", "Bow Tie", "Bandana", "Wooden Shield", "Star Wand", "Butterfly Wings", "Scarf", "Rain Boots"};
        for (String c : plusCos) catalog.add(new ShopEntry(c, "Cosmetics", 40, "Plus cosmetic."));
        // Cosmetics — premium
        String[] premCos = {"Royal Crown", "Pirate Hat", "Pixel Glasses", "Gold Chain", "Spiked Collar", "Angel Wings", "Diamond Sword", "Magic Wand", "Golden Boots"};
        for (String c : premCos) catalog.add(new ShopEntry(c, "Cosmetics", 100, "Premium cosmetic."));

        // Food (free = auto-granted)
        catalog.add(new ShopEntry("Pet Kibble", "Food", 0, "+15 hunger. Auto-granted daily."));
        catalog.add(new ShopEntry("Premium Chow", "Food", 25, "+25 hunger, +5 happiness."));
        catalog.add(new ShopEntry("Fresh Fish", "Food", 20, "Favorite of cats, foxes."));
        catalog.add(new ShopEntry("Juicy Steak", "Food", 20, "Favorite of wolves, bears."));
        catalog.add(new ShopEntry("Bamboo Treat", "Food", 20, "Favorite of pandas."));
        catalog.add(new ShopEntry("Honey Drops", "Food", 15, "Favorite of bees, bears."));
        catalog.add(new ShopEntry("Sweet Berries", "Food", 15, "Favorite of foxes, rabbits."));
        catalog.add(new ShopEntry("Crystal Candy", "Food", 25, "Favorite of slimes."));
        catalog.add(new ShopEntry("Dragon Fruit", "Food", 30, "Favorite of baby dragons."));
        catalog.add(new ShopEntry("Carrot Cake", "Food", 15, "Favorite of rabbits, horses."));
        catalog.add(new ShopEntry("Seaweed Wrap", "Food", 20, "Favorite of axolotl, turtle."));
        catalog.add(new ShopEntry("Mushroom Stew", "Food", 15, "Favorite of cows, sheep."));

        // Consumable items
        catalog.add(new ShopEntry("Play Ball", "Items", 20, "10 uses — +15 happiness."));
        catalog.add(new ShopEntry("Energy Treat", "Items", 15, "5 uses — +25 energy."));
        catalog.add(new ShopEntry("Mood Boost", "Items", 30, "1 use — instant ECSTATIC."));
        catalog.add(new ShopEntry("Trait Reroll", "Items", 50, "1 use — reroll traits."));

        // Abilities
        catalog.add(new ShopEntry("Head Mount", "Abilities", 150, "Pet rides on your head. Free at Lv.3."));
        catalog.add(new ShopEntry("Night Vision", "Abilities", 200, "Pet glows, gives night vision. Free at Lv.4."));
        catalog.add(new ShopEntry("Ore Radar", "Abilities", 300, "Pet detects nearby ores. Free at Lv.5."));
        catalog.add(new ShopEntry("Swift Companion", "Abilities", 150, "Speed I while following. Free at Lv.6."));
        catalog.add(new ShopEntry("Pet Satchel", "Abilities", 250, "6-slot portable inventory. Free at Lv.8."));
        catalog.add(new ShopEntry("Combat Buddy", "Abilities", 350, "Pet attacks hostile mobs. Free at Lv.10."));

        // Emotes (from EmoteRegistry)
        for (PetEmote emote : EmoteRegistry.getAll()) {
            catalog.add(new ShopEntry(emote.displayName(), "Emotes", emote.priceTreats(), emote.description()));
        }

        // The catalog was just rebuilt, so any old offset could point past the new list.
        scrollOffset = 0;
    }

    /**
     * Builds a new list on each call. For example, with activeCategory 1 ("Pets") and showFree
     * false, only the 13 pets at 80 and the 9 pets at 200 pass, giving 22 rows.
     */
    private List<ShopEntry> getFiltered() {
        return catalog.stream()
                .filter(e -> activeCategory == 0 || e.category().equals(CATEGORIES[activeCategory]))
                .filter(e -> showFree || e.price() > 0)
                .toList();
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, width, height, 0xE0101010);

        // Title
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("Treat Shop"), width / 2, 9, 0xFFFFFFFF);

        // y is a running vertical cursor; after the sections below it reaches 175, the list start
        // that mouseScrolled hard-codes.
        int y = 35;
        int marginX = 15;

        // ── Bundles Section ──
        g.text(font, Component.literal("Get Treats"), marginX, y, 0xFFFFFFFF);
        y += 14;

        int bundleW = 90;
        int bundleH = 80;
        int gap = 8;
        // The row is centred: five cards of 90 with four gaps of 8 give 5*98-8 = 482, so a
        // 854-wide screen starts at (854-482)/2 = 186.
        int totalW = BUNDLES.length * (bundleW + gap) - gap;
        int startX = (width - totalW) / 2;

        for (int i = 0; i < BUNDLES.length; i++) {
            int bx = startX + i * (bundleW + gap);
            int by = y;
            // The bounds are inclusive on both edges, and the same test is used in mouseClicked.
            boolean hovered = mouseX >= bx && mouseX <= bx + bundleW && mouseY >= by && mouseY <= by + bundleH;

            g.fill(bx, by, bx + bundleW, by + bundleH, hovered ? 0xFF2A2A3A : 0xFF1E1E1E);
            // On hover each card takes its own accent colour from BUNDLE_COLORS; otherwise it gets
            // a neutral grey border.
            int borderColor = hovered ? BUNDLE_COLORS[i] : 0xFF333333;
            g.outline(bx, by, bundleW, bundleH, borderColor);

            // Treat amount
            g.centeredText(font, Component.literal("\uD83E\uDDB4 " + BUNDLES[i][1]), bx + bundleW / 2, by + 10, 0xFFFFAA00);
            // Bundle name
            g.centeredText(font, Component.literal(BUNDLES[i][0]), bx + bundleW / 2, by + 30, 0xFFCCCCCC);
            // Price button
            int priceW = font.width(BUNDLES[i][2]) + 10;
            // The price pill is the text width plus 10 and is centred in the card, 20 pixels above
            // its bottom edge.
            int priceX = bx + (bundleW - priceW) / 2;
            int priceY = by + bundleH - 20;
            g.fill(priceX, priceY, priceX + priceW, priceY + 16, hovered ? 0xFF44AA44 : 0xFF336633);
            g.centeredText(font, Component.literal(BUNDLES[i][2]), bx + bundleW / 2, priceY + 4, 0xFFFFFFFF);
        }
        // The cursor moves from 49 past the 80-high cards and a 12 gap to 141.
        y += bundleH + 12;

        // ── Catalog Section ──
        g.text(font, Component.literal("Spend Treats"), marginX, y, 0xFFFFFFFF);
        y += 14;

        // Category tabs
        int tabX = marginX;
        // Each tab is as wide as its text plus 10, with 4 pixels between tabs, so a 12-pixel label
        // gives a 22-wide tab and the next one starts 26 to the right.
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tw = font.width(CATEGORIES[i]) + 10;
            boolean active = i == activeCategory;
            boolean tabHover = mouseX >= tabX && mouseX <= tabX + tw && mouseY >= y && mouseY <= y + 14;

            g.fill(tabX, y, tabX + tw, y + 14, active ? 0xFF44AA44 : (tabHover ? 0xFF333344 : 0xFF222222));
            g.text(font, Component.literal(CATEGORIES[i]), tabX + 5, y + 3, active ? 0xFFFFFFFF : 0xFFAAAAAA);
            tabX += tw + 4;
        }

        // Show Free toggle
        int freeToggleX = tabX + 8;
        // The toggle sits 8 pixels after the last tab, so its position depends on the total width
        // of all the tab labels.
        int freeToggleW = font.width("Show Free") + 16;
        boolean freeHover = mouseX >= freeToggleX && mouseX <= freeToggleX + freeToggleW && mouseY >= y && mouseY <= y + 14;
        g.fill(freeToggleX, y, freeToggleX + freeToggleW, y + 14,
                showFree ? 0xFF335533 : (freeHover ? 0xFF333344 : 0xFF222222));
        g.outline(freeToggleX, y, freeToggleW, 14, showFree ? 0xFF44AA44 : 0xFF333333);
        g.text(font, Component.literal((showFree ? "\u2611 " : "\u2610 ") + "Show Free"),
                freeToggleX + 4, y + 3, showFree ? 0xFF44FF44 : 0xFF888888);
        // The cursor is now 141 + 14 + 20 = 175, where the rows begin.
        y += 20;

        // Items list
        List<ShopEntry> filtered = getFiltered();
        int itemH = 22;
        // This is how many whole 22-pixel rows fit above a 20-pixel footer; a height of 480 gives
        // (480-175-20)/22 = 12.
        int visibleItems = (height - y - 20) / itemH;
        int maxScroll = Math.max(0, filtered.size() - visibleItems);
        // The offset is clamped again here because the list or the window height can change
        // between scrolls; with 30 rows and 12 visible the offset stays within 0..18.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        int itemW = width - marginX * 2;
        for (int i = scrollOffset; i < Math.min(filtered.size(), scrollOffset + visibleItems); i++) {
            ShopEntry entry = filtered.get(i);
            // Rows are positioned relative to the first visible one, so the row at scrollOffset
            // always lands at y.
            int iy = y + (i - scrollOffset) * itemH;

            // Each row is drawn 2 pixels shorter than itemH, which leaves a gap between rows that
            // is not part of any row's hover area.
            boolean hovered = mouseX >= marginX && mouseX <= marginX + itemW && mouseY >= iy && mouseY <= iy + itemH - 2;
            g.fill(marginX, iy, marginX + itemW, iy + itemH - 2, hovered ? 0xFF252535 : 0xFF1A1A1A);
            g.outline(marginX, iy, itemW, itemH - 2, hovered ? 0xFF5555AA : 0xFF2A2A2A);

            // Name
            g.text(font, Component.literal(entry.name()), marginX + 5, iy + 3, 0xFFFFFFFF);
            // Description
            String desc = entry.desc();
            // When the description is wider than the row minus 180 pixels, which are reserved on
            // the right for the category and price, it is cut to its first 30 characters and "..."
            // is added.
            if (font.width(desc) > itemW - 180) desc = desc.substring(0, Math.min(desc.length(), 30)) + "...";
            g.text(font, Component.literal(desc), marginX + 5, iy + 12, 0xFF666666);

            // Category badge
            g.text(font, Component.literal(entry.category()), marginX + itemW - 120, iy + 3, 0xFF888888);
            // Price or "Free"
            String priceStr = entry.price() == 0 ? "Free" : "\uD83E\uDDB4 " + entry.price();
            // Free entries show in green and priced ones in orange, matching the check on price 0
            // just above.
            int priceColor = entry.price() == 0 ? 0xFF44BB44 : 0xFFFFAA00;
            // The price is right-aligned: its x is the row's right edge minus the text width minus
            // 6.
            g.text(font, Component.literal(priceStr), marginX + itemW - font.width(priceStr) - 6, iy + 3, priceColor);
        }

        // Scroll indicator
        if (maxScroll > 0) {
            // The hint shows the visible range as 1-based positions; for example, offset 0 with 12
            // visible rows out of 30 shows "1-12 of 30".
            String scrollHint = (scrollOffset + 1) + "-" + Math.min(scrollOffset + visibleItems, filtered.size())
                    + " of " + filtered.size();
            g.centeredText(font, Component.literal(scrollHint), width / 2, height - 14, 0xFF666666);
        }

        // Account status
        boolean authed = Norvizo.getInstance().getBackendClient().isAuthenticated();
        // The hint is shown whenever the backend client reports that it is not authenticated.
        if (!authed) {
            g.centeredText(font, Component.literal("Sign in to purchase treats"), width / 2, height - 14, 0xFF888888);
        }

        // These calls come after all the shop drawing, so whatever they draw is painted over the
        // panels above.
        callSuper(g, mouseX, mouseY, pt);
        TopBarRenderer.render(g, font, width);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets (account button, back button) are handled by super
        boolean handled = super.mouseClicked(event, doubleClick);
        // Widgets get the click first, so the buttons win over any shop area underneath them.
        if (handled) return true;
        // Only button 0 (the primary button) reaches the shop hit-tests below.
        if (event.button() != 0) return false;
        double mx = event.x();
        double my = event.y();
        // 49 is the same top edge for the bundle cards that renderScreen reaches with 35 + 14.
        int y = 29 + 20;

        // Bundle clicks — open the web shop
        int bundleW = 90;
        int bundleH = 80;
        int gap = 8;
        int totalW = BUNDLES.length * (bundleW + gap) - gap;
        int startX = (width - totalW) / 2;
        for (int i = 0; i < BUNDLES.length; i++) {
            int bx = startX + i * (bundleW + gap);
            // A click on any bundle, not just its price pill, opens the web shop and consumes the
            // click.
            if (mx >= bx && mx <= bx + bundleW && my >= y && my <= y + bundleH) {
                ShopPurchaseHelper.openWebShop();
                return true;
            }
        }
        // 49 + 80 + 12 + 14 = 155 skips the cards, the gap and the "Spend Treats" label, landing
        // on the tab row.
        y += bundleH + 12 + 14;

        // Category tab clicks
        int tabX = 15;
        // This repeats the tab widths from renderScreen, starting from the same margin of 15, so
        // the clicked index matches the drawn tab.
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tw = font.width(CATEGORIES[i]) + 10;
            if (mx >= tabX && mx <= tabX + tw && my >= y && my <= y + 14) {
                // Switching category resets scrolling, since the old offset belongs to a different
                // list.
                activeCategory = i;
                scrollOffset = 0;
                return true;
            }
            tabX += tw + 4;
        }

        // Show Free toggle
        int freeToggleX = tabX + 8;
        int freeToggleW = font.width("Show Free") + 16;
        // The toggle's x is only known after walking all the tabs, which is why this check comes
        // after the tab loop.
        if (mx >= freeToggleX && mx <= freeToggleX + freeToggleW && my >= y && my <= y + 14) {
            showFree = !showFree;
            scrollOffset = 0;
            return true;
        }

        // Clicks on catalog rows and on empty space end here unhandled.
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY (wheel up) lowers the offset so earlier rows appear; the cast
        // truncates fractional amounts toward zero.
        scrollOffset -= (int) scrollY;
        List<ShopEntry> filtered = getFiltered();
        // 175 comes from 35 + 14 + 80 + 12 + 14 + 20 in renderScreen, and it must change whenever
        // that layout changes.
        int y = 175; // starting y of the item list, as laid out in renderScreen
        int itemH = 22;
        int visibleItems = (height - y - 20) / itemH;
        int maxScroll = Math.max(0, filtered.size() - visibleItems);
        // The offset is clamped the same way as in renderScreen, so over-scrolling in either
        // direction stops at the ends of the list.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // The scroll is always reported as handled, wherever the pointer is.
        return true;
    }

    /**
     * Returning false keeps the game running while the shop is open.
     */
    public boolean isPauseScreen() { return false; }
}
