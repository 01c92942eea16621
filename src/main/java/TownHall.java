/*
 * Presents a three-tab screen drawn inside a book: a help topic list whose entries open into
 * scrollable word-wrapped text, a settings list, and an about page. keyPressed changes a few state
 * fields (tabIndex, the selected indices, readingText, and the reset and hibernate flags), and
 * paintContent redraws purely from them, so every visible change goes through those fields.
 * Setting changes are pushed to GameUtil at once by activateSetting, while reset reads GameUtil
 * back into settingSelections each time the screen is reset. loadImages must run before painting,
 * and unloadImages drops the images again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TownHall extends GameCanvas {

    /**
     * Receives the resetGame, saveAndQuit and showMap calls made from keyPressed.
     */
    private MobilePet pet = null;

    private Image bookImage;
    private Image scrollerImage;
    private Image tabsOnImage;
    private Image tabsOffImage;
    private Image arrowsImage;
    private Image panelImage;

    // where on tabsOnImage the tabs are located { {x, y, w, h}, ...
    private static final int[][] tabClipRects = {{38, 0, 54, 20}, {94, 0, 54, 20}, {150, 0, 54, 20}};

    // reset options
    private boolean resetPending = false;
    /**
     * Set once a reset has been confirmed; while true the settings tab keeps the result panel up
     * and select presses are ignored until back clears both reset flags.
     */
    private boolean resetDone = false;
    // hibernation options
    private boolean hibernatePending = false;
    /**
     * Set once hibernation is confirmed; like resetDone it keeps the message panel showing until
     * the back key clears it together with hibernatePending.
     */
    private boolean hibernated = false;

    // current state
    private int tabIndex = 0;
    /**
     * Index shared by topicTitles and topicDescriptions, kept within 0 to 6 by the up and down
     * handlers.
     */
    private int selectedTopic = 0;
    /**
     * Index into settingNames; values 0 to 2 cycle through settingValues, while 3 and 4 open the
     * reset and hibernate confirmation panels.
     */
    private int selectedSetting = 0;
    /**
     * True while a help topic's text is shown instead of the topic list; it also blocks tab
     * switching with left and right and stops back from leaving for the map.
     */
    private boolean readingText = false;

    // read text (help or rules)
    private String[] wrappedText = null;
    /**
     * First wrapped line drawn in the reading view; the up handler stops it at 0.
     */
    private int scrollOffset = 0;
    // about info text
    private String[] aboutLines = null;

    // help content
    private static final String[] topicTitles = {"1. Town Basics", "2. Town Hall", "3. The Saloon", "4. Train Robbery", "5. Rowdy Rodeo", "6. General Store", "7. Sheriff's Office"};

    /**
     * Indexed in parallel with topicTitles; each entry ends in two newlines, and the entry is
     * joined to its title before wrapping.
     */
    public static final String[] topicDescriptions = {"Move Pedro around the town of Dawson's Beak using your phone's direction pad or the 2, 4, 6 and 8 keys.\n\nThere are lots of sites in Dawson's Beak, walk up to them and press 'Select' to enter. Site's include the Town Hall, the Saloon, the Station, the Rodeo, the General Store, the Sheriff's Office. The Exit is located at the bottom of Dawson's Beak. Press Pedro Stats at any time to see Pedro's feeling. Look out for bags of money scattered around town.\n\n",
        "The Town Hall let's you change the games settings, such as vibration, sound and whether you wish to receive in game alerts for the train arrivals. You can start Pedro Penguin again with the reset option but note you will lose your items and money.\n\nHere you can also find Help section describing each game's goal and their affects on Pedro.\n\n",
        "Feeling Lucky, Penguin? Try your luck at the Hi-Lo Pedro game. Depending on the day you will have different dealers and prizes up for grabs. Use Up/Down or the 2 and 8 keys to choose your bet amount.\n\nAfter the first card is revealed use Left/Right or the 4 and 6 keys to select whether the next card is higher, lower or the same as current one (Aces are high in Hi Lo).\n\nIf you have the Lucky Charm, you get 3 hints (by pressing the Star key on your phone) as to whether the card is Higher, Lower or the Same, but once it runs out, you're on your own.\n\nWhen you feel you've won enough cash, select Cash Out to collect your winnings. If you lose before selecting Cash Out, you lose all your winnings and the initial bet you placed.\n\nThis game affects Pedro's Reputation, Boredom and Wanted levels. Play well and his Reputation goes up. Play badly and his Reputation goes down. Press the 'Town' to return to Dawson's Beak\n\n",
        "Stick 'em up! Rob the Money Train to give Pedro the greatest amount of cash.\n\nTrain's are available every 10 minutes from the hour for 5 minutes (eg 10:10am to 10:15am, 10:20am to 10:25am).\nOnce aboard, you must get to the front train engine and pull the lever by standing in front of it to stop the train.\n\nBut it won't be easy! Move Pedro using the phone's direction pad or the 2, 4, 6, 8 keys and press Fire or the 5 key to shoot the enemies.\n\nWatch out for armed Train Guards on each carriage and Duck or Jump over the oncoming signal barriers. If you lose all of Pedro's Health, you lose the game.\n\nIf you have the Armour item, enemy bullets can't harm you and if you have the Sheriff's Badge, the Train guards won't shoot you.\n\nYou can get different guns, but you have to either purchase them from the General Store or win them at the Saloon.\n\nIf you have the Six Shooter or the Big Iron Shotgun, you'll get a choice at the beginning of the game. Each of these guns has special ammo too, the Six Shooter can use Golden Bullets and the Big Iron Shotgun can use the special Ammo Belt. You'll have to get these to find out what they do!\n\nThis game affects all of Pedro's stats. Play well and Pedro's Strength Reputation and Marksmanship go up. Play badly and these stats will go down. Press 'Town' to return to Dawson's Beak\n\n",
        "Giddy up Cowboy! Show off Pedro's rodeo skills on those wild Rodeo horses. Pedro rides a wild Rodeo horse as far as he can up the field until his horse's craziness meter runs down. The further you ride the more cash you'll get.\n\nAvoid the obstacles and vultures using your phone's direction pad or 4 and 6 keys and 5 or Fire to jump.\n\nIf you've bought Carrots from the General store, then press the Right Soft Key to get a speed boost. Golden Horse Shoes will speed up your horse and Vulture Repellent will make the Vultures fly away from you.\n\nThe Rodeo is only open 8am to 8pm but for those who hold a Rodeo Membership card, it is open anytime and you can use the fastest horse in the rodeo!\n\nThis game affects Pedro's Reputation, Strength, Boredom and Wanted stats. Play well and his Reputation and Strength go up. Play badly and these stats will go down. Press 'Town' to return to Dawson's Beak.\n\n",
        "Choose from a number of items in the General Store using Left/Right or 4 and 6 keys to scroll through them. Press Buy if you have enough money or press Town to exit the store.\n\nSome items affect Pedro's stats and other help Pedro in certain games. Once you have bought an item, it is stored in the Saddle Bag on Pedro's horse, located near the Town Hall. Here you can check out what items you have bought and use them. Some items can only be won in Hi Lo in the Saloon and these will also be shown here once you win them.\n\nIf you get Pedro's Reputation to a high level, the General Store owner will lower his prices!\n\n",
        "Check out the notice board in the Sheriff's Office to see Pedro's Wanted poster. The higher the Reputation, the higher the reward is for Pedro.\n\nPress Left/Right or 4 and 6 to see the detailed info on each of Pedro's stats and to read the Town News.\n\nThe Town News changes regularly and will tell you when the Train's arrive, who's in the Saloon at which time and day as well as other very useful hints on playing Pedro Penguin. Press 'Town' at any time to exit the Sheriff's Office.\n\n"
    };
    // settings
    private static final String[] settingNames = {
        "Sound", "Vibration", "Train Alerts", "Reset", "Hibernate"
    };
    /**
     * Rows line up with settingNames; a null row marks a setting with no value to show or cycle,
     * which activateSetting treats as the reset or hibernate action. Sound values are ordered
     * loud, off, quiet, medium, so cycling runs loud to off to quiet to medium and back to loud.
     */
    private static final String[][] settingValues = {
        {"On (loud)", "Off", "On (quiet)", "On (medium)"}, {"On", "Off"}, {"On", "Off"}, null, null
    };

    // index of the current value of each setting
    private int[] settingSelections = {3, 0, 0, 0, 0};

    /**
     * The about text is wrapped once here at width 180 and reused on every paint of the third tab.
     */
    public TownHall(MobilePet pet, PetSimulation simulation, int width, int height) {
        super(width, height);

        this.pet = pet;

        aboutLines = GameUtil.textFont.wrapText("Pedro Pengiun\nExample Studio Ltd.\nVersion 1.0.0\n\nFor more information visit www.petgames.example or contact us on support@petgames.example", 180);
    }

    /**
     * Must run before paintContent, which dereferences every image loaded here; the arrows image
     * is later swapped between arrows.png and arrows2.png as help text is opened and closed.
     */
    public final void loadImages() {
        scrollerImage = GameUtil.loadImage("/notice/scroller.png");

        bookImage = GameUtil.loadImage("/townhall/book.png");
        tabsOnImage = GameUtil.loadImage("/townhall/tabs_on.png");
        tabsOffImage = GameUtil.loadImage("/townhall/tabs_off.png");
        arrowsImage = GameUtil.loadImage("/townhall/arrows.png");
        panelImage = GameUtil.loadImage("/panel_small.png");
    }

    /**
     * Nulls every image reference and asks for garbage collection, so loadImages has to run again
     * before the next paint.
     */
    public final void unloadImages() {
        bookImage = null;
        scrollerImage = null;
        tabsOffImage = null;
        tabsOnImage = null;
        arrowsImage = null;
        panelImage = null;
        System.gc();
        GameUtil.log("~TownHallCanvas purged");
    }

    /**
     * Returns to the first tab with the topic list and first entries selected, then rebuilds
     * settingSelections from GameUtil so the shown values match the current settings. The reset
     * and hibernate flags are left as they are.
     */
    public final void reset() {

        scrollOffset = 0;
        readingText = false;
        tabIndex = 0;
        selectedTopic = 0;
        selectedSetting = 0;

        // sound on or off
        if (GameUtil.isVolumeEnabled()) {
            // where is volume
            switch (GameUtil.getVolume()) {
                // Volume levels map onto settingValues[0] indices: 0 to Off, 20 to quiet, 40 to
                // medium and 80 to loud, the same levels activateSetting writes. Any other level
                // matches no case and leaves the previous index unchanged.
                case 0:
                    settingSelections[0] = 1;
                    break;
                case 20:
                    settingSelections[0] = 2;
                    break;
                case 40:
                    settingSelections[0] = 3;
                    break;
                case 80:
                    settingSelections[0] = 0;
                    break;
            }
        } else {
            // off
            settingSelections[0] = 1;
        }
        // vibration
        if (GameUtil.isVibrationOn()) {
            settingSelections[1] = 0;    // on
        } else {
            settingSelections[1] = 1;    // off
        }
        // train alerts
        if (GameUtil.isTrainAlertsOn()) {
            settingSelections[2] = 0;   // on
        } else {
            settingSelections[2] = 1;   // off
        }
    }

    public final void updateFrame(int elapsedMillis) {
    }

    /**
     * Draws in a fixed order: book background, navigation arrows centred near the bottom, the
     * tabs, then the contents of the current tab. The reading view and the settings tab return
     * early with their own soft keys, so the back key drawn at the end appears only for the topic
     * list and the about tab.
     */
    public final void paintContent(Graphics g, int width, int height) {
        // draw book image
        g.drawImage(bookImage, 0, 20, Graphics.TOP | Graphics.LEFT);
        // draw arrows
        g.drawImage(arrowsImage, (width - arrowsImage.getWidth()) / 2, height - arrowsImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

        // draw tabs
        g.drawImage(tabsOffImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The inactive tab strip was drawn in full; clipping to the current tab's rectangle and
        // drawing the active strip over it highlights just that tab, e.g. tabIndex 1 shows active
        // art only for x 94 to 147. The clip is then restored to the whole canvas so later drawing
        // is not cut off.
        g.setClip(tabClipRects[tabIndex][0], tabClipRects[tabIndex][1], tabClipRects[tabIndex][2], tabClipRects[tabIndex][3]);
        g.drawImage(tabsOnImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, width, height);

        // draw panel contents
        if (tabIndex == 0) {
            // draw help info
            int yPos = 50;

            if (readingText) {
                // print help topic text
                for (int lineIndex = 0; lineIndex < 16; lineIndex++) {
                    // Guards the last page: with 10 wrapped lines only 10 of the 16 slots are
                    // drawn.
                    if (scrollOffset + lineIndex < wrappedText.length) {
                        GameUtil.textFont.drawString(g, wrappedText[lineIndex + scrollOffset], 30, yPos);
                        yPos += GameUtil.textFont.lineHeight;
                    }
                }
                // draw scroller if necessary
                if (wrappedText.length > 16) {
                    g.setColor(0xffffff);
                    // The track appears only when the text has more than 16 lines; thumb travel is
                    // 247 minus the scroller image height.
                    g.fillRect(width - 18, 30, 3, 250);
                    g.setColor(0x0);
                    g.drawRect(width - 19, 30, 2, 250);
                    int thumbTravel = 247 - scrollerImage.getHeight();
                    // Maps scrollOffset onto the track with values scaled by 10000, so the integer
                    // division keeps a fractional step. If thumbTravel were 230 with 26 lines, there
                    // are 10 offsets worth 23 pixels each, and offset 5 places the thumb at 115.
                    // Once the last page is reached, the thumb is pinned to the bottom so rounding
                    // never leaves it short.
                    int scrollY = (((thumbTravel * 10000) / (wrappedText.length - 16)) * scrollOffset) / 10000;
                    if (wrappedText.length - scrollOffset <= 16) {
                        scrollY = thumbTravel;
                    }
                    g.drawImage(scrollerImage, (width - 21), 32 + scrollY, Graphics.TOP | Graphics.LEFT);
                }
                //softkeys
                GameUtil.drawLeftKey(g, GameUtil.scrollLabel, this);
                // The reading view shows only the scroll key and no back key, matching the back
                // handler, which does nothing while reading.
                return;
            } else {
                // show topic list
                yPos = 75;
                // print topics
                g.setColor(0xb6b0a5);
                for (int index = 0; index < topicTitles.length; index++) {
                    // draw highlight around current selection
                    if (index == selectedTopic) {
                        // The highlight box starts one pixel above the line and is two pixels
                        // taller, using the colour set before the loop; rows are spaced one line
                        // height plus 5 pixels apart.
                        g.fillRect(34, yPos - 1, 175, GameUtil.textFont.lineHeight + 2);
                    }
                    GameUtil.textFont.drawString(g, topicTitles[index], 50, yPos);
                    yPos += GameUtil.textFont.lineHeight + 5;
                }
                //softkeys
                GameUtil.drawLeftKey(g, GameUtil.selectLabel, this);
            }
        } else if (tabIndex == 1) {
            // draw setting options
            int yPos = 75;
            g.setColor(0xb6b0a5);
            for (int index = 0; index < settingNames.length; index++) {
                // draw selection highlight
                if (index == selectedSetting) {
                    // draw highlight around current selection
                    g.fillRect(34, yPos - 1, 175, GameUtil.textFont.lineHeight + 2);
                }
                // Reset and Hibernate have a null value row, so they are drawn as a bare name.
                if (settingValues[index] != null) {
                    // draw setting name and value
                    GameUtil.textFont.drawString(g, settingNames[index] + ": " + settingValues[index][settingSelections[index]], 50, yPos);
                } else {
                    // just print setting name
                    GameUtil.textFont.drawString(g, settingNames[index], 50, yPos);
                }
                yPos += GameUtil.textFont.lineHeight + 5;
            }
            // draw altered panel if necessary
            if (resetPending || hibernatePending) {
                // draw panel
                int panelX = (width - panelImage.getWidth()) / 2;
                int panelY = (height - panelImage.getHeight()) / 2;
                // Panel and message are centred on the canvas, over the settings list.
                g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
                // setup message
                String message = null;
                // display message
                if (resetDone) {
                    // Messages are chosen in priority order: finished reset, finished hibernation,
                    // hibernation question, and otherwise the reset question; each sets its own
                    // soft keys.
                    message = "Your pet has been reset.";
                    // ok button
                    GameUtil.drawRightKey(g, GameUtil.okLabel, this);
                } else if (hibernated) {
                    message = "Your pet has gone into hibernation. It will wake up when you next start the game.";
                    GameUtil.drawRightKey(g, GameUtil.wakeLabel, this);
                } else if (hibernatePending) {
                    message = "Hibernate puts Pedro to sleep until you start him up again.\nWould you like to hibernate now?";
                    // no...
                    GameUtil.drawRightKey(g, GameUtil.noLabel, this);
                    // yes..
                    GameUtil.drawLeftKey(g, GameUtil.yesLabel, this);
                } else {
                    message = "Are you sure you want to reset your pet? You will lose all items you have bought and money earned";
                    // no...
                    GameUtil.drawRightKey(g, GameUtil.noLabel, this);
                    // yes...
                    GameUtil.drawLeftKey(g, GameUtil.yesLabel, this);
                }
                // draw message
                String[] messageLines = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(message, 200));
                // Centres the block vertically from its line count, e.g. 3 lines of height 12 give
                // a block of 39 starting at (height - 39) / 2; each line is then centred
                // horizontally from its measured width and spaced one line plus 1 pixel apart.
                int messageY = (height - (messageLines.length * GameUtil.textFont.lineHeight + 3)) / 2;
                for (int messageIndex = 0; messageIndex < messageLines.length; messageIndex++) {
                    GameUtil.textFont.drawString(g, messageLines[messageIndex], (width - GameUtil.textFont.stringWidth(messageLines[messageIndex])) / 2, messageY);
                    messageY += GameUtil.textFont.lineHeight + 1;
                }
            } else {
                if (selectedSetting == 0 || selectedSetting == 1 || selectedSetting == 2) {
                    // if one of the above settings is selected then Toggle is more appropriate feedback
                    GameUtil.drawLeftKey(g, GameUtil.toggleLabel, this);
                } else {
                    GameUtil.drawLeftKey(g, GameUtil.selectLabel, this);
                }
                //softkeys
                GameUtil.drawRightKey(g, GameUtil.backLabel, this);
            }
            return;
        } else if (tabIndex == 2) {
            // draw about info
            int yPos = 85;
            // Each about line is centred horizontally from its measured width, starting at y 85
            // with 2 pixels between lines.
            for (int index = 0; index < aboutLines.length; index++) {
                GameUtil.textFont.drawString(g, aboutLines[index], (width - GameUtil.textFont.stringWidth(aboutLines[index])) / 2, yPos);
                yPos += (GameUtil.textFont.lineHeight + 2);
            }
        } else {
            return;
        }

        //softkeys
        GameUtil.drawRightKey(g, GameUtil.backLabel, this);
    }

    /**
     * The select key is tested first, then the back key, then the game actions for left, right,
     * up, down and fire. Back returns at once, but the select branch does not return, so its key
     * code is also tested against the game actions below.
     */
    public final void keyPressed(int keyCode) {
        if (GameUtil.isSelectKey(keyCode)) {
            if (tabIndex == 0) {
                if (readingText) {
                    // return to topic list
                    // restore up arrow image
                    arrowsImage = GameUtil.loadImage("/townhall/arrows.png");
                    readingText = false;
                } else {
                    // display help details
                    // word wrap text
                    wrappedText = GameUtil.textFont.wrapText(topicTitles[selectedTopic] + "\n\n" + topicDescriptions[selectedTopic], 180);
                    scrollOffset = 0;
                    // switch to the reading arrows
                    arrowsImage = GameUtil.loadImage("/townhall/arrows2.png");
                    readingText = true;
                }
            } else if (tabIndex == 1) {
                // select setting
                if (!resetDone && !hibernated) {
                    // if not showing a success message
                    if (resetPending) {
                        // confirming the reset
                        pet.resetGame();
                        // The flag switches the panel to its result message, and select is ignored
                        // until back is pressed.
                        resetDone = true;
                    } else if (hibernatePending) {
                        // confirming hibernation
                        pet.saveAndQuit();
                        // The panel then shows the hibernation message with a wake key.
                        hibernated = true;
                    } else {
                        // With no confirmation panel open, select acts on the highlighted setting.
                        activateSetting();
                    }
                }
            }
        } else if (GameUtil.isBackKey(keyCode)) {
            // Back first dismisses a finished message, then cancels a pending question, and only
            // when no panel is open leaves for the town map.
            if (resetDone) {
                // if displaying message box, reset has finished
                resetPending = false;
                resetDone = false;
            } else if (hibernated) {
                // showing hibernation message
                hibernatePending = false;
                hibernated = false;
            } else if (resetPending) {
                // cancel resetting procedure
                resetPending = false;
            } else if (hibernatePending) {
                // cancel hibernation
                hibernatePending = false;
            } else {
                // normal - return to town map
                if (!readingText) {
                    pet.showMap();
                }
            }

            return;
        }
        int gameCode;
        // Left and right move between the three tabs, bounded by the length of tabClipRects, and
        // are ignored while help text is open.
        if ((gameCode = getGameAction(keyCode)) == Canvas.LEFT) {
            if (!readingText && tabIndex > 0) {
                readingText = false;
                tabIndex--;
            }

            return;
        } else if (gameCode == Canvas.RIGHT) {
            if (!readingText && tabIndex < (tabClipRects.length - 1)) {
                readingText = false;
                tabIndex++;
            }

            return;
        } else if (gameCode == Canvas.UP) {
            if (tabIndex == 0) {
                // help screen
                if (readingText) {
                    // scroll previous line
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else {
                    if (selectedTopic > 0) {
                        selectedTopic--;
                    }
                }
            } else if (tabIndex == 1) {
                // options screen
                if (selectedSetting > 0) {
                    selectedSetting--;
                }
            }

            return;
        } else if (gameCode == Canvas.DOWN) {
            if (tabIndex == 0) {
                // help screen
                if (readingText) {
                    // scroll next line
                    if ((wrappedText.length - scrollOffset) > 16) {
                        scrollOffset++;
                    }
                } else {
                    if (selectedTopic < (topicTitles.length - 1)) {
                        selectedTopic++;
                    }
                }
            } else if (tabIndex == 1) {
                // options screen
                if (selectedSetting < (settingNames.length - 1)) {
                    selectedSetting++;
                }
            }

            return;
        } else if (gameCode == Canvas.FIRE) {
            // Fire always opens the highlighted topic, rewrapping it and restarting at the top
            // even when text is already being read, whereas select toggles between the list and
            // the text.
            if (tabIndex == 0) {
                // display help details
                // word wrap text
                wrappedText = GameUtil.textFont.wrapText(topicTitles[selectedTopic] + "\n\n" + topicDescriptions[selectedTopic], 180);
                // switch to the reading arrows
                arrowsImage = GameUtil.loadImage("/townhall/arrows2.png");
                scrollOffset = 0;
                readingText = true;
            } else if (tabIndex == 1) {
                // Fire on the settings tab calls activateSetting directly, without the pending and
                // done checks that the select key applies.
                activateSetting();
            }

            return;
        }
    }

    /**
     * Applies the highlighted setting. A setting with a value row advances to its next value,
     * wrapping past the last back to 0, and pushes the new value to GameUtil at once. Reset and
     * hibernate only raise their pending flag, which opens the confirmation panel.
     */
    private void activateSetting() {
        if (settingValues[selectedSetting] != null) {
            // cycle through options
            settingSelections[selectedSetting]++;
            if (settingSelections[selectedSetting] >= settingValues[selectedSetting].length) {
                settingSelections[selectedSetting] = 0;
            }
            // actually perform the setting...
            if (selectedSetting == 0) {
                // sound on or off
                switch (settingSelections[0]) {
                    case 0:
                        GameUtil.setVolume(80);
                        // on high
                        break;
                    case 1:
                        // off
                        GameUtil.setVolume(0);
                        GameUtil.resetVolumeLevel();
                        break;
                    case 2:
                        // Quiet also plays a sound right after the volume is set to 20.
                        GameUtil.setVolume(20);
                        // on quiet
                        GameUtil.playSound("8more_mi");
                        break;
                    case 3:
                        // on med
                        GameUtil.setVolume(40);
                        break;
                }
            } else if (selectedSetting == 1) {
                // vibration
                if (settingSelections[1] == 0) {
                    GameUtil.setVibration(true);
                } else {
                    // off
                    GameUtil.setVibration(false);
                }
            } else if (selectedSetting == 2) {
                // train alerts
                if (settingSelections[2] == 0) {
                    // on
                    GameUtil.setTrainAlerts(true);
                } else {
                    // off
                    GameUtil.setTrainAlerts(false);
                }
            }
        } else {
            // must be reset or hibernate
            if (selectedSetting == 3) {
                // Raised only when no reset is pending or finished, so repeated presses do not
                // restart the flow.
                if (!resetPending && !resetDone) {
                    resetPending = true;
                }
            } else if (selectedSetting == 4) {
                if (!hibernatePending && !hibernated) {
                    hibernatePending = true;
                }
            }
        }
    }
}
