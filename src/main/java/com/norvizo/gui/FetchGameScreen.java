/*
 * Runs a fetch minigame: a left click throws a ball that arcs under gravity and lands, then a
 * drawn pet chases it and brings it back. A GamePhase state machine links the methods.
 * mouseClicked starts throws and handles player catches, tick moves the ball and the pet once per
 * game tick, and renderScreen draws the scene with a status line picked by phase. Score, happiness
 * and XP change only in catchBall, which runs when the player clicks the ball during the chase; a
 * pet retrieval returns to READY with no reward. A static counter caps XP-rewarded catches per
 * window across all instances.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.PetScreen;
import com.norvizo.interaction.PetInteractionHandler;
import com.norvizo.state.PetStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Fetch game minigame. Pet fetches the ball and brings it back.
 * Awards 10 XP per successful catch with hourly cap display.
 * Max 3 rewarded catches per hour.
 */
public class FetchGameScreen extends PetScreen {

    /**
     * Flow is READY to BALL_FLYING to PET_CHASING, then CAUGHT if the player clicks the ball first
     * or PET_RETURNING if the pet reaches it; PET_RETURNING ends in READY, or in CAUGHT once every
     * throw is used.
     */
    private enum GamePhase {
        READY,          // Waiting for player to throw
        BALL_FLYING,    // Ball thrown, flying across screen
        PET_CHASING,    // Pet running to catch ball
        PET_RETURNING,  // Pet bringing ball back
        CAUGHT          // Pet caught ball, showing reward
    }

    private GamePhase phase = GamePhase.READY;
    private int score = 0;
    private int totalThrows = 0;
    /**
     * throwBall increments totalThrows, and both READY and CAUGHT compare it with this limit
     * before allowing another throw.
     */
    private int maxThrows = 10;

    // Ball
    private float ballX, ballY;
    /**
     * Pixels per tick; positive ballVy means downward in screen coordinates, and tick adds
     * BALL_GRAVITY to it each tick in flight.
     */
    private float ballVx, ballVy;
    private boolean ballLanded = false;

    // Pet
    private float petX, petY;
    /**
     * True only while the pet is carrying the ball back, so renderScreen draws the ball at the
     * pet's head instead of at ballX, ballY.
     */
    private boolean petHasBall = false;

    /**
     * Both the throw origin and the pet's return target are measured from this x; with width 400
     * it is 80.
     */
    private float petHomeX;

    // Animation
    private int catchAnimTimer = 0;

    // Layout
    private int groundY;
    /**
     * The strip below the ground line holds the status text, drawn 15 and 30 px under groundY.
     */
    private static final int GROUND_Y_OFFSET = 60;
    /**
     * The pet moves only along x at this many pixels per tick, and it snaps to its target once it
     * is within one step.
     */
    private static final float PET_SPEED = 2.5f;
    private static final float BALL_GRAVITY = 0.3f;
    private static final int BALL_SIZE = 10;
    /**
     * Used as both width and height of the pet's body; petY = groundY - PET_SIZE stands the pet on
     * the ground line.
     */
    private static final int PET_SIZE = 24;

    // Hourly XP cap
    private static final int MAX_REWARDED_CATCHES_PER_HOUR = 3;
    private static final int XP_PER_CATCH = 10;

    public FetchGameScreen() {
        super(Component.literal("Fetch!"));
    }

