import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreCanvas extends GameCanvas {
	private MobilePet game = null;
	private PetSimulation player = null;
	private Image panelImage;
	private Image handLeftImage;
	private Image handRightImage;
	private int handMargin = 1;
	private int handOffset = 14;
	private boolean handMovingOut = true;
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

	private int[] messageOffsets = { 14, 30, 18 };

	public StoreCanvas(MobilePet game, PetSimulation player, int width, int height) {
		super(width, height);
		this.game = game;
		this.player = player;
	}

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
		tileWidth = this.woodBackground.getWidth();
		tileHeight = this.woodBackground.getHeight();

		titleImage = GameUtil.loadImage("/general_store_title_white.png");
		panelImage = GameUtil.loadImage("/panel_small.png");
		handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
		handRightImage = GameUtil.loadImage("/notice/hand_r.png");
		moneyIcon = GameUtil.loadImage("/games/money.png");
		soldOutIcon = GameUtil.loadImage("/store/soldout.png");
		GameUtil.loadImage("/games/topbar.png");
		itemImage = null;
	}

	public final void reset() {
		handMargin = 26;
		handOffset = 0;
		handMovingOut = true;
		selectedIndex = 0;
		currentItem = (ItemData) GameUtil.items.elementAt(this.selectedIndex);
		price = this.currentItem.price;
		discount = player.reputation * 70 / 1000000; // up to 70% discount at 1000000 reputation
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

	public final void paintContent(Graphics codec, int width, int height) {
		// draw background
		for (int y = 0; y < height; y += this.tileHeight) {
			for (int x = 0; x < width; x += this.tileWidth) {
				if (x < width) {
					if (x + this.tileWidth > 0) {
						codec.drawImage(woodBackground, x, y, 0x14);
					}
				}

			}
		}

		// where panel is
		final int panelX = (width - this.panelImage.getWidth()) >> 1;
		int panelY = height - this.panelImage.getHeight() - 23;

		if (this.itemImage == null)
			this.itemImage = GameUtil.loadImage("/store/item_" + this.selectedIndex + ".png");
		final int imgX = (width - this.itemImage.getWidth()) >> 1;

		int labelGap = 13;

		// draw title
		int usedHeight = 0;
		if (this.titleImage != null) {
			codec.drawImage(this.titleImage, (width - this.titleImage.getWidth()) >> 1, 18, 0x14);
			usedHeight = 18 + (this.titleImage.getHeight() + labelGap);
		} else {
			GameUtil.titleFont.drawString(codec, "General Store", (width - GameUtil.titleFont.stringWidth("General Store")) >> 1, 18);
			usedHeight = 18 + (GameUtil.titleFont.lineHeight + labelGap);
		}

		// draw item name
		GameUtil.textFont.drawString(codec, this.currentItem.title, (width - GameUtil.textFont.stringWidth(this.currentItem.title)) >> 1, usedHeight);
		usedHeight += GameUtil.textFont.lineHeight + 3;

		if (this.itemImage != null)
			codec.drawImage(this.itemImage, imgX, usedHeight + ((this.itemAreaHeight - this.itemImage.getHeight()) >> 1), 0x14);

		if (player.getItemCount(this.selectedIndex) > 0 && !this.currentItem.locked)
			codec.drawImage(this.soldOutIcon, (width - this.soldOutIcon.getWidth()) >> 1, usedHeight + ((this.itemAreaHeight - this.itemImage.getHeight()) >> 1) - 10, 0x14);

		usedHeight += this.itemAreaHeight + 7;

		// draw cost and you have:
		if (this.discount > 0) {
			this.price = (this.currentItem.price - this.currentItem.price * this.discount / 100);
		} else {
			this.price = this.currentItem.price;
		}

		if (this.price < 0)
			this.price = 0;

		GameUtil.textFont.drawString(codec, "Cost    " + this.price + " (" + this.discount + "% discount)", panelX + 10, usedHeight);
		codec.drawImage(this.moneyIcon, panelX + 10 + GameUtil.textFont.stringWidth("Cost "), usedHeight, 0x14);

		usedHeight += GameUtil.textFont.lineHeight + 2;
		GameUtil.textFont.drawString(codec, "You Have    " + player.money, panelX + 10, usedHeight);
		codec.drawImage(this.moneyIcon, panelX + 10 + GameUtil.textFont.stringWidth("You Have "), usedHeight, 0x14);

		codec.drawImage(this.panelImage, panelX, panelY, 0x14);

		if (this.purchaseComplete || this.confirmingPurchase) {
			int offsetIndex = 0;
			String content = "";
			if (this.purchaseComplete) {
				content = "Thank You!\n" + this.currentItem.title + " has been added to your Saddle Bag. Walk to your horse in Town to use it.";
				offsetIndex = 0;
				GameUtil.drawRightKey(codec, GameUtil.continueLabel, this, true);
			} else if (this.confirmingPurchase) {
				content = "Are you sure you want to buy " + this.currentItem.title + " for $" + this.price + "?\n";
				offsetIndex = 1;
				if (player.getItemCount(this.selectedIndex) > 0) {
					content += "(You currently have " + player.getItemCount(this.selectedIndex) + " of these).";
					offsetIndex = 2;
				}
				GameUtil.drawLeftKey(codec, GameUtil.confirmLabel, this, true);
				GameUtil.drawRightKey(codec, GameUtil.cancelLabel, this, true);
			}

			final String[] split = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(content, this.panelImage.getWidth() - 20));
			for (int i = 0; i < split.length; i++) {
				GameUtil.textFont.drawString(codec, split[i], panelX + 13, panelY + this.messageOffsets[offsetIndex]);
				panelY += GameUtil.textFont.lineHeight;
			}
		} else {
			final String[] split = StringUtil.split("\n", GameUtil.textFont.wrapToWidth(this.currentItem.description, this.panelImage.getWidth() - 20));
			for (int i = 0; i < split.length; i++) {
				GameUtil.textFont.drawString(codec, split[i], panelX + 15, panelY + 18);
				panelY += GameUtil.textFont.lineHeight;
			}

			GameUtil.drawLeftKey(codec, GameUtil.backLabel, this, true);
			if (player.money >= this.price && (this.currentItem.locked || (player.getItemCount(this.selectedIndex) == 0 && !this.currentItem.locked)))
				GameUtil.drawRightKey(codec, GameUtil.buyLabel, this, true);

			codec.drawImage(this.handLeftImage, this.handMargin + this.handOffset, height / 3, 20);
			codec.drawImage(this.handRightImage, width - this.handMargin - this.handRightImage.getWidth() - this.handOffset, height / 3, 20);
		}
	}

	public final void keyPressed(int keyCode) {
		if (GameUtil.isSelectKey(keyCode)) {
			if (this.purchaseComplete)
				return;
			if (this.confirmingPurchase) {
				this.purchaseComplete = true;
				player.buyItem(this.selectedIndex, this.price);
				if (this.currentItem.title.equals("Golden Nugget")) {
					player.applyItemEffect("Golden Nugget");
					return;
				}
			} else {
				this.game.showMap();
			}
			return;
		}
		if (GameUtil.isBackKey(keyCode)) {
			if (this.purchaseComplete) {
				this.purchaseComplete = false;
				this.confirmingPurchase = false;
			} else if (this.confirmingPurchase) {
				this.confirmingPurchase = false;
				this.purchaseComplete = false;
			} else if (player.money >= this.price && (this.currentItem.locked || (player.getItemCount(this.selectedIndex) == 0 && !this.currentItem.locked))) {
				this.confirmingPurchase = true;
			}
			return;
		}
		final int gameCode = getGameAction(keyCode);
		if (keyCode == KEY_NUM4 || gameCode == LEFT) {
			if (!this.purchaseComplete && !this.confirmingPurchase) {
				int i = this.selectedIndex;
				boolean found = false;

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
			for (int i = 0; i < GameUtil.items.size(); i++) {
				ItemData item = ((ItemData) GameUtil.items.elementAt(i));
				GameUtil.log("-------" + i + "--------");

				GameUtil.log("name: " + item.title);
				GameUtil.log("boredom: " + item.cleanliness);
				GameUtil.log("marksmanship: " + item.happiness);
				GameUtil.log("reputation: " + item.energy);
				GameUtil.log("strength: " + item.hunger);
				GameUtil.log("wanted: " + item.health);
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
