/*
 * Runs and draws the playing screen of a game in which gifts travel along three lanes toward a
 * Santa figure on a MIDP Canvas, with all game data kept in a shared GameCanvas2 object. Each
 * paint first advances the simulation through update and updateGifts, which handle timers, the
 * scrolling offset, gift movement, respawns and the lose check. It then draws the scene, scores
 * each gift that reaches the end of its lane against the current stepCount, and draws the HUD.
 * handleInput turns key and pointer events into stepCount changes and a catch box, then calls
 * updateGifts at once so a catch resolves within that event. One-shot lane effects are guarded by
 * per-lane latch flags, which updateGifts clears when a gift of that lane respawns.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The gifts, counters and lift flags it works on are fields of the GameCanvas2 passed in, so both
 * classes must agree on what each field holds; only drawing counters and lane hit flags are kept
 * here.
 */
public final class GameCanvas extends Canvas {
    /**
     * Gates the catch test in updateGifts; handleInput raises it only around its own updateGifts
     * call and lowers it right after, so an ordinary update from paint does not test for catches
     * while it stays false.
     */
    boolean keyHeld = false;

    /**
     * Sprite column 0 to 3; it steps once per gift drawn rather than once per paint, so
     * neighbouring gifts show different columns.
     */
    private int frame = 0;
    /**
     * Type of the gift last drawn in a lane's scoring zone, read by that lane's effect checks
     * right after it is set.
     */
    private int lastType;

    /**
     * Only stores the parent; every other method except overlaps dereferences it, so it must not
     * be null.
     */
    GameCanvas(GameCanvas2 parent) throws IOException {
        game = parent;
    }