    @Override
    protected void init() {
        super.init();

        // Layout is derived from the current screen size, so every init call also puts the pet
        // back at its home x.
        groundY = height - GROUND_Y_OFFSET;
        petHomeX = width * 0.2f;
        petX = petHomeX;
        petY = groundY - PET_SIZE;

        // Back closes the screen through onClose instead of opening a named screen.
        addRenderableWidget(Button.builder(
                Component.literal("< Back"),
                button -> onClose()
        ).bounds(8, 5, 55, 18).build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) drives the game; other buttons go straight to
        // super.mouseClicked.
        if (event.button() == 0) {
            switch (phase) {
                // Once all throws are used, a READY click is not consumed and falls through to
                // super.mouseClicked.
                case READY -> {
                    if (totalThrows < maxThrows) {
                        // Throw the ball toward where player clicked
                        throwBall((float) event.x(), (float) event.y());
                        return true;
                    }
                }
                case PET_CHASING -> {
                    // Player can click ball to catch it before pet
                    float dx = (float) event.x() - ballX;
                    float dy = (float) event.y() - ballY;
                    // 400 is 20 squared, so comparing squared distances avoids a square root. A
                    // click 12 px right and 15 px below the ball gives 144 + 225 = 369, which is a
                    // catch. Misses fall through to super.
                    if (dx * dx + dy * dy < 400) { // Within 20px of ball
                        catchBall();
                        return true;
                    }
                }
                // Every left click in CAUGHT is consumed, but the phase returns to READY only
                // while throws remain, so after the last throw it stays CAUGHT.
                case CAUGHT -> {
                    if (totalThrows < maxThrows) {
                        phase = GamePhase.READY;
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void throwBall(float targetX, float targetY) {
        phase = GamePhase.BALL_FLYING;
        totalThrows++;
        ballLanded = false;

        // Launch point is 20 px left of the pet's home and 40 px above the ground; with a 400x240
        // screen, petHomeX 80 and groundY 180 give a start of (60, 140).
        ballX = petHomeX - 20;
        ballY = groundY - 40;

        float dx = targetX - ballX;
        float dy = targetY - ballY;
        // The horizontal gap is split over 30 ticks: a click at x 260 from x 60 gives 200 / 30 ≈
        // 6.67 px per tick. The upward launch is the same for every click.
        ballVx = dx / 30f; // Fly for ~30 ticks horizontally
        ballVy = -6f;      // Initial upward velocity
    }

    // Hourly XP cap tracking
    private static long lastFetchResetTime = 0;
    /**
     * Static, so the count and the window start are shared by every FetchGameScreen instance for
     * as long as the class is loaded; they are not saved with pet state.
     */
    private static int rewardedCatchesThisHour = 0;

    private void catchBall() {
        score++;
        phase = GamePhase.CAUGHT;
        catchAnimTimer = 30;

        // Check hourly cap
        long now = System.currentTimeMillis();
        // The window is fixed, not rolling. It opens at the first catch more than an hour after
        // the last reset, and the count restarts only then. Because lastFetchResetTime starts at
        // 0, the first catch always opens a window.
        if (now - lastFetchResetTime > 3600_000) { // 1 hour
            lastFetchResetTime = now;
            rewardedCatchesThisHour = 0;
        }

        PetStateManager state = Norvizo.getInstance().getStateManager();
        // Happiness rises by 5, clamped to 100, on every player catch, even after XP is capped.
        state.setHappiness(Math.min(100.0, state.getHappiness() + 5));

        // Only the first three catches in a window add XP and advance the shown n/3 counter; later
        // catches still add to score.
        if (rewardedCatchesThisHour < MAX_REWARDED_CATCHES_PER_HOUR) {
            state.addXp(XP_PER_CATCH);
            rewardedCatchesThisHour++;
            PetInteractionHandler.showBubble(
                    "*catches ball* +" + XP_PER_CATCH + " XP! (" + rewardedCatchesThisHour + "/" + MAX_REWARDED_CATCHES_PER_HOUR + ")");
        } else {
            PetInteractionHandler.showBubble(
                    "*catches ball* Fun! (XP maxed this hour)");
        }
        // Saved once, after both the happiness change and any XP change.
        state.saveAndSync();

        if (Norvizo.getInstance().getConfig().isSoundsEnabled()) {
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f));
        }
    }

    @Override
    public void tick() {
        super.tick();

        switch (phase) {
            case BALL_FLYING -> {
                // Apply physics
                ballX += ballVx;
                ballY += ballVy;
                // Gravity is added after the move, so the ball rises 6 px on the first tick, 5.7
                // on the next, and so on.
                ballVy += BALL_GRAVITY;

                // Check landing
                if (ballY >= groundY - BALL_SIZE) {
                    // Clamping and zeroing ballVy keeps the ball resting on the ground. Gravity
                    // adds 0.3 on the next tick, and this branch clamps it back again.
                    ballY = groundY - BALL_SIZE;
                    ballVy = 0;
                    ballVx *= 0.5f; // Slow down
                    ballLanded = true;

                    // Horizontal speed halves on each grounded tick: 6.67, 3.33, 1.67, 0.83, 0.42.
                    // The chase starts on the fourth grounded tick, the first value below 0.5.
                    if (Math.abs(ballVx) < 0.5f) {
                        ballVx = 0;
                        phase = GamePhase.PET_CHASING;
                    }
                }

                // Bounce off walls
                if (ballX < 0 || ballX > width) {
                    // Reversing when past either edge turns the ball back toward the screen.
                    ballVx = -ballVx;
                }
            }
            case PET_CHASING -> {
                // Pet runs toward ball
                float dx = ballX - petX;
                // Pet moves 2.5 px per tick toward the ball; a 100 px gap takes 40 ticks. Snapping
                // within one step stops it overshooting or jittering around the target.
                if (Math.abs(dx) > PET_SPEED) {
                    petX += Math.signum(dx) * PET_SPEED;
                } else {
                    petX = ballX;
                    petHasBall = true;
                    phase = GamePhase.PET_RETURNING;
                }
            }
            case PET_RETURNING -> {
                // Pet runs back carrying ball
                float dx = petHomeX - petX;
                if (Math.abs(dx) > PET_SPEED) {
                    petX += Math.signum(dx) * PET_SPEED;
                } else {
                    // Same snap on the way home; the ball is then shown in play again instead of
                    // in the pet's mouth.
                    petX = petHomeX;
                    petHasBall = false;
                    // Give the ball to player (it just comes back)
                    if (totalThrows >= maxThrows) {
                        // After the last throw the game ends in CAUGHT, where clicks no longer
                        // return to READY.
                        phase = GamePhase.CAUGHT;
                    } else {
                        phase = GamePhase.READY;
                    }
                }
            }
            case CAUGHT -> {
                // Counts down from the 30 set in catchBall; renderScreen swaps the "Nice catch"
                // text once it reaches 0.
                if (catchAnimTimer > 0) catchAnimTimer--;
            }
        }
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        // Sky background
        g.fill(0, 0, width, groundY, 0xFF1A2030);

        // Ground
        g.fill(0, groundY, width, height, 0xFF2A4020);
        // A 2 px lighter band marks the top edge of the ground.
        g.fill(0, groundY, width, groundY + 2, 0xFF3A5A30);

        // Grass tufts
        for (int i = 0; i < width; i += 30) {
            // Tufts repeat every 30 px, with a shorter second tuft offset by 15 px.
            g.fill(i, groundY - 3, i + 2, groundY, 0xFF3A6A30);
            g.fill(i + 15, groundY - 2, i + 17, groundY, 0xFF3A6A30);
        }

        // Stars (sky decoration)
        for (int i = 0; i < 20; i++) {
            // Each star's position comes from its index, wrapped by modulo into the width and the
            // sky above groundY - 20, so stars stay fixed from frame to frame.
            int sx = (i * 73 + 17) % width;
            int sy = (i * 47 + 11) % (groundY - 20);
            g.fill(sx, sy, sx + 1, sy + 1, 0xFFCCCCCC);
        }

        // Title
        g.centeredText(font, Component.literal("FETCH!"), width / 2, 8, 0xFFFFDD44);

        // Score
        g.text(font, Component.literal("Score: " + score), width - 80, 8, 0xFFFFFFFF);
        g.text(font, Component.literal("Throws: " + totalThrows + "/" + maxThrows), width - 80, 20, 0xFFAAAAAA);

        // Draw pet
        int petDrawX = (int) petX;
        // Casting truncates the float positions to whole pixels. petX is the body's horizontal
        // centre and petY is its top.
        int petDrawY = (int) petY;
        int petColor = 0xFFDD8844;

        // Body
        g.fill(petDrawX - PET_SIZE / 2, petDrawY, petDrawX + PET_SIZE / 2, petDrawY + PET_SIZE, petColor);
        // Head
        g.fill(petDrawX - PET_SIZE/2 - 4, petDrawY - 6, petDrawX + PET_SIZE/2 - 4, petDrawY + 6, petColor);
        // Ears
        g.fill(petDrawX - PET_SIZE/2 - 6, petDrawY - 10, petDrawX - PET_SIZE/2 - 2, petDrawY - 4, petColor);
        g.fill(petDrawX - PET_SIZE/2 + 4, petDrawY - 10, petDrawX - PET_SIZE/2 + 8, petDrawY - 4, petColor);
        // Eye
        g.fill(petDrawX - PET_SIZE/2 - 2, petDrawY - 2, petDrawX - PET_SIZE/2, petDrawY, 0xFF000000);
        // Tail
        if (phase == GamePhase.PET_CHASING || phase == GamePhase.PET_RETURNING) {
            // Wagging tail
            int tailOffset = (int)(Math.sin(System.currentTimeMillis() / 100.0) * 4);
            // The tail wags only while the pet moves. The sine of wall-clock milliseconds / 100
            // swings it between -4 and 4 px, about one cycle every 628 ms, whatever the tick rate.
            g.fill(petDrawX + PET_SIZE/2, petDrawY + 2 + tailOffset, petDrawX + PET_SIZE/2 + 8, petDrawY + 4 + tailOffset, petColor);
        } else {
            g.fill(petDrawX + PET_SIZE/2, petDrawY + 4, petDrawX + PET_SIZE/2 + 6, petDrawY + 6, petColor);
        }

        // Draw ball (if not held by pet)
        if (phase != GamePhase.READY || totalThrows > 0) {
            // Nothing is drawn before the first throw, which is READY with totalThrows 0. While
            // petHasBall is set, a small ball is drawn at the pet's head.
            if (!petHasBall) {
                int bx = (int) ballX;
                int by = (int) ballY;
                // The square is centred on ballX, ballY; at rest that centre is groundY - 10, so
                // the ball sits just above the ground line.
                g.fill(bx - BALL_SIZE/2, by - BALL_SIZE/2, bx + BALL_SIZE/2, by + BALL_SIZE/2, 0xFFFF4444);
                // Highlight
                g.fill(bx - 2, by - BALL_SIZE/2 + 1, bx, by - BALL_SIZE/2 + 3, 0xFFFF8888);
            } else {
                // Ball in pet's mouth
                g.fill(petDrawX - PET_SIZE/2 - 6, petDrawY, petDrawX - PET_SIZE/2 - 2, petDrawY + 4, 0xFFFF4444);
            }
        }

        // Status text
        switch (phase) {
            case READY -> {
                // The status line is chosen by phase; READY shows a game-over text once all throws
                // are used.
                if (totalThrows < maxThrows) {
                    g.centeredText(font, Component.literal("Click anywhere to throw the ball!"),
                            width / 2, groundY + 15, 0xFFFFFF88);
                } else {
                    g.centeredText(font, Component.literal("Game Over! Final Score: " + score + "/" + maxThrows),
                            width / 2, groundY + 15, 0xFFFFDD44);
                    g.centeredText(font, Component.literal("Click to exit"),
                            width / 2, groundY + 30, 0xFF888888);
                }
            }
            case BALL_FLYING -> {
                g.centeredText(font, Component.literal("Ball thrown!"),
                        width / 2, groundY + 15, 0xFF88CCFF);
            }
            case PET_CHASING -> {
                g.centeredText(font, Component.literal("Click the ball before pet gets it!"),
                        width / 2, groundY + 15, 0xFFFFAA44);
            }
            case PET_RETURNING -> {
                g.centeredText(font, Component.literal("Good pet! Bringing it back..."),
                        width / 2, groundY + 15, 0xFF88FF88);
            }
            case CAUGHT -> {
                // "Nice catch" shows for the 30 ticks after a catch, then gives way to the
                // game-over or throw-again prompt.
                if (catchAnimTimer > 0) {
                    g.centeredText(font, Component.literal("Nice catch! +" + XP_PER_CATCH + " XP"),
                            width / 2, groundY + 15, 0xFF44FF44);
                } else if (totalThrows >= maxThrows) {
                    g.centeredText(font, Component.literal("Game Over! Score: " + score + "/" + maxThrows),
                            width / 2, groundY + 15, 0xFFFFDD44);
                } else {
                    g.centeredText(font, Component.literal("Click to throw again!"),
                            width / 2, groundY + 15, 0xFFFFFF88);
                }
            }
        }

        // Widgets such as Back are drawn last, on top of the scene.
        callSuper(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open, so tick keeps driving
        // the animation.
        return false;
    }
}
