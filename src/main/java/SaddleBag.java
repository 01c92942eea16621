/*
 * Shows the player's owned items one at a time over a tiled wood background, with a title, the
 * item's large image, quantity and wrapped description, plus swinging hand indicators when more
 * than one item is owned. updateFrame animates the hands, keyPressed moves the selection and
 * drives a two-step use dialog through useConfirm and itemUsed, and paintContent redraws from
 * those fields. The large image is cached in itemImage and cleared whenever the selection moves or
 * a use is dismissed, so the next paint loads the right one. reset sets the selection back to the
 * first item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaddleBag
        extends GameCanvas {

    public MobilePet pet;
    public PetSimulation simulation;
    private Image panelImage;
    private Image handLeftImage;
    private Image handRightImage;

    /**
     * Distance of the hands from the screen edges; reset sets it to 26.
     */
    private int handMargin = 5;
    /**
     * Inward offset of the hands, swung between 0 and 4 by updateFrame.
     */
    private int handSwing = 0;
    private boolean handSwingOut = true;

    /**
     * Height of the box reserved for the large item image; the image is centred vertically inside
     * it, and the quantity line sits 8 pixels below.
     */
    private int itemAreaHeight = 84;

    /**
     * True while the use question or its result is shown; the navigation keys are ignored while it
     * is set.
     */
    private boolean useConfirm = false;
    private boolean itemUsed = false;    // true if used message is being shown
    /**
     * Refreshed on every paint from the owned item at selectedIndex and set to null when nothing
     * is owned, so key handling acts on the item last drawn.
     */
    private ItemData selectedItem;
    /**
     * Position in the owned item list, wrapped at both ends by the navigation handlers.
     */
    private int selectedIndex;
    private Image itemImage;    // large version

    // wood background
    private Image woodImage;
    private int woodWidth;
    private int woodHeight;

    /**
     * The item title is kept before useItem runs, so the result message names that item even if
     * the selection moves.
     */
    private String lastUsedName;
    /**
     * Vertical offsets of the dialog text inside the panel: 14 for the result message, 30 for the
     * question.
     */
    private int[] messageOffsets = new int[]{14, 30};
    private Image titleImage;

    public SaddleBag(MobilePet pet, PetSimulation simulation, int width, int height) {
        super(width, height);

        this.pet = pet;
        this.simulation = simulation;
    }

    public final void loadImages() {
        // load wood texture
        woodImage = GameUtil.loadImage("/notice/wood.png");
        woodWidth = woodImage.getWidth();
        woodHeight = woodImage.getHeight();

        panelImage = GameUtil.loadImage("/panel_small.png");

        // notice hands
        handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
        handRightImage = GameUtil.loadImage("/notice/hand_r.png");
        // load title
        titleImage = GameUtil.loadImage("/saddle_bag_title_white.png");

        // large item image
        itemImage = null;
    }

    public final void unloadImages() {
        // wood background image
        woodImage = null;
        panelImage = null;
        // notice board hands
        handLeftImage = null;
        handRightImage = null;
        // large item image
        itemImage = null;

        titleImage = null;

        GameUtil.log("~SaddleCanvas purged");
        System.gc();
    }

    /**
     * Tiles the wood image across the canvas, draws the title image (or a text title if the image
     * is null), then either the selected item or an empty notice, and finally the use dialog. yPos
     * tracks the top of the content under the title; panelY is the panel top, 30 pixels above the
     * bottom, and advances as text lines are drawn.
     */
    public final void paintContent(Graphics g, int width, int height) {
        // draw wood background
        for (int y = 0; y < height; y += woodHeight) {
            for (int x = 0; x < width; x += woodWidth) {
                if (x < width && (x + woodWidth) > 0) {
                    g.drawImage(woodImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // setup display metrics
        int yPos = 0;
        int panelX = (width - panelImage.getWidth()) >> 1; // horizontally centred
        int panelY = (height - panelImage.getHeight()) - 30;    // standard vertical pos
        // draw title
        if (titleImage != null) {
            g.drawImage(titleImage, (width - titleImage.getWidth()) >> 1, 18, Graphics.TOP | Graphics.LEFT);
            yPos += 18 + titleImage.getHeight() + 13;
        } else {
            GameUtil.titleFont.drawString(g, "Saddle Bag", (width - GameUtil.titleFont.stringWidth("Saddle Bag")) >> 1, 18);
            yPos += 18 + GameUtil.titleFont.lineHeight + 13;
        }

        // draw item info
        if (simulation.getOwnedItemTypes() > 0) {
            // draw panel
            g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
            // load item icon large
            int itemSlot = simulation.getOwnedItemSlot(selectedIndex);
            selectedItem = simulation.getOwnedItem(selectedIndex);
            if (itemImage == null) {
                // Loaded only when the cache is empty; the file name uses the slot number rather
                // than the list position, and so does the quantity lookup.
                itemImage = GameUtil.loadImage("/store/item_" + itemSlot + ".png");
            }
            int iconX = (width - itemImage.getWidth()) >> 1;
            // print item name above icon
            GameUtil.textFont.drawString(g, selectedItem.title, (width - GameUtil.textFont.stringWidth(selectedItem.title)) >> 1, yPos);
            // padding
            int iconY = yPos + (GameUtil.textFont.lineHeight + 3);
            int infoY = iconY + (itemAreaHeight + 8);    // indicators and buttons appear under item
            // draw item description and quantity
            if (!useConfirm && !itemUsed) {
                // draw quantity
                GameUtil.textFont.drawString(g, "Quantity:    " + simulation.getItemCount(itemSlot), panelX + 10, infoY);    // padding
                // word wrap item description
                String[] descriptionLines = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(selectedItem.description, panelImage.getWidth() - 20));
                // render description text
                for (int lineIndex = 0; lineIndex < descriptionLines.length; ++lineIndex) {
                    // Both the description and the dialog advance panelY, but they are never drawn
                    // in the same paint, because the description needs useConfirm to be false.
                    GameUtil.textFont.drawString(g, descriptionLines[lineIndex], panelX + 15, panelY + 18);
                    panelY += GameUtil.textFont.lineHeight;
                }
                // buttons too
                GameUtil.drawLeftKey(g, GameUtil.backLabel, this, true);
                // use button if appropriate
                if (selectedItem.sold) {
                    GameUtil.drawRightKey(g, GameUtil.useLabel, this, true);
                }
                // indicators
                if (simulation.getOwnedItemTypes() > 1) {
                    // Hands appear only when there is another item to move to; the left one shifts
                    // right and the right one shifts left by the same swing, so they mirror each
                    // other.
                    g.drawImage(handLeftImage, handMargin + handSwing, height / 3, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(handRightImage, (width - handMargin) - handRightImage.getWidth() - handSwing, height / 3, Graphics.TOP | Graphics.LEFT);
                }
            }

            // draw icon if loaded
            if (itemImage != null) {
                // (itemAreaHeight - image height) >> 1 centres the image in its box: a 60-pixel
                // image sits 12 pixels down.
                g.drawImage(itemImage, iconX, iconY + ((itemAreaHeight - itemImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // no items
            selectedItem = null;
            String text = "Your Saddle Bag is empty.";
            GameUtil.textFont.drawString(g, text, (width - GameUtil.textFont.stringWidth(text)) >> 1, (height - GameUtil.textFont.lineHeight) >> 1);
        }

        if (useConfirm) {
            // draw panel
            g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
            // setup message
            String message = "";
            // select margin
            int yOffsetIndex = 0;
            // display message
            if (itemUsed) {
                // itemUsed is only set while useConfirm is true, so this branch is reached through
                // the outer check.
                message = lastUsedName + " has been used!";
                // reset margin
                yOffsetIndex = 0;
                // ok button
                GameUtil.drawRightKey(g, GameUtil.okLabel, this, true);
            } else if (useConfirm) {
                message = "Are you sure you want to use " + selectedItem.title + "?";
                yOffsetIndex = 1;
                // yes
                GameUtil.drawLeftKey(g, GameUtil.yesLabel, this, true);
                // no
                GameUtil.drawRightKey(g, GameUtil.noLabel, this, true);
            }
            // draw message
            String[] messageLines = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(message, panelImage.getWidth() - 20));
            for (int messageIndex = 0; messageIndex < messageLines.length; messageIndex++) {
                GameUtil.textFont.drawString(g, messageLines[messageIndex], (width - GameUtil.textFont.stringWidth(messageLines[messageIndex])) >> 1, panelY + messageOffsets[yOffsetIndex]);
                panelY += GameUtil.textFont.lineHeight + 3;
            }
        } else {
            // draw back button
            GameUtil.drawLeftKey(g, GameUtil.backLabel, this, true);
        }
    }

    /**
     * Restarts the hand swing outward from zero and selects the first item; the cached item image
     * is not cleared here.
     */
    public final void reset() {
        // reset hand anim
        handMargin = 26;
        handSwing = 0;
        handSwingOut = true;
        // reset selection
        selectedIndex = 0;
    }

    /**
     * Moves the hands one pixel per frame, rising to 4 and falling back to 0, so a full swing
     * takes 8 frames.
     */
    public final void updateFrame(int elapsedMillis) {
        // Animate the hands.
        if (handSwingOut) {
            handSwing++;
            if (handSwing == 4) {
                handSwingOut = false;
            }
        } else {
            handSwing--;
            if (handSwing == 0) {
                handSwingOut = true;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (GameUtil.isSelectKey(keyCode)) {
            if (useConfirm) {
                // ignore while the used message is shown
                if (!itemUsed) {
                    itemUsed = true;
                    lastUsedName = selectedItem.title;
                    // The title is copied before the item is used. A result of 0 from useItem
                    // returns the selection to the first item; the item image is cleared later,
                    // when back dismisses the result.
                    if (simulation.useItem(selectedIndex) == 0) {
                        // back to the first item
                        selectedIndex = 0;
                    }
                }
            } else {
                // Outside the dialog, the select key stops the loop and returns to the town map.
                stopLoop();
                pet.showMap();
            }

            return;
        } else if (GameUtil.isBackKey(keyCode)) {
            // Back first closes the result message, then a pending question, and otherwise opens
            // the use question.
            if (itemUsed) {
                itemUsed = false;
                useConfirm = false;
                // allow large image to update
                itemImage = null;
            } else if (useConfirm) {
                useConfirm = false;
            } else {
                // ask for confirmation if the selected item can be used
                if (selectedItem != null && selectedItem.sold) {
                    // The question opens when a usable (sold) item is on show, the same test that
                    // draws the use key.
                    useConfirm = true;
                }
            }

            return;
        }

        int gameCode;
        if ((gameCode = getGameAction(keyCode)) == Canvas.LEFT || (gameCode == Canvas.UP)) {
            if (!useConfirm && !itemUsed) {
                // show previous item
                selectedIndex--;
                if (selectedIndex < 0) {
                    // Wraps to the last item, e.g. with 3 owned types, moving left from 0 selects
                    // 2; the image is cleared so the new item's picture loads on the next paint.
                    selectedIndex = simulation.getOwnedItemTypes() - 1;
                }
                // allow large image to update
                itemImage = null;
            }

            return;
        }

        if (gameCode == Canvas.RIGHT || (gameCode == Canvas.DOWN)) {
            if (!useConfirm && !itemUsed) {
                // show next item
                selectedIndex++;
                if (selectedIndex >= simulation.getOwnedItemTypes()) {
                    selectedIndex = 0;
                }
                // allow image to update
                itemImage = null;
            }

            return;
        }
    }

    public final void keyReleased(int keyCode) {
    }
}
