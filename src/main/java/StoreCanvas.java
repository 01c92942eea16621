/*
 * Shows a general store screen that lets the player browse featured items one at a time, see the
 * discounted price and their money, and buy the shown item after a confirmation step. reset picks
 * the first item and works out a reputation-based discount. paintContent draws the screen from the
 * selection and the confirmingPurchase and purchaseComplete flags. keyPressed changes those flags,
 * moves the selection and records purchases through the simulation. updateFrame moves the two hand
 * images back and forth while browsing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreCanvas extends GameCanvas {
	private MobilePet pet = null;
	private PetSimulation simulation = null;
	private Image panelImage;
	private Image handLeftImage;
	private Image handRightImage;
	/**
	 * Distance of the hand images from the screen edges; reset sets it to 26.
	 */
	private int handMargin = 1;
	private int handOffset = 14;
	private boolean handMovingOut = true;
	/**
	 * Vertical space kept for the item picture; the picture is centered inside it.
	 */
	private int itemAreaHeight = 84;
	private int tileWidth;
	private int tileHeight;

	private Image woodBackground;

	private Image titleImage;

	private Image moneyIcon;

	private Image soldOutIcon;

	private boolean confirmingPurchase = false;

	private boolean purchaseComplete = false;

	private Image itemImage;

	private int selectedIndex;

	private ItemData currentItem;

	private int discount = 0;
	private int price;

	/**
	 * Y offsets into the panel for the message text: index 0 is the thank-you note, 1 is the plain
	 * confirmation and 2 is the confirmation that also gives the owned count.
	 */
	private int[] messageOffsets = { 14, 30, 18 };

	public StoreCanvas(MobilePet pet, PetSimulation simulation, int width, int height) {
		super(width, height);
		this.pet = pet;
		this.simulation = simulation;
	}

	/**
	 * After reset sets the offset to 0, it climbs to 4, flips direction, falls back to 0 and flips
	 * again, so the hands bounce across a 4 pixel range.
	 */
	public final void updateFrame(int tick) {
		if (this.handMovingOut) {
			this.handOffset++;
			if (this.handOffset == 4) {
				this.handMovingOut = false;
				return;
			}
		} else {
			this.handOffset--;
			if (this.handOffset == 0)
				this.handMovingOut = true;
		}
	}

	public final void loadImages() {
		woodBackground = GameUtil.loadImage("/notice/wood.png");
		// The wood tile size sets the step of the background tiling loop in paintContent.
		tileWidth = this.woodBackground.getWidth();
		tileHeight = this.woodBackground.getHeight();

		titleImage = GameUtil.loadImage("/general_store_title_white.png");
		panelImage = GameUtil.loadImage("/panel_small.png");
		handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
		handRightImage = GameUtil.loadImage("/notice/hand_r.png");
		moneyIcon = GameUtil.loadImage("/games/money.png");
		soldOutIcon = GameUtil.loadImage("/store/soldout.png");
		GameUtil.loadImage("/games/topbar.png");
		// The item picture is loaded lazily in paintContent, because it depends on the current
		// selection.
		itemImage = null;
	}

	public final void reset() {
		handMargin = 26;
		handOffset = 0;
		handMovingOut = true;
		selectedIndex = 0;
		// Always starts at index 0, even if that item is not featured; only the arrow keys skip
		// items that are not featured.
		currentItem = (ItemData) GameUtil.items.elementAt(this.selectedIndex);
		price = this.currentItem.price;
		// Integer percent scaled linearly from reputation: 500000 reputation gives 500000 * 70 /
		// 1000000 = 35.
		discount = simulation.reputation * 70 / 1000000; // up to 70% discount at 1000000 reputation
	}

	public final void unloadImages() {
		panelImage = null;
		titleImage = null;
		itemImage = null;
		handRightImage = null;
		handLeftImage = null;
		moneyIcon = null;
		soldOutIcon = null;
		System.gc();
		GameUtil.log("~StoreCanvas purged");
	}

	public final void paintContent(Graphics g, int width, int height) {
		// draw background
		for (int y = 0; y < height; y += this.tileHeight) {
			for (int x = 0; x < width; x += this.tileWidth) {
				if (x < width) {
					if (x + this.tileWidth > 0) {
						g.drawImage(woodBackground, x, y, Graphics.TOP | Graphics.LEFT);
					}
				}

			}
		}

		// where panel is
		final int panelX = (width - this.panelImage.getWidth()) >> 1;
		// The panel sits 23 pixels above the bottom edge; message lines are laid out downward from
		// here.
		int panelY = height - this.panelImage.getHeight() - 23;

		if (this.itemImage == null)
			this.itemImage = GameUtil.loadImage("/store/item_" + this.selectedIndex + ".png");
		final int imgX = (width - this.itemImage.getWidth()) >> 1;

		int labelGap = 13;

		// draw title
		int usedHeight = 0;
		if (this.titleImage != null) {
			g.drawImage(this.titleImage, (width - this.titleImage.getWidth()) >> 1, 18, Graphics.TOP | Graphics.LEFT);
			// usedHeight tracks how far down the page has been filled, so each later row goes
			// below the one before it.
			usedHeight = 18 + (this.titleImage.getHeight() + labelGap);
		} else {
			GameUtil.titleFont.drawString(g, "General Store", (width - GameUtil.titleFont.stringWidth("General Store")) >> 1, 18);
			usedHeight = 18 + (GameUtil.titleFont.lineHeight + labelGap);
		}

		// draw item name
		GameUtil.textFont.drawString(g, this.currentItem.title, (width - GameUtil.textFont.stringWidth(this.currentItem.title)) >> 1, usedHeight);
		usedHeight += GameUtil.textFont.lineHeight + 3;

		if (this.itemImage != null)
			g.drawImage(this.itemImage, imgX, usedHeight + ((this.itemAreaHeight - this.itemImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);

		// An item counts as sold out once the player owns at least one and it is not locked;
		// locked items never show the icon.
		if (simulation.getItemCount(this.selectedIndex) > 0 && !this.currentItem.locked)
			g.drawImage(this.soldOutIcon, (width - this.soldOutIcon.getWidth()) >> 1, usedHeight + ((this.itemAreaHeight - this.itemImage.getHeight()) >> 1) - 10, Graphics.TOP | Graphics.LEFT);

		usedHeight += this.itemAreaHeight + 7;

		// draw cost and you have:
		if (this.discount > 0) {
			// Recomputed on every paint from the item's base price: base 200 at 35% gives 200 -
			// 200 * 35 / 100 = 130.
			this.price = (this.currentItem.price - this.currentItem.price * this.discount / 100);
		} else {
			this.price = this.currentItem.price;
		}

		if (this.price < 0)
			this.price = 0;

		GameUtil.textFont.drawString(g, "Cost    " + this.price + " (" + this.discount + "% discount)", panelX + 10, usedHeight);
		g.drawImage(this.moneyIcon, panelX + 10 + GameUtil.textFont.stringWidth("Cost "), usedHeight, Graphics.TOP | Graphics.LEFT);

		usedHeight += GameUtil.textFont.lineHeight + 2;
		GameUtil.textFont.drawString(g, "You Have    " + simulation.money, panelX + 10, usedHeight);
		g.drawImage(this.moneyIcon, panelX + 10 + GameUtil.textFont.stringWidth("You Have "), usedHeight, Graphics.TOP | Graphics.LEFT);

		g.drawImage(this.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);

		// Both overlays replace the item description and the hand images, and they change the soft
		// key labels.
		if (this.purchaseComplete || this.confirmingPurchase) {
			int offsetIndex = 0;
			String content = "";
			if (this.purchaseComplete) {
				content = "Thank You!\n" + this.currentItem.title + " has been added to your Saddle Bag. Walk to your horse in Town to use it.";
				offsetIndex = 0;
				GameUtil.drawRightKey(g, GameUtil.continueLabel, this, true);
			} else if (this.confirmingPurchase) {
				content = "Are you sure you want to buy " + this.currentItem.title + " for $" + this.price + "?\n";
				offsetIndex = 1;
				if (simulation.getItemCount(this.selectedIndex) > 0) {
					content += "(You currently have " + simulation.getItemCount(this.selectedIndex) + " of these).";
					offsetIndex = 2;
				}
				GameUtil.drawLeftKey(g, GameUtil.confirmLabel, this, true);
				GameUtil.drawRightKey(g, GameUtil.cancelLabel, this, true);
			}

			// The text is wrapped to the panel width less a 20 pixel margin and then split on
			// newlines, so the explicit break after the first sentence is kept.
			final String[] messageLines = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(content, this.panelImage.getWidth() - 20));
			for (int i = 0; i < messageLines.length; i++) {
				GameUtil.textFont.drawString(g, messageLines[i], panelX + 13, panelY + this.messageOffsets[offsetIndex]);
				panelY += GameUtil.textFont.lineHeight;
			}
		} else {
			final String[] descriptionLines = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(this.currentItem.description, this.panelImage.getWidth() - 20));
			for (int i = 0; i < descriptionLines.length; i++) {
				GameUtil.textFont.drawString(g, descriptionLines[i], panelX + 15, panelY + 18);
				panelY += GameUtil.textFont.lineHeight;
			}

			GameUtil.drawLeftKey(g, GameUtil.backLabel, this, true);
			// Buying is offered only when the player can afford the price and either the item is
			// locked or none is owned yet; the debug dump labels locked as multi-buy.
			if (simulation.money >= this.price && (this.currentItem.locked || (simulation.getItemCount(this.selectedIndex) == 0 && !this.currentItem.locked)))
				GameUtil.drawRightKey(g, GameUtil.buyLabel, this, true);

			g.drawImage(this.handLeftImage, this.handMargin + this.handOffset, height / 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.handRightImage, width - this.handMargin - this.handRightImage.getWidth() - this.handOffset, height / 3, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The select key and the back key act by state; the arrow keys change the item only while no
	 * overlay is showing.
	 */
	public final void keyPressed(int keyCode) {
		if (GameUtil.isSelectKey(keyCode)) {
			if (this.purchaseComplete)
				return;
			// The purchase is recorded with the discounted price worked out in the last paint.
			if (this.confirmingPurchase) {
				this.purchaseComplete = true;
				simulation.buyItem(this.selectedIndex, this.price);
				// This item's effect is applied right away instead of waiting to be used from the
				// Saddle Bag.
				if (this.currentItem.title.equals("Golden Nugget")) {
					simulation.applyItemEffect("Golden Nugget");
					return;
				}
			} else {
				// While browsing, the select key leaves the store for the map.
				this.pet.showMap();
			}
			return;
		}
		if (GameUtil.isBackKey(keyCode)) {
			// The back key closes either overlay. While browsing, it opens the confirmation under
			// the same conditions that show the buy label.
			if (this.purchaseComplete) {
				this.purchaseComplete = false;
				this.confirmingPurchase = false;
			} else if (this.confirmingPurchase) {
				this.confirmingPurchase = false;
				this.purchaseComplete = false;
			} else if (simulation.money >= this.price && (this.currentItem.locked || (simulation.getItemCount(this.selectedIndex) == 0 && !this.currentItem.locked))) {
				this.confirmingPurchase = true;
			}
			return;
		}
		final int gameCode = getGameAction(keyCode);
		if (keyCode == KEY_NUM4 || gameCode == LEFT) {
			if (!this.purchaseComplete && !this.confirmingPurchase) {
				int i = this.selectedIndex;
				boolean found = false;

				// Steps left and wraps from index 0 to the last item, stopping at the first
				// featured item; each step clears itemImage so the next paint loads the new
				// picture.
				while (!found) {
					if (i == 0) {
						i = GameUtil.items.size() - 1;
					} else {
						i--;
					}

					this.itemImage = null;
					this.currentItem = (ItemData) (GameUtil.items.elementAt(i));

					if (this.currentItem.featured) {
						this.selectedIndex = i;
						found = true;
					}
				}
			}
		} else if (keyCode == KEY_NUM6 || gameCode == RIGHT) {
			if (!this.purchaseComplete && !this.confirmingPurchase) {
				int i = this.selectedIndex;
				boolean found = false;

				while (!found) {
					// Same search as the left key but forward, wrapping from the last item to the
					// first.
					if (i == GameUtil.items.size() - 1) { // go back to the first item
						i = 0;
					} else {
						i++;
					}

					this.itemImage = null;
					this.currentItem = (ItemData) (GameUtil.items.elementAt(i));

					if (this.currentItem.featured) {
						this.selectedIndex = i;
						found = true;
					}
				}
			}
		} else if (keyCode == KEY_STAR) {
			// Dumps every item's fields to the log; the locked and sold fields are shown under the
			// labels multi-buy and usable.
			for (int i = 0; i < GameUtil.items.size(); i++) {
				ItemData item = ((ItemData) GameUtil.items.elementAt(i));
				GameUtil.log("-------" + i + "--------");

				GameUtil.log("name: " + item.title);
				GameUtil.log("boredom: " + item.boredom);
				GameUtil.log("marksmanship: " + item.marksmanship);
				GameUtil.log("reputation: " + item.reputation);
				GameUtil.log("strength: " + item.strength);
				GameUtil.log("wanted: " + item.wanted);
				GameUtil.log("multi-buy: " + item.locked);
				GameUtil.log("cost: " + item.price);
				GameUtil.log("usable: " + item.sold);
				GameUtil.log("description: " + item.description);
			}
		} else if (keyCode == KEY_POUND) {
			System.out.println("DISCOUNT: " + this.discount + "%");
		}
	}

	public final void keyReleased(int keyCode) {
	}
}
