/*
 * Draws a wooden notice board with three panels, town news, a wanted poster and pet stats, placed
 * side by side one screen width apart and slid horizontally with a bouncing scroll. load fetches
 * the images, then reset picks and wraps the news text and sets the starting panel. After that the
 * GameCanvas loop calls updateFrame to advance the slide and the pulsing hands, and paintContent
 * to draw whichever panels overlap the screen. Key presses change targetX, newsScroll and
 * pageIndex, which the frame methods read, and the back key hands control to pet.showMap.
 * lockedView limits travel to the wanted and stats panels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoticeBoard extends GameCanvas {
    // scroll offsets of the wanted panel and of the stats panel
    private static final int scrollStop = -GameUtil.screenWidth;
    private static final int scrollStopFar = -(2 * GameUtil.screenWidth);

    // counts the pages moved to the right
    private static int pageIndex = 0;

    private MobilePet pet = null; // owner, asked to show the map when leaving the board
    private PetSimulation gameState = null; // pet state: stats, age and date

    private Image woodBackground; // repeated wooden wall backdrop
    private Image panelImage; // large panel background
    private Image starOnImage; // filled star icon for stat meters
    private Image starOffImage; // empty star icon for stat meters

    private Image scrollerImage; // vertical scrollbar thumb graphic

    /**
     * Set in load from the wood image; paintContent steps by these sizes, so load must run before
     * the first paint.
     */
    private int tileWidth; // width of a wood tile (for repeating background)
    private int tileHeight; // height of a wood tile

    private Image handLeftImage; // animated pointing hand for the left side
    private Image handRightImage; // animated pointing hand for the right side

    /**
     * reset sets this to 1, so the value 5 applies only until the first reset.
     */
    private int handMargin = 5; // distance from screen edge to hand
    /**
     * Both hands are moved inward by this amount: the left one at margin plus offset, the right
     * one at the screen edge minus margin, image width and offset.
     */
    private int handOffset = 0; // current hand pulse offset (pixels)
    private boolean handGrowing = true; // tracks hand pulse direction

    private Image wantedImage; // wanted poster picture

    // Canvas origin, between zero and -2 screen widths
    private int scrollX = 0; // current horizontal scroll offset (0..-2*width)
    /**
     * Moves in steps of getWidth(): 0 shows town news, minus one width the wanted panel and minus
     * two widths the stats; scrollX chases it in updateFrame and is snapped to it on arrival.
     */
    private int targetX = 0; // target horizontal scroll in offset space
    /**
     * Key presses set it to plus or minus 20; updateFrame then grows its magnitude by 2 each frame
     * and reverses it once on overshoot.
     */
    private int velocity = 0; // current scroll speed with momentum
    private boolean bounced = false; // detects overshoot/bounce

    private String[] statNames = {"Boredom", "Reputation", "Strength", "Marksmanship"}; // stat labels
    /**
     * Refilled from gameState on every paint of the stats panel, on a scale of 7.
     */
    private int[] statLevels = new int[statNames.length]; // filled stars per stat, out of 7

    /**
     * Stays 0 when the news fits in 11 lines; otherwise it ranges up to newsLines.length minus 11.
     */
    private int newsScroll = 0; // first visible line in the town news panel

    private String[] townNews = {
        "Howdy Partner! A Federal Bank Express leaves the station at every 10 minutes from the hour and awaits bording for 5 minutes. If you have the Town Key, you can access the Train Station at any time!\n\nBuy a handsome set of six shooters from the General Store if you're find it too darn hard.",
        "It's rumoured that the Town Mayor is a heavy gambler and will be placing his Town Key as prize for anyone who can beat him at Hi Lo. With the Town Key, everything including the Train Station is open all the time!\n\nYou can find him in the Saloon every Thursday!",
        "Fed up with being pecked by vultures on her way home, Librarian Lou has some special Vulture Repellent (very handy for the Rowdy Rodeo).\nBeat her at Hi Lo to get a permanent supply.\n\nYou can find her in the Saloon every Friday!",
        "Find Sheriff Shig in the Saloon every Tuesday and win the Sheriff's badge! With the badge, you can just walk straight passed any guard on the Federal Bank Express train.\n\nBut be warned partner, the Sheriff's a mean son of a gun at Hi Lo!",
        "Giddy Up! As part of the weekly Rodeo promotion, Rodeo Rob has a special Rodeo Membership card up for grabs at the Saloon. This will let you ride the Rodeo at anytime.Anyone that beats him 5 rounds at Hi Lo is the winner.\n\nMeet him at the Saloon every Monday!",
        "Blacksmith Babu is hard at work again! This time year he's finished his patent pending Armour. Townsfolk say Colonel Havoc wants it for his troops.\nThere's one up for grabs in the Saloon, find Blacksmith Babu there every Saturday!",
        "Reach for the sky, partner! Gunsmith Gary is back in town, and boy is he on a winning streak!\n\nUnbeaten at Hi Lo, he's challenged any townsfolk to meet him at the Saloon on Sunday afternoon.\n\nThe winner gets his famous \"one shot kills\" Golden Bullets!",
        "Top O'da mornin to ya! John O'Reilly is giving up his Hi Lo winning streak and offering his rare Lucky Charm, to anyone who beats him.\n\nWith the luck of the Irish at your side, just press the star key during Hi Lo to find out what the next card will be. It can only be used 3 time though.\n\nFind him in the Saloon every Sunday afternoon, he's no yella belly!",
        "Come on down to the General Store, we got everything and anything at bargain prices!\n\nRanging from guns and ammo, carrots for your horse, and just imported Whiskey to the hard to get Lucky Charm (as used by Hi Lo champion John O'Reilly).\n\nFor those High Reputation customers, a discount is available.",
        "If you catch Pedro sleeping, he's probably bored. Play some of the games, or buy some items.\n\nItems that can reduce Pedro's boredom are Whiskey, Rootin Tootin Chillis and Fire Water.",
        "Howdy Partner! Welcome to Dawsons Beak!\n\nThis is the notice board in the Sheriff's Office, which will show Pedro's stats and wanted value.\n\nUse the town map to walk around to the games, you can choose from Rowdy Rodeo, Train Robbery and Hi Lo Pedro. Look out for bags of money scattered around town.\n\nCheck back here for tips for each game, time table for the trains and which opponents are currently in the Hi Lo Game.\n\nGo to the Town Hall to change the games settings and view help.\nYou can buy items in the General Store or win special items in the Saloon. All your items are held in your trusty Saddle Bag on your horse near the Town Hall."
    };
    private String seasonsGreeting = "Season's Greetings from everyone at\nAcme Mobile Games";
    private String newYearGreeting = "Happy New Year from everyone at\nAcme Mobile Games";

    private String newsText = ""; // currently selected news item
    /**
     * Built in load and rebuilt every 9000 frames in updateFrame.
     */
    public String dateLine = ""; // day and date shown under the news title

    /**
     * Rebuilt by reset and cleared by unload, so the news panel can only be painted after load and
     * then reset.
     */
    private String[] newsLines = null; // cached wrapped news lines

    public boolean lockedView = false; // when set, the board opens on the wanted panel and the news panel is not reachable
    /**
     * Takes precedence over the holiday greetings in reset and is cleared when the back key leaves
     * the board.
     */
    public boolean showLatestNews = false; // when set, the last news item is shown

    /**
     * Only stores references and the size; no images are loaded until load is called.
     */
    public NoticeBoard(MobilePet pet, PetSimulation gameState, int width, int height) {
        super(width, height);
        this.pet = pet;
        this.gameState = gameState;
    }

    /**
     * Must run before reset and paintContent, which dereference panelImage, the wood tile size and
     * the other images.
     */
    public final void load() { // loads images
        woodBackground = GameUtil.loadImage("/notice/wood.png");
        panelImage = GameUtil.loadImage("/panel_large.png");
        starOnImage = GameUtil.loadImage("/notice/star_on.png");
        starOffImage = GameUtil.loadImage("/notice/star_off.png");
        scrollerImage = GameUtil.loadImage("/notice/scroller.png");
        wantedImage = GameUtil.loadImage("/notice/wanted_pedro.jpg");
        handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
        handRightImage = GameUtil.loadImage("/notice/hand_r.png");

        tileWidth = woodBackground.getWidth();
        tileHeight = woodBackground.getHeight();

        dateLine = buildDateLine();
    }

    /**
     * After this, load must run again before reset or paintContent, since both dereference these
     * images.
     */
    public final void unload() { // releases images
        panelImage = null;
        woodBackground = null;
        starOffImage = null;
        starOnImage = null;
        scrollerImage = null;
        newsLines = null;
        wantedImage = null;
        handRightImage = null;
        handLeftImage = null;
        // Asks the VM to reclaim the images that were just dropped.
        System.gc();

        GameUtil.log("~NoticeBoardCanvas purged");
    }

    /**
     * Order matters: a random item is picked first, the 25 December and 1 January greetings
     * replace it, and showLatestNews overrides both. The result is then wrapped to the panel width
     * less 45 pixels, which fits the 25-pixel left inset used when drawing.
     */
    public final void reset() { // prepares the board before showing it
        newsScroll = 0;
        targetX = 0;
        velocity = 0;
        scrollX = 0;
        // The locked view opens on the wanted panel instead of the town news.
        if(lockedView) {
            scrollX = scrollStop;
            targetX = scrollStop;
        }
        handMargin = 1;
        handOffset = 0;
        handGrowing = true;
        // The current date is read again here, so a holiday greeting appears whenever the board is
        // reset on that day.
        newsText = townNews[GameUtil.randomInt(townNews.length - 1)];
        if(PetSimulation.getDayOfMonth() == 25 && PetSimulation.getMonth() == 12) {
            newsText = seasonsGreeting;
        } else if(PetSimulation.getDayOfMonth() == 1 && PetSimulation.getMonth() == 1) {
            newsText = newYearGreeting;
        }
        if(showLatestNews) {
            newsText = townNews[townNews.length - 1];
        }
        newsLines = GameUtil.textFont.wrapText(newsText, panelImage.getWidth() - 45);
    }

    /**
     * Draws the backdrop, then each panel only if part of it lies on screen, with its hands, and
     * finally the shared overlay.
     */
    public final void paintContent(Graphics graphics, int areaWidth, int areaHeight) { // render
        int x2;

        for (int tileY = 0; tileY < areaHeight; tileY += tileHeight) {
            // Tiles are anchored to scrollX so the backdrop slides with the panels; columns start
            // one tile left of scrollX and the bounds test skips tiles lying wholly off screen.
            for (int tileX = scrollX - tileWidth; tileX < areaWidth; tileX += tileWidth) {
                if (tileX < areaWidth && tileX + tileWidth > 0) {
                    graphics.drawImage(woodBackground, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        final int panelWidth = panelImage.getWidth();
        // Centres the panel on screen; for example, a 240-wide screen and a 200-wide panel give
        // panelX 20.
        final int panelX = ((areaWidth - panelWidth) >> 1);
        final int panelY = ((areaHeight - panelImage.getHeight()) >> 1);

        // Each panel sits one screen width right of the previous one; with scrollX -240 on a
        // 240-wide screen, townX is panelX - 240 (off screen), wantedX is panelX and statsX is
        // panelX + 240.
        final int townX = scrollX + panelX;
        final int wantedX = scrollX + areaWidth + panelX;
        final int statsX = scrollX + (areaWidth * 2) + panelX;

        if (townX < areaWidth && townX + panelWidth > 0) { // town news panel
            int textY = panelY + 24;
            graphics.drawImage(panelImage, townX, panelY, Graphics.TOP | Graphics.LEFT);
            GameUtil.smallFont.drawString(graphics, "Town News", townX + ((panelImage.getWidth() - GameUtil.smallFont.stringWidth("Town News")) >> 1), textY);

            textY += (GameUtil.smallFont.lineHeight + 5);
            GameUtil.textFont.drawString(graphics, dateLine, townX + ((panelImage.getWidth() - GameUtil.textFont.stringWidth(dateLine)) >> 1), textY);

            textY += (GameUtil.textFont.lineHeight + 5);
            // Body lines are drawn only when the slide has come to rest, at most 11 of them
            // starting at newsScroll; while sliding, only the title and date show.
            if (scrollX == targetX) {
                for(x2=0; x2<11; x2++) {
                    if(newsScroll+x2 < newsLines.length) {
                        GameUtil.textFont.drawString(graphics, newsLines[newsScroll+x2], townX+25, textY + (x2*GameUtil.textFont.lineHeight));
                    }
                }
            }

            // The scrollbar appears only when the text is longer than the 11 visible lines.
            if (newsLines.length > 11) {
                graphics.setColor(0xffffff);
                graphics.fillRect(townX + panelWidth - 12, panelY + 42, 3, 190);
                graphics.setColor(0);
                graphics.drawRect(townX + panelWidth - 12, panelY + 42, 2, 190);
                int scrollerHeight = 187 - scrollerImage.getHeight();
                // The 10000 factor keeps the fraction before multiplying. With a 167-pixel track,
                // 20 lines (9 scroll steps) and newsScroll 3: 167*10000/9 = 185555, times 3 =
                // 556665, divided by 10000 = 55 pixels.
                x2 = (scrollerHeight * 10000 / (newsLines.length - 11) * newsScroll / 10000);
                // At the last scroll position the thumb is pinned to the bottom of the track, so
                // rounding never leaves a gap below it.
                if(newsLines.length - newsScroll <= 11) {
                    x2=scrollerHeight;
                }
                graphics.drawImage(scrollerImage, townX + panelWidth - 14, panelY + 44 + x2, Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(handRightImage, areaWidth - handMargin - handRightImage.getWidth() - handOffset, (areaHeight >> 1), Graphics.TOP | Graphics.LEFT);
        }

        if (wantedX < areaWidth && wantedX + panelImage.getWidth() > 0) { // wanted panel
            int textY = panelY + 24;

            graphics.drawImage(panelImage, wantedX, panelY, Graphics.TOP | Graphics.LEFT);
            GameUtil.smallFont.drawString(graphics, "WANTED", wantedX + ((panelWidth - GameUtil.smallFont.stringWidth("WANTED")) >> 1), textY);

            textY += (GameUtil.smallFont.lineHeight + 5);
            graphics.drawImage(wantedImage, wantedX + ((panelWidth - wantedImage.getWidth()) >> 1) + 3, textY, Graphics.TOP | Graphics.LEFT);

            // The first band the percentage falls into sets the rank and reward; for example, 35
            // gives Outlaw and $10000. Values above 100 keep Yellow Belly with a $0 reward.
            x2 = gameState.getWantedPercent(100);
            int rewardCash = 0;
            String rankName = "Yellow Belly";
            if (x2 <= 10) {
                rankName = "Yellow Belly";
                rewardCash = 10;
            } else if (x2 <= 20) {
                rankName = "Thief";
                rewardCash = 100;
            } else if (x2 <= 30) {
                rankName = "Gringo";
                rewardCash = 1000;
            } else if (x2 <= 50) {
                rankName = "Outlaw";
                rewardCash = 10000;
            } else if (x2 <= 70) {
                rankName = "Desperado";
                rewardCash = 100000;
            } else if (x2 <= 100) {
                rankName = "BANDIT!";
                rewardCash = 1000000;
            }

            textY += (wantedImage.getHeight() + 15);
            GameUtil.smallFont.drawString(graphics, "REWARD", wantedX + ((panelWidth - GameUtil.smallFont.stringWidth("REWARD")) >> 1), textY);

            textY += GameUtil.smallFont.lineHeight;
            GameUtil.smallFont.drawString(graphics, "$" + rewardCash, wantedX + ((panelWidth - GameUtil.smallFont.stringWidth("$" + rewardCash)) >> 1), textY);

            textY += (GameUtil.smallFont.lineHeight + 3);
            GameUtil.textFont.drawString(graphics, rankName, wantedX + ((panelWidth - GameUtil.textFont.stringWidth(rankName)) >> 1), textY);

            // The town panel cannot be reached in the locked view, so no left hand is drawn here.
            if(!lockedView) {
                graphics.drawImage(handLeftImage, handMargin + handOffset, (areaHeight >> 1), Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(handRightImage, areaWidth - handMargin - handRightImage.getWidth() - handOffset, (areaHeight >> 1), Graphics.TOP | Graphics.LEFT);
        }

        if (statsX < areaWidth && statsX + panelImage.getWidth() > 0) { // stats panel
            int textY = panelY + 24;
            // Each stat is requested on a scale of 7, one unit per star.
            int starCount = 7;
            graphics.drawImage(panelImage, statsX, panelY, Graphics.TOP | Graphics.LEFT);
            GameUtil.smallFont.drawString(graphics, "STATS", statsX + ((panelWidth - GameUtil.smallFont.stringWidth("STATS")) >> 1), textY);

            textY += (GameUtil.smallFont.lineHeight + 10);
            String petAgeText = gameState.getAgeDescription();
            GameUtil.textFont.drawString(graphics, "Age: " + petAgeText, statsX + ((panelWidth - GameUtil.textFont.stringWidth("Age: " + petAgeText)) >> 1), textY);

            textY += (GameUtil.textFont.lineHeight + 3);
            for (int statIndex = 0; statIndex < statNames.length; statIndex++) {
                GameUtil.textFont.drawString(graphics, statNames[statIndex], statsX + ((panelWidth - GameUtil.textFont.stringWidth(statNames[statIndex])) >> 1), textY);

                textY += (GameUtil.textFont.lineHeight + 2);
                // Stats are read again from gameState on every frame, so the meters follow live
                // changes.
                switch (statIndex) {
                    case 0: // boredom
                        statLevels[statIndex] = gameState.getBoredomPercent((starCount));
                        break;
                    case 1: // reputation
                        statLevels[statIndex] = gameState.getReputationPercent((starCount));
                        break;
                    case 2: // strength
                        statLevels[statIndex] = gameState.getStrengthPercent((starCount));
                        break;
                    case 3: // marksmanship
                        statLevels[statIndex] = gameState.getMarksmanshipPercent((starCount));
                        break;
                }

                // stars are laid out 13 pixels apart, 91 pixels in all
                x2 = ((panelWidth - 91) >> 1);
                for (int star = 0; star < starCount; star++) {
                    // Stars below the level are filled, so a level of 3 draws three filled stars
                    // and four empty ones.
                    if (star < statLevels[statIndex]) {
                        graphics.drawImage(starOnImage, statsX + (x2) + (13 * star), textY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(starOffImage, statsX + (x2) + (13 * star), textY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                textY += (starOffImage.getHeight() + 11);
            }

            graphics.drawImage(handLeftImage, handMargin + handOffset, (areaHeight >> 1), Graphics.TOP | Graphics.LEFT);
        }

        // Drawn last so the overlay sits on top of the panels.
        GameUtil.drawOverlay(graphics, GameUtil.overlayImage, this);
    }

    /**
     * Builds the day name, a space, then day/month/year from PetSimulation, with no zero padding.
     */
    private String buildDateLine() {
        String screenDateLabel = "";
        screenDateLabel = screenDateLabel + PetSimulation.getDayName() + " ";
        screenDateLabel = screenDateLabel + Integer.toString(PetSimulation.getDayOfMonth()) + "/";
        screenDateLabel = screenDateLabel + Integer.toString(PetSimulation.getMonth()) + "/";
        return screenDateLabel + Integer.toString(PetSimulation.getYear());
    }

    /**
     * Moving from 0 towards -240 with velocity -20, scrollX goes -20, -42, -66 and so on, gaining
     * 2 per frame, until it passes 4 pixels beyond the target. Velocity then flips positive,
     * bounced is set, and it speeds back right until it reaches or passes the target, where it is
     * snapped and stopped.
     */
    public final void updateFrame(int ticks) { // advances the panel slide and the hand animation
        if (targetX != scrollX) {
            scrollX += velocity;
            if (!bounced) { // scrolling towards panel
                // Overshooting by 4 pixels past the target triggers the single reversal.
                if ((velocity > 0 && scrollX >= targetX + 4) || (velocity < 0 && scrollX <= targetX - 4)) { // reverse bounce
                    velocity *= -1;
                    bounced = true;
                }
            } else { // rebounding to centred
                if ((velocity > 0 && scrollX >= targetX) || (velocity < 0 && scrollX <= targetX)) { // already bounced- stop at target offset
                    scrollX = targetX;
                    velocity = 0;
                    bounced = false;
                }
            }

            // After a snap, velocity is 0, so this branch sets it to -4, but nothing moves until a
            // key changes targetX and sets velocity again.
            if (velocity > 0) { // accelerate right
                velocity += 2;
                if (velocity < 4) {
                    velocity = 4;
                }
            } else { // accelerate left
                velocity -= 2;
                if (velocity > -4) {
                    velocity = -4;
                }
            }
        }

        // Counts the offset 0 up to 4 and back down, one pixel per frame, an eight-frame pulse.
        if (handGrowing) {
            handOffset++;
            if (handOffset == 4) {
                handGrowing = false;
            }
        } else {
            handOffset--;
            if (handOffset == 0) {
                handGrowing = true;
            }
        }

        // ticks is the loop's frame counter starting at 0; at the minimum 40 ms frame time, 9000
        // frames is at least about six minutes between refreshes.
        if((ticks % 9000) == 0) {
            dateLine = buildDateLine();
        }
    }

    /**
     * LEFT and RIGHT shift the target by one screen width and restart the slide at speed 20 with
     * bounced cleared; UP and DOWN scroll the news.
     */
    public final void keyPressed(int triggeredKey) {
        if (GameUtil.isBackKey(triggeredKey)) {
            if(showLatestNews) {
                showLatestNews = false;
            }
            pet.showMap();
        } else {
            int actionType = getGameAction(triggeredKey);
            if (actionType == GameCanvas.LEFT) {
                if(lockedView) {
                    // In the locked view, LEFT moves only from the stats stop back one width.
                    if(targetX == scrollStopFar) {
                        velocity = 20;
                        targetX += getWidth();
                        bounced = false;
                    }
                } else {
                    // Keeps the target from going right of the town news panel.
                    if (targetX < 0) {
                        velocity = 20;
                        targetX += getWidth();
                        bounced = false;
                        if(pageIndex != 0) {
                            pageIndex --;
                        }
                    }
                }
            } else if (actionType == GameCanvas.RIGHT) {
                if(lockedView) {
                    if(targetX == scrollStop) {
                        velocity = -20;
                        targetX -= getWidth();
                        bounced = false;
                    }
                } else {
                    // Stops the target at the stats panel, two widths left.
                    if (targetX > -(2 * getWidth())) {
                        velocity = -20;
                        targetX -= getWidth();
                        bounced = false;
                        if(pageIndex != scrollStopFar) {
                            pageIndex ++;
                        }
                    }
                }
            } else if(actionType == GameCanvas.UP) {
                // Scrolling is ignored unless the board is unlocked and the town panel sits
                // exactly at offset 0.
                if(lockedView || scrollX != 0) {
                    return;
                }
                if(newsScroll > 0) {
                    newsScroll --;
                }
            } else if(actionType == GameCanvas.DOWN) {
                if(lockedView || scrollX != 0) {
                    return;
                }
                // Scrolls while more than 11 lines remain from newsScroll; with 15 lines it stops
                // at newsScroll 4.
                if(newsLines.length - newsScroll > 11) {
                    newsScroll ++;
                }
            } else if(actionType == GameCanvas.FIRE) { // debug output of the target offset
                System.out.println("xoTarget: " + targetX);
            }
        }
    }


}