    /**
     * Starts a timed mode for gift types 5, 6 and 7 and ignores any other value. Each of the three
     * stamps startTime and sets levelStarted, which lets update clear the mode once delay seconds
     * have passed. Type 5 stops lifts and type 6 slows them. Type 7 sets isSelected, so
     * updateGifts keeps gift speeds as they are instead of resetting them to 0.025.
     */
    private void setMode(int idx) {
        switch (idx) {
            case 5:
                game.startTime = System.currentTimeMillis();
                game.levelStarted = true;
                game.liftsStopped = true;
                game.liftsFast = false;
                game.liftsSlow = false;
                break;
            case 6:
                game.speed = 0.0F;
                game.startTime = System.currentTimeMillis();
                game.levelStarted = true;
                game.liftsSlow = true;
                game.liftsFast = false;
                game.liftsStopped = false;
                break;
            case 7:
                game.speed = 0.25F;
                game.startTime = System.currentTimeMillis();
                game.levelStarted = true;
                game.isSelected = true;
                game.liftsFast = false;
                game.liftsSlow = false;
                game.liftsStopped = false;
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame simulation step called from paint before drawing. Counters and offset change
     * first, then a timed mode may expire, then updateGifts moves gifts using the flags as they
     * stand after expiry.
     */
    private void update() {

        // tick counts from 1, the value set when a gift of a type above 7 is caught, up to 102 and
        // then stays there; 0 means it is not counting.
        if (game.tick > 0 && game.tick <= 101) {
            game.tick++;
        }
        if (game.score < 0) {
            game.score = 0;
        }

        // Each remaining life costs 0.02 of offset per frame, while velocity toggles between 0 and
        // -0.05. A catch that adds 2 lives therefore lowers offset by 0.04 over the next two
        // frames.
        if (game.lives > 0) {
            game.lives--;
            game.offset -= 0.02F;
            if (game.velocity == 0.0F)
                game.velocity = -0.05F;
            else
                game.velocity = 0.0F;
        }
        // On the 100th update after tick is set, offset starts climbing 0.02 per frame until it is
        // pinned at -0.15. Because tick then stays at 102, this pull runs on every later frame.
        if (game.tick > 100) {
            game.offset += 0.02F;
            if (game.velocity == 0.0F)
                game.velocity = -0.05F;
            else
                game.velocity = 0.0F;
            if (game.offset >= -0.15F) {
                game.offset = -0.15F;
                game.velocity = 0.0F;
            }
        }
        // Elapsed time is compared in whole seconds: with delay 5, 4999 ms gives 4 and keeps the
        // mode, while 5000 ms gives 5 and ends it. Ending resets the static scrollSpeed, speed,
        // isSelected and all three lift flags together.
        if (game.levelStarted && (System.currentTimeMillis() - game.startTime) / 1000L >= game.delay) {
            // A clock reading stamped by setMode is far above 50 and ends the mode at once. Lane
            // effects in paint set levelStarted without stamping startTime. If startTime is 0, as
            // after a reset here, the elapsed test passes immediately, 51 updates count it up to
            // 51, and the next update clears the mode.
            if (game.startTime > 50L) {
                game.levelStarted = false;
                game.startTime = 0L;
                GameCanvas2.scrollSpeed = 0.025F;
                game.speed = 0.0F;
                game.isSelected = false;
                game.liftsSlow = false;
                game.liftsFast = false;
                game.liftsStopped = false;
            } else {
                game.startTime++;
            }
        }

        // Gifts move after the expiry check, so their speed this frame already reflects any
        // cleared flags.
        updateGifts();
    }

    /**
     * Moves every gift one step and resolves catches, pending selections, respawns and the lose
     * condition. It is called from update on each paint and also directly from handleInput, so
     * each handled input event moves every gift one extra step.
     */
    private void updateGifts() {
        for (int i = 0; i < game.gifts.length; i++) {
            // A gift that has passed the end (state 1) counts up here on each call. It is
            // respawned once the count exceeds 3, which happens three calls after it stopped.
            if (game.gifts[i].state > 0)
                game.gifts[i].state++;
            // Both boxes are centred. The gift's half-size is the banner image's pixel size in
            // design units, halved. The catch point is shifted by the scrolling offset, and margin
            // widens the test on both axes.
            if (keyHeld && overlaps(game.gifts[i].x, game.gifts[i].y, game.scoreBannerImage.getWidth() / game.designWidth / 2.0F, game.scoreBannerImage.getHeight() / game.designHeight / 2.0F, game.catchX + game.offset, game.catchY, game.catchMargin)) {
                // Types above 7 restart the tick counter and add two lives, which update turns
                // into a 0.04 drop in offset.
                if (game.gifts[i].type > 7) {
                    game.tick = 1;
                    game.lives += 2;
                }
                // Catching a type below 5 while saved is one short of maxCount ends the level. It
                // goes to screen 14 with the music stopped if more levels remain, or to screen 13
                // on the last level; saved is reset either way. Any exception is dropped so the
                // rest of the catch still applies.
                if (game.gifts[i].type < 5 && game.saved >= game.maxCount - 1) {
                    try {
                        if (game.currentLevel < game.maxLevels - 1) {
                            game.screenState = 14;
                            game.stopBgMusic();
                            game.selected = 1;
                            game.saved = 0;
                        } else {
                            game.screenState = 13;
                            game.saved = 0;
                        }
                    } catch (Exception exception) {
                    }
                }
                // Types 5 to 7 also start a timed mode; other types change nothing in setMode.
                setMode(game.gifts[i].type);
            }
            // A pending selection goes to the first gift in array order that is live (state 0) and
            // past x = -0.5, which gets the same effects as a catch. pendingIndex then returns to
            // -1, so later gifts in the loop are untouched.
            if (game.pendingIndex != -1 && game.gifts[i].state == 0 && game.gifts[i].x > -0.5F) {
                if (game.gifts[i].type > 7) {
                    game.tick = 1;
                    game.lives += 2;
                }
                if (game.gifts[i].type < 5 && game.saved >= game.maxCount - 1) {
                    try {
                        if (game.currentLevel < game.maxLevels - 1) {
                            game.screenState = 14;
                            game.stopBgMusic();
                            game.selected = 1;
                            game.saved = 0;
                        } else {
                            game.screenState = 13;
                            game.saved = 0;
                        }
                    } catch (Exception ignored) {
                    }
                }
                setMode(game.gifts[i].type);
                game.pendingIndex = -1;
            }
            // The first set flag wins: fast gives 0.045, slow 0.01 and stopped 0. If no flag is
            // set and isSelected is on, the gift keeps whatever speed it had.
            if (game.liftsFast)
                game.gifts[i].speed = 0.045F;
            else if (game.liftsSlow)
                game.gifts[i].speed = 0.01F;
            else if (game.liftsStopped)
                game.gifts[i].speed = 0.0F;
            else if (!game.isSelected)
                game.gifts[i].speed = 0.025F;
            game.gifts[i].x += game.gifts[i].speed;
            // Positions are in design units; x grows by speed each call and y moves by dy.
            game.gifts[i].y += game.gifts[i].dy;
            // dy flips once y leaves the band from 0.35 to 0.6. Because the flip happens after the
            // step, y can overshoot the band by up to one step.
            if (game.gifts[i].y > 0.6F)
                game.gifts[i].dy = -game.gifts[i].dy;
            else if (game.gifts[i].y < 0.35F)
                game.gifts[i].dy = -game.gifts[i].dy;
            // Past the right end of the background, whose pixel width is converted to design units
            // and shifted by offset, a live gift stops dead and enters state 1. It also sets
            // wasPaused, which paint clears after drawing.
            if (game.gifts[i].x > game.offset + game.backgrounds[0].getWidth() / game.designWidth && game.gifts[i].state == 0) {
                game.wasPaused = true;
                game.gifts[i].state = 1;
                game.gifts[i].speed = game.gifts[i].dy = 0.0F;
            }
            // A gift respawns when it leaves the field (x beyond 1.2, or y outside -1 to 2) or has
            // waited out its end state.
            if (game.gifts[i].x > 1.2F || game.gifts[i].y < -1F || game.gifts[i].y > 2.0F || game.gifts[i].state > 3) {
                game.random.nextInt();
                // respawn behind the leftmost gift
                float minX = 0.0F;
                // minX starts at 0, so the new x is at most -0.4. For example, if the leftmost
                // gift is at -0.9, the new gift starts at -1.3, 0.4 behind the rest.
                for (int k = 0; k < game.gifts.length; k++)
                    if (game.gifts[k].x < minX)
                        minX = game.gifts[k].x;
                // The fifth argument is abs(nextInt() % 10), which always falls from 0 to 9. The
                // fourth lies between 0.04 and just under 0.09.
                game.gifts[i].reset(minX - 0.4F, 0.5F, GameCanvas2.scrollSpeed, game.random.nextFloat() * 0.050000004F + 0.04F, Math.abs(game.random.nextInt() % 10), 1);
                // Indices 0, 3, 6 and 9 form lane one in paint. A respawn there clears that lane's
                // latches, which all gifts of the lane share, so the next arrival can score again.
                if (i == 0 || i == 3 || i == 6 || i == 9) {
                    game.isHit = false;
                    game.isDead = false;
                    game.isFlipped = false;
                    game.isWaiting = false;
                    game.isSpawned = false;
                    game.isLocked = false;
                    game.wasTouched = false;
                }
                // The same for lane two, indices 1, 4, 7 and 10.
                if (i == 1 || i == 4 || i == 7 || i == 10) {
                    game.isFalling = false;
                    game.isRunning = false;
                    game.hasLanded = false;
                    game.isShaking = false;
                    game.isBoosted = false;
                    game.isEnabled = false;
                    game.isBlinking = false;
                }
                // The same for lane three, indices 2, 5 and 8.
                if (i == 5 || i == 2 || i == 8) {
                    game.isJumping = false;
                    game.isVisible = false;
                    game.isMoving = false;
                    game.isCollected = false;
                    game.isAttacking = false;
                    game.isReady = false;
                    game.isHighlighted = false;
                }
                System.out.println("");
                GameCanvas2.randomRange(0, 3);
                // chances steps down by one per respawn through 9, 8 … 0 and then wraps back to 9.
                if (chances != 0) {
                    chances--;
                } else {
                    chances = 9;
                }
            }
        }

        try {
            // The game is lost when no chances remain or offset falls below -1. It moves to screen
            // 4, shows the goal screen again and resets saved.
            if (game.minCount <= 0 || game.offset < -1.0) {
                game.screenState = 4;
                game.stopBgMusic();
                game.selected = 1;
                game.showGoal = true;
                game.saved = 0;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the lift image for the current animation frame. Every call counts as one tick, and
     * paint calls it several times per frame, so once running the frame advances on every fifth
     * call rather than every fifth paint.
     */
    private Image advanceFrame() {
        if (!game.liftsStopped) {
            if (game.liftTick > 4) {
                // The index rises up to 3 and wraps to 0 from the last image; with exactly four
                // images this gives 0, 1, 2, 3, 0.
                if (game.liftFrame < game.liftImages.length - 1) {
                    if (game.liftFrame < 3) {
                        game.liftFrame++;
                    }
                } else {
                    game.liftFrame = 0;
                }
                game.liftTick = 0;
            }
            game.liftTick++;
        } else {
            // While lifts are stopped, the first image shows and the tick count is left unchanged.
            game.liftFrame = 0;
        }
        return game.liftImages[game.liftFrame];
    }

    /**
     * Draws either the goal screen or one game frame. The game branch advances the simulation
     * before drawing, so the repaint rate sets the game speed.
     */
    protected final void paint(Graphics g) {
        if (game.showGoal) {
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawImage(game.menuBackground, 0, 0, 20);
            String s = (new StringBuffer()).append("You have to save ").append(game.maxCount).toString();
            // Text is centred by hand at about 4 pixels per character: the 20-character line
            // starts 80 pixels left of centre. toScreenX(0) is the horizontal centre, and the y
            // values count upward from the middle.
            g.drawString(s, toScreenX(0.0F) - (s.length() << 2), toScreenY(0.45F), 0);
            s = "green gifts and .";
            g.drawString(s, toScreenX(0.0F) - (s.length() << 2), toScreenY(0.25F), 0);
            s = (new StringBuffer()).append("You have only ").append(game.minCount).toString();
            g.drawString(s, toScreenX(0.0F) - (s.length() << 2), toScreenY(0.05F), 0);
            s = "chances to skip green gifts.";
            g.drawString(s, toScreenX(0.0F) - (s.length() << 2) + 10, toScreenY(-0.15F), 0);
            game.drawButtons(g);
        } else {
            game.playBgMusic();
            update();
            // Anchor 3 centres the background. Anchor 6 places bins and lift images by left edge
            // and vertical centre, and anchor 36 places them by left edge and bottom.
            g.drawImage(game.backgrounds[game.bgIndex], (int) game.designWidth / 2, (int) game.designHeight / 2, 3);
            g.drawImage(game.dustbinImage, (int) game.designWidth / 2 - 51, (int) game.designHeight / 2 + 30, 6);
            // Each advanceFrame call also ticks the lift animation, so these calls and those in
            // the Santa drawing below share one counter.
            g.drawImage(advanceFrame(), -170, (int) game.designHeight / 2 + 30, 6);
            g.drawImage(game.dustbinImage, (int) game.designWidth / 2 - 28, (int) game.designHeight / 2 + 78, 6);
            g.drawImage(advanceFrame(), -150, (int) game.designHeight / 2 + 78, 6);
            g.drawImage(game.dustbinImage, (int) game.designWidth / 2 - 5, (int) game.designHeight, 36);
            g.drawImage(advanceFrame(), -130, (int) game.designHeight, 36);
            for (index = 0; index < game.gifts.length; index++) {
                if (frame < 3)
                    frame++;
                else
                    frame = 0;
                // Only live gifts with x between -0.5 and 0.52 are drawn; their pixel x is x times
                // designWidth.
                if (game.gifts[index].x > -0.5F && game.gifts[index].x < 0.52F && game.gifts[index].state == 0) {
                    // the gift index picks one of three lanes; stepCount tells which lane is being served
                    switch (index) {
                        case 0:
                        case 3:
                        case 6:
                        case 9:
                            // Left of pixel 87 the gift travels at half height plus 20; from there
                            // it is drawn 3 pixels lower, marked in hitOne and checked against
                            // stepCount, whose matching value here is 3. With a designWidth of
                            // 240, pixel 87 is reached near x = 0.3625.
                            if ((int) (game.gifts[index].x * game.designWidth) < 87) {
                                // Each sprite sheet holds four columns of equal width, and frame
                                // picks the column.
                                g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth), (int) (game.designHeight / 2.0F + 20.0F), 3);
                                break;
                            }
                            hitOne = true;
                            g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth), (int) (game.designHeight / 2.0F + 23.0F), 3);
                            lastType = game.gifts[index].type;
                            // Types 2, 3 and 7 add to saved on the matching step but cost one
                            // chance, not below 0, on steps 0 or 2. Types 8 to 10 remove a saved
                            // gift, type 4 adds 5, and types 6, 0 or 1, and 5 start slow, fast or
                            // stopped lifts. Each effect has its own latch, so it fires once per
                            // lane until a respawn clears it.
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && game.stepCount == 3 && !game.isHit) {
                                game.isHit = true;
                                game.saved++;
                            }
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && (game.stepCount == 0 || game.stepCount == 2) && !game.isSpawned) {
                                if (game.minCount > 0)
                                    game.minCount--;
                                game.isSpawned = true;
                            }
                            if ((lastType == 8 || lastType == 9 || lastType == 10) && game.stepCount == 3 && !game.isDead) {
                                if (game.saved > 0)
                                    game.saved--;
                                game.isDead = true;
                            }
                            if (lastType == 4 && game.stepCount == 3 && !game.isFlipped) {
                                game.saved += 5;
                                game.isFlipped = true;
                            }
                            if (lastType == 6 && game.stepCount == 3 && !game.isWaiting) {
                                // startTime is not stamped here, so when update ends this effect
                                // depends on whatever startTime holds.
                                game.levelStarted = true;
                                game.liftsSlow = true;
                                game.liftsFast = false;
                                game.liftsStopped = false;
                                game.isWaiting = true;
                            }
                            if ((lastType == 0 || lastType == 1) && game.stepCount == 3 && !game.isLocked) {
                                game.levelStarted = true;
                                game.liftsFast = true;
                                game.liftsStopped = false;
                                game.liftsSlow = false;
                                game.isLocked = true;
                            }
                            if (lastType == 5 && game.stepCount == 3 && !game.wasTouched) {
                                game.levelStarted = true;
                                game.liftsStopped = true;
                                game.liftsSlow = false;
                                game.liftsFast = false;
                                game.wasTouched = true;
                            }
                            break;

                        case 1:
                        case 4:
                        case 7:
                        case 10:
                            // Lane two switches at pixel 95 and is drawn 16 pixels right, moving
                            // from half height plus 60 to plus 72 in its scoring zone. Step 0 is
                            // its match, and steps 2 or 3 cost a chance.
                            if ((int) (game.gifts[index].x * game.designWidth) < 95) {
                                g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth) + 16, (int) (game.designHeight / 2.0F + 60.0F), 3);
                                break;
                            }
                            hitTwo = true;
                            g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth) + 16, (int) (game.designHeight / 2.0F + 72.0F), 3);
                            lastType = game.gifts[index].type;
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && game.stepCount == 0 && !game.isFalling) {
                                game.saved++;
                                game.isFalling = true;
                            }
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && (game.stepCount == 2 || game.stepCount == 3) && !game.isBoosted) {
                                if (game.minCount > 0)
                                    game.minCount--;
                                game.isBoosted = true;
                            }
                            if ((lastType == 8 || lastType == 9 || lastType == 10) && game.stepCount == 0 && !game.isRunning) {
                                if (game.saved > 0)
                                    game.saved--;
                                game.isRunning = true;
                            }
                            if (lastType == 4 && game.stepCount == 0 && !game.hasLanded) {
                                game.saved += 5;
                                game.hasLanded = true;
                            }
                            if (lastType == 6 && game.stepCount == 0 && !game.isShaking) {
                                game.levelStarted = true;
                                game.liftsSlow = true;
                                game.liftsFast = false;
                                game.liftsStopped = false;
                                game.isShaking = true;
                            }
                            if ((lastType == 0 || lastType == 1) && game.stepCount == 0 && !game.isEnabled) {
                                game.levelStarted = true;
                                game.liftsFast = true;
                                game.liftsStopped = false;
                                game.liftsSlow = false;
                                game.isEnabled = true;
                            }
                            if (lastType == 5 && game.stepCount == 0 && !game.isBlinking) {
                                game.levelStarted = true;
                                game.liftsStopped = true;
                                game.liftsSlow = false;
                                game.liftsFast = false;
                                game.isBlinking = true;
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            // Lane three switches at pixel 95 and is drawn 33 pixels right, moving
                            // from half height plus 115 to plus 123. Step 2 matches, and steps 3
                            // or 0 cost a chance.
                            if ((int) (game.gifts[index].x * game.designWidth) < 95) {
                                g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth) + 33, (int) (game.designHeight / 2.0F + 115.0F), 3);
                                break;
                            }
                            hitThree = true;
                            g.drawRegion(game.tileImages[game.gifts[index].type], frame * (game.tileImages[game.gifts[index].type].getWidth() / 4), 0, game.tileImages[game.gifts[index].type].getWidth() / 4, game.tileImages[game.gifts[index].type].getHeight(), 0, (int) (game.gifts[index].x * game.designWidth) + 33, (int) (game.designHeight / 2.0F + 123.0F), 3);
                            lastType = game.gifts[index].type;
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && game.stepCount == 2 && !game.isJumping) {
                                game.saved++;
                                game.isJumping = true;
                            }
                            if ((lastType == 3 || lastType == 7 || lastType == 2) && (game.stepCount == 3 || game.stepCount == 0) && !game.isAttacking) {
                                if (game.minCount > 0)
                                    game.minCount--;
                                game.isAttacking = true;
                            }
                            if ((lastType == 8 || lastType == 9 || lastType == 10) && game.stepCount == 2 && !game.isVisible) {
                                if (game.saved > 0)
                                    game.saved--;
                                game.isVisible = true;
                            }
                            if (lastType == 4 && game.stepCount == 2 && !game.isMoving) {
                                game.saved += 5;
                                game.isMoving = true;
                            }
                            if (lastType == 6 && game.stepCount == 2 && !game.isCollected) {
                                game.levelStarted = true;
                                game.liftsSlow = true;
                                game.liftsFast = false;
                                game.liftsStopped = false;
                                game.isCollected = true;
                            }
                            if ((lastType == 0 || lastType == 1) && game.stepCount == 2 && !game.isReady) {
                                game.levelStarted = true;
                                game.liftsFast = true;
                                game.liftsStopped = false;
                                game.liftsSlow = false;
                                game.isReady = true;
                            }
                            if (lastType == 5 && game.stepCount == 2 && !game.isHighlighted) {
                                game.levelStarted = true;
                                game.liftsStopped = true;
                                game.liftsSlow = false;
                                game.liftsFast = false;
                                game.isHighlighted = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Draws Santa at the lane chosen by stepCount: step 0 pairs with lane two, 2 with lane
            // three and 3 with lane one. The second image shows while that lane's flag is set. A
            // flag is cleared only when its own step is drawn, so one set while Santa stood
            // elsewhere shows on his next visit. Other step values draw no Santa.
            switch (game.stepCount) {
                case 0:
                    if (hitTwo) {
                        // Positions come from the lift image size, and each advanceFrame call here
                        // also ticks the lift animation.
                        g.drawImage(game.santaImages[1], (int) (advanceFrame().getWidth() / 2F) - 20, advanceFrame().getHeight() * 3 - 15, 0);
                        hitTwo = false;
                    } else {
                        g.drawImage(game.santaImages[0], (int) (advanceFrame().getWidth() / 2F) - 20, advanceFrame().getHeight() * 3 - 15, 0);
                    }
                    break;
                case 2:
                    if (hitThree) {
                        // drawScaled centres the result on the point; Santa is drawn 1.2 times
                        // larger at step 2 and 0.9 times at step 3.
                        drawScaled(g, game.santaImages[1], 1.2F, (int) (advanceFrame().getWidth() / 1.3F) - 20, (advanceFrame().getHeight() << 2) + 5);
                        hitThree = false;
                    } else {
                        drawScaled(g, game.santaImages[0], 1.2F, (int) (advanceFrame().getWidth() / 1.3F) - 20, (advanceFrame().getHeight() << 2) + 5);
                    }
                    break;
                case 3:
                    if (hitOne) {
                        drawScaled(g, game.santaImages[1], 0.9F, (int) (advanceFrame().getWidth() / 1.8F) - 20, advanceFrame().getHeight() * 3 - 25);
                        hitOne = false;
                    } else {
                        drawScaled(g, game.santaImages[0], 0.9F, (int) (advanceFrame().getWidth() / 1.8F) - 20, advanceFrame().getHeight() * 3 - 25);
                    }
                    break;
                default:
                    break;
            }
            // wasPaused lasts only for the frame in which updateGifts set it.
            game.wasPaused = false;

            // The lives image and the remaining chances count go at the top right, and the score
            // image at the top left.
            g.drawImage(game.livesImage, (int) (game.designWidth - game.livesImage.getWidth() - game.fontStrip.getWidth() / 7) - 15, 1, 20);
            game.drawNumber(g, game.minCount, (int) (game.designWidth - 28F), 5);
            g.drawImage(game.scoreImage, 2, 1, 0);
            // When saved reaches maxCount before the last level, the level ends on screen 14. On
            // the last level nothing switches here, and the score text is simply not drawn.
            remaining = game.maxCount - game.saved;
            if (remaining <= 0) {
                if (game.currentLevel < game.maxLevels - 1) {
                    game.screenState = 14;
                    game.stopBgMusic();
                    game.saved = 0;
                }
            } else {
                // The score text has the form saved:count, for example "3:10".
                game.drawScore(g, (new StringBuffer()).append(game.saved).append(":").append(game.count).toString(), game.fontStrip.getWidth() / 12 + 20, 5);
            }
            // selected % 2 chooses between the two pause images, so image 1 shows after selected
            // is set to 1.
            g.drawImage(game.pauseImages[game.selected % 2], (int) game.designWidth / 2 - game.pauseImages[0].getWidth() / 2 + 60, (int) game.designHeight - game.pauseImages[0].getHeight() - 190, 0);
        }
    }

    /**
     * Tests two centred boxes: true when the centre distance on each axis is at most the half-size
     * plus margin. With half width 10 and margin 2, centres 12 apart overlap and 13 apart do not.
     * Both boxes must use the same units.
     */
    private static boolean overlaps(float ax, float ay, float halfW, float halfH, float bx, float by, float margin) {
        return Math.abs(bx - ax) <= halfW + margin && Math.abs(by - ay) <= halfH + margin;
    }

    /**
     * For events 0 and 2, x and y are tested against on-screen rectangles; for event 3 they are
     * compared with key constants. Every path returns true.
     */
    final boolean handleInput(int event, int x, int y) {
        // selected is forced to 1 first, so the key test depends only on number key 5 or fire. A
        // release on the OK button also confirms; either way the goal screen closes and play moves
        // to screen 3.
        if (game.showGoal) {
            game.selected = 1;
            if (event == 3 && game.selected == 1 && (x == Canvas.KEY_NUM5 || y == Canvas.FIRE)) {
                game.showGoal = false;
                game.screenState = 3;
            }
            // The OK button is centred 5 pixels right of and 85 pixels below the screen centre.
            if (event == 0 && overlaps((int) game.designWidth / 2 + 5, (int) game.designHeight / 2 + 85, game.okButton.getWidth() / 2, game.okButton.getHeight() / 2, x, y, 2.0F)) {
                game.selected = 1;
            }
            if (event == 2 && overlaps((int) game.designWidth / 2 + 5, (int) game.designHeight / 2 + 85, game.okButton.getWidth() / 2, game.okButton.getHeight() / 2, x, y, 2.0F)) {
                game.showGoal = false;
                game.screenState = 3;
                game.selected = 0;
            }
            return true;
        }
        // An x of -7 leaves for screen 7 and stops the music whatever the event; the event tests
        // below still run afterward.
        if (x == -7) {
            keyHeld = false;
            game.screenState = 7;
            game.selected = 1;
            game.stopBgMusic();
            System.gc();
        }
        // Event 4 shrinks the catch box to zero size at the origin.
        if (event == 4) {
            keyHeld = false;
            game.selected = 0;
            game.catchX = game.catchY = game.catchMargin = 0.0F;
        }
        if (event == 3) {
            switch (y) {
                // Up moves stepCount from 2 to 0 or from 0 to 3, and down moves it from 3 to 0 or
                // from 0 to 2, so 0 is the middle position and other values stay put. The catch
                // box is placed, and keyHeld is raised only for the updateGifts call that resolves
                // it.
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    keyHeld = true;
                    if (game.stepCount == 2)
                        game.stepCount = 0;
                    else if (game.stepCount == 0)
                        game.stepCount = 3;
                    game.catchX = 0.64F;
                    game.catchY = 0.37F;
                    game.catchMargin = 0.05F;
                    updateGifts();
                    keyHeld = false;
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    keyHeld = true;
                    if (game.stepCount == 3)
                        game.stepCount = 0;
                    else if (game.stepCount == 0)
                        game.stepCount = 2;
                    game.catchX = 0.75F;
                    game.catchY = 0.37F;
                    game.catchMargin = 0.05F;
                    updateGifts();
                    keyHeld = false;
                    break;
                default:
                    break;
            }
        }
        // On a pointer press, the pause button only sets selected. The lower on-screen button acts
        // like down and the upper one like up, while a press anywhere else returns Santa to step
        // 0. With designWidth 240, toScreenX(0.72) is pixel 206.
        if (event == 0)
            if (overlaps(game.designWidth / 2.0F + 60, game.designHeight - game.pauseImages[0].getHeight() / 2 - 190, game.pauseImages[0].getWidth() / 2, game.pauseImages[0].getHeight() / 2, x, y, 2.0F)) {
                game.selected = 1;
            } else if (overlaps(toScreenX(0.72F), toScreenY(-0.15F), game.buttonImages[0].getWidth() / 2, game.buttonImages[0].getHeight() / 2, x, y, 2.0F)) {
                game.selected = 0;
                if (game.stepCount == 3) {
                    game.stepCount = 0;
                } else if (game.stepCount == 0) {
                    game.stepCount = 2;
                }
            } else if (overlaps(toScreenX(0.72F), toScreenY(0.35F), game.buttonImages[0].getWidth() / 2, game.buttonImages[0].getHeight() / 2, x, y, 2.0F)) {
                game.selected = 0;
                if (game.stepCount == 2) {
                    game.stepCount = 0;
                } else if (game.stepCount == 0) {
                    game.stepCount = 3;
                }
            } else {
                keyHeld = false;
                game.stepCount = 0;
            }

        switch (event) {
            case 0:
                // After the button tests, every press places a catch box chosen by stepCount and
                // resolves it at once. Steps 1 and 4 have boxes of their own, and at step 0 the
                // box stays as it was.
                keyHeld = true;
                if (game.stepCount == 1) {
                    game.catchX = 0.74F;
                    game.catchY = 0.37F;
                    game.catchMargin = 0.05F;
                } else if (game.stepCount == 2) {
                    game.catchX = 0.64F;
                    game.catchY = 0.37F;
                    game.catchMargin = 0.05F;
                } else if (game.stepCount == 3) {
                    game.catchX = 0.65F;
                    game.catchY = 0.37F;
                    game.catchMargin = 0.05F;
                } else if (game.stepCount == 4) {
                    game.catchX = 0.66F;
                    game.catchY = 0.65F;
                    game.catchMargin = 0.06F;
                }
                updateGifts();
                keyHeld = false;
                break;
            case 2:
                // A release switches to screen 7 only when selected is 1, as after a press on the
                // pause button. Every release then clears selected and the catch box.
                if (game.selected == 1) {
                    game.screenState = 7;
                    game.stopBgMusic();
                    System.gc();
                }
                game.selected = 0;
                game.catchX = game.catchY = game.catchMargin = 0.0F;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Calls GameCanvas2.scaleImage on every draw and centres the result on x, y with anchor 3.
     */
    private void drawScaled(Graphics g, Image img, float scale, int x, int y) {
        g.drawImage(GameCanvas2.scaleImage(img, scale, scale), x, y, 3);
    }

    /**
     * Maps -1 to 1 onto 0 to designWidth: with designWidth 240, 0 gives 120 and 0.72 gives 206.
     */
    private int toScreenX(float value) {
        return (int) ((value + 1.0F) * game.designWidth / 2.0F);
    }

    /**
     * Maps 1 to the top edge and -1 to the bottom, so larger values sit higher: with designHeight
     * 320, 0.45 gives 88 and -0.15 gives 184.
     */
    private int toScreenY(float value) {
        return (int) ((1.0F - value) * game.designHeight / 2.0F);
    }

    private GameCanvas2 game;
    /**
     * Set in paint when a gift of lane one, two or three is drawn in its scoring zone; read and
     * cleared by the Santa drawing for the matching step.
     */
    private boolean hitOne;
    private boolean hitTwo;
    private boolean hitThree;
    /**
     * maxCount minus saved, recomputed on each game paint.
     */
    private int remaining;
    private int index;
    /**
     * Steps down once per respawn and wraps from 0 back to 9.
     */
    private int chances;

    {
        hitOne = false;
        hitTwo = false;
        hitThree = false;
        remaining = 0;
        // chances starts at 9, the top of its cycle; these assignments run before the constructor
        // body.
        chances = 9;
    }
}
