/*
 * Runs a watch-then-repeat rhythm minigame around the player's pet. init lays four pads out in a
 * cross around a pet preview and creates a PawprintsGame. Each renderScreen call advances a
 * private clock and ticks the game while it is started and not finished, then draws pads, timing
 * rings, labels and panels. Game events come back through a Listener that sets flash and label
 * deadlines on that clock and plays sounds. When a game finishes, finishGame grants happiness and
 * hourly-capped XP. Keys and clicks start a game, send taps to the game, or begin a new game once
 * it has finished.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.entity.PetBehaviorManager;
import com.norvizo.games.PawprintsGame;
import com.norvizo.registry.PetType;
import com.norvizo.state.PetStateManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import org.lwjgl.glfw.GLFW;

/**
 * The Pawprints minigame screen.
 *
 * <p>This screen is only a view. It draws the pet, renders the game's state,
 * and forwards input; the rules (pattern growth, judgement, scoring) live in
 * {@link PawprintsGame}.
 */
public class PawprintsScreen extends PetScreen {

    // Pad accents, index order: 0 (top, key 1), 1 (right, 2), 2 (bottom, 3),
    // 3 (left, 4).
    private static final int PAD = 22;                  // pad size (px)
    /**
     * Indexed by pad number; all are fully opaque, and dim() derives the unlit shade from the same
     * entry.
     */
    private static final int[] PAD_COLORS = {
        0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F
    };
    /**
     * Pitch multiplier handed to the UI sound for each pad, rising from pad 0 to pad 3.
     */
    private static final float[] PAD_PITCHES = { 1.00f, 1.122f, 1.26f, 1.498f };

    // Anti-farming: rewards (XP) are capped per real-time hour.
    private static final int MAX_REWARDED_GAMES_PER_HOUR = 3;
    private static final int XP_PER_GAME = 10;
    /**
     * Static, so the hourly window is shared by every instance of this screen for the life of the
     * JVM. Starting at 0 guarantees the first finished game opens a fresh window.
     */
    private static long lastRewardResetTime = 0;
    private static int rewardedGamesThisHour = 0;

    /**
     * Replaced wholesale by newGame(); after init() it is never null, which renderScreen relies
     * on.
     */
    private PawprintsGame game;
    /**
     * Until the first press, the game is not ticked and the intro panel covers the bottom of the
     * screen.
     */
    private boolean started = false;
    /**
     * A value of 0 means no previous frame, so the first frame advances the clock by zero.
     */
    private long lastNanos = 0;

    /**
     * Falls back in order: the spawned pet, then the behaviour manager's entity, then a preview
     * built from the pet type; it may still end up null, and rendering skips it then.
     */
    private LivingEntity previewEntity;

    // Layout, computed in init().
    private int cx, cy, radius;

    // Pad presentation state.
    private final double[] padFlashUntil = new double[PawprintsGame.PAD_COUNT];
    /**
     * All the "until" values are deadlines on clock, in seconds; a pad shows its flash or label
     * only while clock is below them.
     */
    private final String[] padLabel = new String[PawprintsGame.PAD_COUNT];
    private final int[] padLabelColor = new int[PawprintsGame.PAD_COUNT];
    private final double[] padLabelUntil = new double[PawprintsGame.PAD_COUNT];

    /**
     * Reset to 0 by newGame, so deadlines from a previous game expire at once.
     */
    private double clock = 0;            // seconds since the current game was set up
    private String petLine = null;       // pet speech line text
    private double petLineUntil = 0;     // clock time when the line expires

    /**
     * Set only by finishGame; it stops ticking, routes SPACE and clicks to newGame, and shows the
     * result panel.
     */
    private boolean finished = false;
    private int finalScore, finalBestCombo;
    private boolean didComplete;
    private String rewardText = "";

    public PawprintsScreen() {
        super(Component.literal("Pawprints"));
    }

    @Override
    protected void init() {
        super.init();
        cx = width / 2;
        cy = height / 2 + 8;
        // Quarter of the smaller screen side, clamped to 58..105; e.g. a 427x240 screen gives
        // 240/4 = 60.
        radius = Math.max(58, Math.min(105, Math.min(width, height) / 4));

        previewEntity = Norvizo.getInstance().getSpawnHandler().getPetEntity();
        if (previewEntity == null) {
            previewEntity = PetBehaviorManager.getManagedEntity();
        }
        if (previewEntity == null) {
            PetType petType = Norvizo.getInstance().getStateManager().getPetType();
            if (petType != null) {
                previewEntity = EntityPreviewRenderer.getPreviewEntity(
                        petType, Norvizo.getInstance().getConfig().isBabyMode());
            }
        }

        // Added before newGame so mouseClicked's super call lets this button take clicks ahead of
        // pad hit-testing.
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> onClose())
                .bounds(8, 5, 55, 18)
                .build());

        // Every run of init starts a fresh game, discarding any game in progress.
        newGame();
    }

    private void newGame() {
        started = false;
        finished = false;
        clock = 0;
        petLine = null;
        for (int i = 0; i < PawprintsGame.PAD_COUNT; i++) {
            padFlashUntil[i] = 0;
            padLabelUntil[i] = 0;
        }
        // Seeded from the nano clock, so patterns differ between games. The listener only records
        // state and plays sounds; all rules stay in the game.
        game = new PawprintsGame(System.nanoTime(), new PawprintsGame.Listener() {
            @Override
            public void onPadShown(int pad) {
                // A shown pad stays bright for 0.30 s of clock time.
                padFlashUntil[pad] = clock + 0.30;
                sound(SoundEvents.NOTE_BLOCK_HARP.value(), PAD_PITCHES[pad]);
            }

            @Override
            public void onTurnStart() {
                say("*sits back* Your turn! Tap them as the rings land.", 2.5);
            }

            @Override
            public void onJudged(PawprintsGame.Judgement judgement, int pad, int combo,
                                 int points) {
                padFlashUntil[pad] = clock + 0.20;
                // The combo suffix appears from 4 up, e.g. a combo of 5 renders the judgement
                // label followed by " x5".
                String text = judgement.label + (combo >= 4 ? " x" + combo : "");
                label(pad, text, judgement == PawprintsGame.Judgement.PERFECT
                        ? 0xFFFFE082 : 0xFFB3E5FC);
                sound(judgement == PawprintsGame.Judgement.PERFECT
                        ? SoundEvents.NOTE_BLOCK_BELL.value()
                        : SoundEvents.NOTE_BLOCK_HARP.value(), PAD_PITCHES[pad]);
            }

            @Override
            public void onMissed(int pad) {
                label(pad, "Miss", 0xFFEF9A9A);
                sound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
            }

            @Override
            public void onRoundCleared(int nextRound, boolean cleanRound) {
                // A clean round gets a higher chime pitch (1.5 against 1.1).
                sound(SoundEvents.NOTE_BLOCK_CHIME.value(), cleanRound ? 1.5f : 1.1f);
                say(cleanRound ? "*happy bounce* Every one! Watch again..."
                        : "*wags* Nearly! Once more...", 1.6);
            }

            @Override
            public void onFinished(int score, int rounds, boolean complete, int bestCombo) {
                finishGame(score, complete, bestCombo);
            }
        });
    }

    /**
     * Replaces any current line; only one speech line is ever shown.
     */
    private void say(String line, double seconds) {
        petLine = line;
        petLineUntil = clock + seconds;
    }

    private void label(int pad, String text, int color) {
        padLabel[pad] = text;
        padLabelColor[pad] = color;
        // Labels live 0.60 s; renderScreen fades them over their last 0.30 s.
        padLabelUntil[pad] = clock + 0.60;
    }

    private void sound(SoundEvent sound, float pitch) {
        // The config is read on every call, so toggling sounds takes effect mid-game.
        if (!Norvizo.getInstance().getConfig().isSoundsEnabled()) {
            return;
        }
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(sound, pitch));
    }

    private void finishGame(int score, boolean complete, int bestCombo) {
        finished = true;
        finalScore = score;
        didComplete = complete;
        finalBestCombo = bestCombo;

        PetStateManager stateManager = Norvizo.getInstance().getStateManager();
        long now = System.currentTimeMillis();

        // This is a fixed window opened by the first finish after expiry, not a rolling hour. For
        // example, with a reset at T, games at T+10, T+20 and T+30 minutes earn XP, one at T+40
        // earns none, and the first finish after T+60 resets the count.
        if (now - lastRewardResetTime > 3600000L) {
            lastRewardResetTime = now;
            rewardedGamesThisHour = 0;
        }

        if (complete) {
            // Happiness is clamped at 100 in both branches.
            stateManager.setHappiness(Math.min(100.0, stateManager.getHappiness() + 10.0));
            if (rewardedGamesThisHour < MAX_REWARDED_GAMES_PER_HOUR) {
                rewardedGamesThisHour++;
                stateManager.addXp(XP_PER_GAME);
                // The 10 here is written out by hand and must match the +10.0 happiness added
                // above.
                rewardText = "+" + 10 + " happiness, +" + XP_PER_GAME + " XP (" +
                        rewardedGamesThisHour + "/" + MAX_REWARDED_GAMES_PER_HOUR + " this hour)";
            } else {
                rewardText = "+" + 10 + " happiness (XP maxed this hour)";
            }
            say("*victory spin* " + stateManager.getPetName() + " and you make a great band!", 5.0);
            sound(SoundEvents.PLAYER_LEVELUP, 1.4f);
        } else {
            stateManager.setHappiness(Math.min(100.0, stateManager.getHappiness() + 4.0));
            rewardText = "+4 happiness. Practice makes pawfect!";
            say("*nudges you* That was fun anyway. Again?", 5.0);
            sound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.8f);
        }
        // Runs for both outcomes, so the happiness gain is saved even when no XP was granted.
        stateManager.saveAndSync();
    }

    /**
     * The first pad press only starts the game and is not itself sent to it as a tap.
     */
    private void tap(int pad) {
        if (!started) {
            start();
            return;
        }
        if (finished) {
            return; // click/space on the result panel is handled by the caller
        }
        // A false return means the game did not take the tap; it gets a 0.10 s flash so the press
        // still shows.
        if (!game.tap(pad)) {
            // Tap not taken by the game: just acknowledge the press visually.
            padFlashUntil[pad] = clock + 0.10;
        }
    }

    private void start() {
        started = true;
        // Reset here so the first tick after starting measures only the time since the press.
        lastNanos = System.nanoTime();
        say("*stamps a pattern* Watch closely!", 1.8);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Always consumed. It starts the game before play and begins a new one after it, but does
        // nothing during play.
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER) {
            if (!started) start();
            else if (finished) newGame();
            return true;
        }
        int pad = -1;
        // Keys 1-4 and the arrows map to top, right, bottom and left, matching the padX/padY
        // layout.
        if (keyCode == GLFW.GLFW_KEY_1 || keyCode == GLFW.GLFW_KEY_UP) pad = 0;
        else if (keyCode == GLFW.GLFW_KEY_2 || keyCode == GLFW.GLFW_KEY_RIGHT) pad = 1;
        else if (keyCode == GLFW.GLFW_KEY_3 || keyCode == GLFW.GLFW_KEY_DOWN) pad = 2;
        else if (keyCode == GLFW.GLFW_KEY_4 || keyCode == GLFW.GLFW_KEY_LEFT) pad = 3;
        if (pad >= 0) {
            tap(pad);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so the Back button never counts as a pad tap.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only the left button plays; other buttons are passed on as unhandled.
        if (event.button() != 0) return false;
        if (!started) {
            start();
            return true;
        }
        if (finished) {
            newGame();
            return true;
        }
        // Each pad is hit-tested as a circle of radius PAD + 6 = 28 px around its centre. Adjacent
        // pads sit at least 58·√2 ≈ 82 px apart, so the circles never overlap.
        for (int i = 0; i < PawprintsGame.PAD_COUNT; i++) {
            int px = padX(i), py = padY(i);
            double dx = event.x() - px, dy = event.y() - py;
            double r = PAD + 6;
            if (dx * dx + dy * dy <= r * r) {
                tap(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Pads 1 and 3 sit radius px right and left of the centre; pads 0 and 2 share the centre x.
     */
    private int padX(int pad) {
        return switch (pad) {
            case 1 -> cx + radius;
            case 3 -> cx - radius;
            default -> cx;
        };
    }

    /**
     * Pad 0 is above and pad 2 below the centre; pads 1 and 3 share the centre y.
     */
    private int padY(int pad) {
        return switch (pad) {
            case 0 -> cy - radius;
            case 2 -> cy + radius;
            default -> cy;
        };
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Timing uses a monotonic nano clock so play isn't frame-rate tied.
        long now = System.nanoTime();
        // Elapsed seconds since the previous frame; it drives both the game and the presentation
        // clock.
        double dt = lastNanos == 0 ? 0 : (now - lastNanos) / 1_000_000_000.0;
        lastNanos = now;
        // A 2 s freeze therefore advances play by only 0.25 s, so notes are not skipped en masse.
        if (dt > 0.25) dt = 0.25; // cap a single step after a stall
        clock += dt;

        // The clock keeps running when the game is not ticked, so flashes and labels still expire
        // on the intro and result screens.
        if (started && !finished) {
            game.tick(dt);
        }

        // Backdrop + header.
        g.fill(0, 0, width, height, 0xFF10141C);
        g.fill(0, 0, width, 28, 0xFF1A1A1A);
        g.centeredText(font, Component.literal("Pawprints"), width / 2, 9, 0xFFFFDD44);

        // Scoreboard, top right.
        String roundText = "Round " + Math.min(game.round(), PawprintsGame.ROUNDS_TO_WIN)
                + "/" + PawprintsGame.ROUNDS_TO_WIN;
        // The round shown is clamped, so it never exceeds 5 even if game.round() does.
        g.text(font, Component.literal(roundText), width - 150, 6, 0xFFAAAAAA);
        g.text(font, Component.literal("Score " + game.score()), width - 150, 16, 0xFFFFFFFF);
        // A combo shows only from 2 hits up.
        if (game.combo() >= 2) {
            g.text(font, Component.literal("Combo x" + game.combo()), width - 70, 6, 0xFFFFE082);
        }

        // The pet, centred, at a fixed rotation.
        if (previewEntity != null) {
            // The pet is boxed inside the pad ring: with radius 60, r = 60 − 28 = 32, and the
            // render scale never drops below 20.
            int r = radius - PAD - 6;
            EntityPreviewRenderer.renderEntityWithRotation(g, cx - r, cy - r, cx + r, cy + r,
                    Math.max(20, r), 0, 0, previewEntity);
        }

        // Pads.
        double playhead = game.playhead();
        List<PawprintsGame.Note> phrase = game.phrase();
        for (int i = 0; i < PawprintsGame.PAD_COUNT; i++) {
            int px = padX(i), py = padY(i);
            // A pad is lit either by a pending flash deadline or because the game is currently
            // showing it.
            boolean lit = clock < padFlashUntil[i] || game.shownPad() == i;
            int base = PAD_COLORS[i];
            int color = lit ? base : dim(base);
            drawPaw(g, px, py, color, lit);

            // Timing rings: shrink from outside to the pad as the note nears.
            if (game.phase() == PawprintsGame.Phase.PLAYING) {
                for (PawprintsGame.Note n : phrase) {
                    if (n.pad() != i || game.isAnswered(n) || game.isMissed(n)) continue;
                    // Rings show from 1.2 s before a note's moment to 0.14 s after; answered and
                    // missed notes are dropped.
                    double t = n.time() - playhead; // seconds until the pad's perfect moment
                    if (t < -PawprintsGame.HIT_WINDOW || t > PawprintsGame.APPROACH_SECONDS) continue;
                    // p falls from 1 to 0 as the note arrives and stays 0 once late. At t = 0.6, p
                    // = 0.5, giving a 44 px ring at alpha 172, which closes to 22 px at full
                    // alpha.
                    double p = Math.max(0, t / PawprintsGame.APPROACH_SECONDS);
                    int ring = PAD + (int) (44 * p);
                    int alpha = (int) (90 + 165 * (1 - p));
                    // The computed alpha is packed over the pad's RGB, and the square is centred
                    // on the pad.
                    g.outline(px - ring / 2, py - ring / 2, ring, ring,
                            (alpha << 24) | (base & 0xFFFFFF));
                }
            }

            // Judgement label floating over the pad.
            if (clock < padLabelUntil[i] && padLabel[i] != null) {
                // Full opacity for the first 0.30 s, then linear to zero; e.g. 0.15 s left gives
                // fade 0.5 and alpha 127.
                float fade = (float) Math.min(1.0, (padLabelUntil[i] - clock) / 0.30);
                int alpha = ((int) (fade * 255)) << 24;
                g.centeredText(font, Component.literal(padLabel[i]),
                        px, py - PAD / 2 - 14, (padLabelColor[i] & 0xFFFFFF) | alpha);
            }

            // Key hints below each pad; above the top pad.
            String hint = switch (i) {
                case 0 -> "1 / ↑";
                case 1 -> "2 / →";
                case 2 -> "3 / ↓";
                default -> "4 / ←";
            };
            // Hints sit below pads, except the top pad's, which goes 10 px above where its
            // judgement label draws.
            int hintY = py + PAD / 2 + 4;
            if (i == 0) {
                hintY = py - PAD / 2 - 24;
            }
            g.centeredText(font, Component.literal(hint), px, hintY,
                    0xFF555555);
        }

        // Pet speech line.
        if (petLine != null && clock < petLineUntil) {
            // The name is read every frame, so a rename shows up immediately.
            String petName = Norvizo.getInstance().getStateManager().getPetName();
            g.centeredText(font, Component.literal(petName + ": " + petLine),
                    width / 2, height - 22, 0xFFCC88FF);
        }

        // Turn prompt.
        String prompt = switch (game.phase()) {
            // Before start, nothing is prompted while the intro panel explains the game. The
            // switch has no default, so adding a Phase constant will not compile until it is
            // handled here.
            case SHOWING -> started ? "Watch the pattern..." : "";
            case HANDING_OVER -> "Ready...";
            case PLAYING -> "Your turn!";
            case FINISHED -> "";
        };
        if (!prompt.isEmpty()) {
            g.centeredText(font, Component.literal(prompt), width / 2, 34, 0xFF88CCFF);
        }

        // Drawn after the pads so the panels sit on top of them.
        if (!started) {
            drawIntro(g);
        }
        if (finished) {
            drawResult(g);
        }

        callSuper(g, mouseX, mouseY, partialTick);
    }

    /** Explanation panel shown before the game starts. */
    private void drawIntro(DrawContext g) {
        // Width is capped at 300 px, keeping at least 20 px of margin each side.
        int w = Math.min(300, width - 40);
        int h = 96;
        int x = (width - w) / 2, y = height - h - 30;
        g.fill(x, y, x + w, y + h, 0xEE151520);
        g.outline(x, y, w, h, 0xFF6644AA);
        g.centeredText(font, Component.literal("How to play"), width / 2, y + 8, 0xFFFFDD44);
        String[] lines = {
            "Your pet stamps a few glowing pawprints around itself.",
            "Then it's your turn: a ring closes in on each pawprint.",
            "Tap it right as the ring lands. Place and timing both count.",
            "Keys 1-4 or arrows, or click a pad."
        };
        int ly = y + 24;
        for (String l : lines) {
            // Lines wrap to the panel's inner width at 11 px each. There is room for five wrapped
            // lines before the start prompt row at y + h − 14.
            for (FormattedCharSequence line : font.split(Component.literal(l), w - 16)) {
                g.text(font, line, x + 8, ly, 0xFFCCCCCC);
                ly += 11;
            }
        }
        g.centeredText(font, Component.literal("Press SPACE or click to start"),
                width / 2, y + h - 14, 0xFF88FF88);
    }

    private void drawResult(DrawContext g) {
        int w = Math.min(280, width - 40);
        int h = 92;
        int x = (width - w) / 2, y = height - h - 30;
        g.fill(x, y, x + w, y + h, 0xEE151520);
        g.outline(x, y, w, h, didComplete ? 0xFF44AA44 : 0xFF6644AA);
        g.centeredText(font,
                Component.literal(didComplete ? "Encore!" : "Good try!"),
                width / 2, y + 8, didComplete ? 0xFF88FF88 : 0xFFFFDD44);
        g.centeredText(font, Component.literal("Score " + finalScore + "   Best combo x"
                + finalBestCombo), width / 2, y + 26, 0xFFFFFFFF);
        // A negative mean counts as early and a positive one as late; anything within 0.065 either
        // side is reported as on time.
        double mean = game.meanOffset();
        String timing = Math.abs(mean) <= PawprintsGame.PERFECT_WINDOW
                ? "Your timing is spot on."
                : (mean < 0 ? "You tend to tap a little early." : "You tend to tap a little late.");
        g.centeredText(font, Component.literal(timing), width / 2, y + 40, 0xFFAAAAAA);
        g.centeredText(font, Component.literal(rewardText), width / 2, y + 56, 0xFF44FF44);
        g.centeredText(font, Component.literal("Click or SPACE to play again, Esc to leave"),
                width / 2, y + h - 14, 0xFF888888);
    }

    /** A pawprint: four toes and a pad, drawn from flat rects. */
    private void drawPaw(DrawContext g, int x, int y, int color, boolean lit) {
        // With PAD 22, s = 11, so the paw spans roughly the pad's 22 px square.
        int s = PAD / 2; // half size
        // Main pad.
        g.fill(x - s + 3, y - 2, x + s - 3, y + s, color);
        // Four toes.
        int t = 5;
        // Outer left toe, then the raised centre toe, outer right toe and inner right toe, each a
        // 5 px square.
        g.fill(x - s + 1, y - s + 2, x - s + 1 + t, y - s + 2 + t, color);
        g.fill(x - t / 2 - 1, y - s - 1, x - t / 2 - 1 + t, y - s - 1 + t, color);
        g.fill(x + s - 1 - t, y - s + 2, x + s - 1, y - s + 2 + t, color);
        g.fill(x + s - 4 - t, y - s + 5, x + s - 4, y - s + 5 + t, color);
        if (lit) {
            // A translucent white frame marks lit pads, slightly larger than the paw.
            g.outline(x - s - 2, y - s - 3, PAD + 4, PAD + 5, 0x88FFFFFF);
        }
    }

    /** Halves each RGB channel and returns the colour fully opaque, for unlit pads. */
    private static int dim(int argb) {
        // Example: 0xFFE57373 becomes 0xFF723939, since 0xE5 / 2 = 0x72 and 0x73 / 2 = 0x39.
        int r = ((argb >> 16) & 0xFF) / 2;
        int green = ((argb >> 8) & 0xFF) / 2;
        int b = (argb & 0xFF) / 2;
        return 0xFF000000 | (r << 16) | (green << 8) | b;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the world running while the minigame is open.
        return false;
    }
}
