/*
 * Runs one modal screen that is either bag management (mode -1) or a shop picked by mode as an
 * index into ItemDb.shopCategories. A state field steps through category tabs, the item list, a
 * second-level menu, a count and a confirmation. handleKey first lets shopKey or itemPackageKey
 * move the cursor and change state from GameCanvas.keyCode, then clamps the cursor and syncs
 * category, items, itemIndex and quantity for the new state, then asks the canvas to repaint.
 * paint draws from the same fields and, in shop mode, also fills selectedItem, which buyItem
 * reads. Stepping the state down to -1 releases images and item data and closes the panel through
 * the owner.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopPanel {

	private GameMain owner;// 父容器
	/**
	 * MODE_PACKAGE (-1) selects bag management; any other value is used as an index into
	 * ItemDb.shopCategories and ItemDb.shopNames.
	 */
	private int mode;// 商店种类
	private int state;// 当前状态
	/**
	 * Its meaning depends on state: a tab index, an item index, a menu option index, a quantity,
	 * or a yes/no choice where 1 is yes.
	 */
	private int cursor;// 光标
	private int category;// 背包类型
	private int itemIndex;// 物品下标

	private static final int MODE_PACKAGE = -1;// 道具管理
	private static final int STATE_CATEGORY = 0;// 类别
	private static final int STATE_ITEM = 1;// 道具栏
	private static final int STATE_MENU = 2;// 二级菜单
	private static final int STATE_COUNT = 3;// 选择数量
	private int quantity = 0;
	/**
	 * Top-left of the centred bigUI panel; every drawing offset in paint is added to
	 * originX/originY.
	 */
	private int originX = 0;
	private int originY = 0;
	private Image bigUiImage = null;// 面板
	private Image bgImage = null;// 背景
	private Image priceImage = null;// 价格
	private Image cashImage = null;// 金币
	private Image selectedOpImage = null; // 被选中的操作类别
	private Image opImage = null;// 操作类别
	private Image numImage = null;// 数字
	/**
	 * First visible item: the bag grid moves it in whole rows of 5, the shop list one row at a
	 * time.
	 */
	private int scrollOffset = 0;// 翻页用的索引偏移

	private Vector items = null; // 道具栏里的道具
	/**
	 * Set only by paint in shop mode, so buyItem and the purchase confirm text use whatever the
	 * last frame picked.
	 */
	private ItemDef selectedItem = null;// 选中的道具
	private String confirmText = null;// 确认卖出文字
	private String[] options;// 二级菜单
	private int textScroll = 0;// 道具描述文字滚动
	/**
	 * Saved by onMenuSelect and run by handleAction only when the final confirmation is accepted.
	 */
	private String command = null;// 操作菜单所选命令

	public ShopPanel(GameMain owner, int mode) {
		this.owner = owner;
		this.mode = mode;
		this.state = STATE_CATEGORY;
		// A shop with a single category has no tab to choose, so it opens straight on the item
		// list.
		if (this.mode != MODE_PACKAGE && ItemDb.shopCategories[this.mode].length == 1) {
			this.state = STATE_ITEM;
		}
		this.cursor = 0;
		this.category = 0;
		this.itemIndex = 0;
		this.loadImages(this.mode);
	}

	// 加载需要用的图片
	public void loadImages(int mode) {
		// 背景
		this.bgImage = DrawUtil.loadImage(this.bgImage, "/ui/bg.png");
		this.bigUiImage = DrawUtil.loadImage(this.bigUiImage, "/ui/bigUI.png");
		// Centres the panel, e.g. a 240 px wide screen and a 176 px wide image give originX = 32.
		this.originX = (GameMain.canvas.screenWidth - this.bigUiImage.getWidth()) / 2;
		this.originY = (GameMain.canvas.screenHeight - this.bigUiImage.getHeight()) / 2;
		this.priceImage = DrawUtil.loadImage(this.priceImage, "/ui/price.png");
		this.cashImage = DrawUtil.loadImage(this.cashImage, "/ui/cash.png");
		this.numImage = DrawUtil.loadImage(this.numImage, "/ui/num.png");

		if (mode == MODE_PACKAGE) {// 道具管理的图标
			this.selectedOpImage = DrawUtil.loadImage(this.selectedOpImage,
					"/ui/package_op2.png");
			this.opImage = DrawUtil
					.loadImage(this.opImage, "/ui/package_op.png");
			// category was already set to 0 in the constructor before this call, so the bag opens
			// on its first tab.
			this.items = this.owner.bag.getItems(this.category);
		} else {
			this.selectedOpImage = DrawUtil.loadImage(this.selectedOpImage,
					"/ui/shopping_op2.png");
			this.opImage = DrawUtil.loadImage(this.opImage,
					"/ui/shopping_op.png");
			this.items = filterItems(ItemDb.shopCategories[mode][0]);
		}
	}

	// 过滤商店道具列表
	public Vector filterItems(int type) {
		// Holds ItemDef entries, starting with room for 5 and growing by 5; only defs with forSale
		// set are kept, in table order.
		Vector items = new Vector(5, 5);
		for (int i = 0; i < ItemDb.itemTypes[type].items.length; i++) {
			if (ItemDb.itemTypes[type].items[i].forSale) {
				items.addElement(ItemDb.itemTypes[type].items[i]);
			}
		}
		return items;
	}

	public void releaseImages() {
		// 清空背景
		this.bgImage = null;
		this.bigUiImage = null;
		// items is dropped too, so paint and handleKey must not run after this.
		this.items = null;
		this.priceImage = null;
		this.cashImage = null;
		this.numImage = null;
		this.selectedOpImage = null;
		this.opImage = null;
	}

	/**
	 * isBuy true is the shop path and false the bag path; each branch resets cursor and related
	 * fields for the state being entered, and both end in the close check below.
	 */
	public void setState(int state, boolean isBuy) {
		this.state = state;
		if (isBuy) {
			if (this.state == STATE_ITEM) {// 此状态下清空滚动数值
				this.scrollOffset = 0;// 翻页用的索引偏移
				this.cursor = 0;// 光标复位
			} else if (this.state == STATE_CATEGORY) {
				this.itemIndex = 0;
				this.cursor = this.category;
				this.scrollOffset = 0;
			} else if (this.state == STATE_MENU) {
				// In the shop, STATE_MENU is the quantity picker, so cursor and quantity start
				// together at 1.
				this.cursor = 1;// 光标默认在数量为1
				this.quantity = 1;
			}
		} else {
			this.options = null;
			if (this.state == STATE_ITEM) {
				// An empty tab cannot stay in the item grid, so the state falls back to
				// STATE_CATEGORY with the cursor on that tab.
				if (this.items.size() == 0) { // 当栏目里没有物品时
					this.state--;
				}
				this.confirmText = null;
				this.cursor = this.items.size() == 0 ? this.category : this.itemIndex;
			} else if (this.state == STATE_CATEGORY) {
				this.itemIndex = 0;
				this.cursor = this.category;
				this.state = STATE_CATEGORY;
			} else if (this.state == STATE_MENU) {
				ItemStack item = (ItemStack) this.items
						.elementAt(this.itemIndex);
				this.options = null;
				// Kind 3 items get only the detail option; others get ["卖出", "详细介绍"], and the last
				// slot is always the detail entry.
				if (ItemDb.itemTypes[item.type].kind != 3) {
					this.options = new String[2];
					this.options[0] = "卖出";
				} else {
					this.options = new String[1];
				}
				this.options[this.options.length - 1] = "详细介绍";
				this.cursor = 0;// 光标复位
				this.quantity = 0;
			} else if (this.state == STATE_COUNT) {
				ItemStack item = (ItemStack) this.items
						.elementAt(this.itemIndex);
				// Kinds 0 and 2 skip the count step and go straight to confirmation with quantity
				// 1; other kinds stay in STATE_COUNT, where handleKey turns the cursor into the
				// quantity.
				if (ItemDb.itemTypes[item.type].kind == 0
						|| ItemDb.itemTypes[item.type].kind == 2) {
					this.state++;
					this.quantity = 1;
					this.confirmText = ItemDb
							.getDef(item).name
							+ (" 总额 " + this.getSellPrice(this.itemIndex) + "金确定？");
				}
			} else if (this.state == STATE_COUNT + 1) {
				ItemStack item = (ItemStack) this.items
						.elementAt(this.itemIndex);
				this.cursor = 1;// 光标默认在"是"
				// A quantity above 1 adds "*n/个" to the confirm text, e.g. quantity 3 shows the
				// name, " *3/个 " and the total.
				if (this.quantity == 1) {
					this.confirmText = ItemDb
							.getDef(item).name
							+ (" 总额 " + this.getSellPrice(this.itemIndex) + "金确定？");
				} else {
					this.confirmText = ItemDb
							.getDef(item).name
							+ (" *" + this.quantity + "/个 " + " 总额 "
									+ this.getSellPrice(this.itemIndex) + "金确定？");
				}
			}
		}
		// -1 is reached by stepping back from STATE_CATEGORY in either mode.
		if (this.state == -1) {
			ItemDb.release();// 释放掉道具档案
			this.releaseImages();
			owner.shopPanel = null;/* 清空 */
			owner.closePanel();
		}
	}

	public void paint(Graphics g) {
		// The world and overlay are drawn first so the panel covers them.
		owner.paintWorld(g);
		owner.paintOverlay(g);

		int black = 0;
		int listColor = 4799539;
		int selectedX = 0;
		int selectedY = 0;

		// 背景
		int xc = GameMain.canvas.screenWidth / 32 + 1;
		int yc = GameMain.canvas.screenHeight / 32 + 1;
		// One extra tile per axis covers the remainder: a 240 px width gives 240/32+1 = 8 tiles,
		// 256 px.
		for (int x = 0; x < xc; x++) {
			for (int y = 0; y < yc; y++) {
				g.drawImage(this.bgImage, x * 32, y
						* 32, 0);
			}
		}
		// 边框
		g.drawImage(this.bigUiImage, this.originX, this.originY, 0);

		if (this.mode == MODE_PACKAGE) {

			// 画物品列表
			int itemCount = this.items.size();
			g.setColor(black);
			g.fillRect(this.originX + 34, this.originY + 57, 120, 131);

			g.setColor(6574663);
			g.fillRect(this.originX + 36, this.originY + 59, 116, 127);
			g.setColor(listColor);
			g.fillRect(this.originX + 38, this.originY + 61, 112, 123);
			// The scroll thumb moves one step per grid row; e.g. 23 items gives 117/(4+1) = 23 px
			// per row, so scrollOffset 10 (row 2) puts it 46 px down.
			int thumbOffset = (117 / (this.items.size() / 5 + 1))
					* (this.scrollOffset / 5);
			// 滚动条
			g.setColor(black);
			g.fillRect(this.originX + 144, this.originY + 61 + thumbOffset, 7, 7);
			g.fillRect(this.originX + 146, this.originY + 63, 3, 120);
			g.setColor(16747265);
			g.fillRect(this.originX + 146, this.originY + 63 + thumbOffset, 3, 3);

			g.setColor(black);
			// Draws 6 rows of 5 cells at a 21 px pitch; the cell matching itemIndex records its
			// position relative to the origin for the highlight and menu drawn below.
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 5; x++) {
					g.fillRect(this.originX + 38 + 21 * x, this.originY + 60
							+ y * 21, 20, 20);
					if (y * 5 + x + this.scrollOffset < itemCount) {
						ItemDb
								.drawItem((ItemStack) this.items
										.elementAt(y * 5 + x
												+ this.scrollOffset),
										g, this.originX + 40 + x * 21,
										this.originY + 62 + 21 * y, true);
					}
					if (y * 5 + x + this.scrollOffset == this.itemIndex) {
						selectedX = 37 + 21 * x;
						selectedY = 59 + y * 21;
					}
				}
			}

			// Five tabs, matching the 0..4 wrap in itemPackageKey; the enlarged frame marks the
			// tab only while tabs have focus.
			for (int i = 0; i < 5; i++) {
				if (i == this.category && this.state == STATE_CATEGORY) {
					DrawUtil
							.drawFrame(g, this.selectedOpImage, this.originX + 33 + 20
											* i, this.originY + 35, 28, 28,
									i);
				} else {
					DrawUtil.drawFrame(g, this.opImage,
							this.originX + 41 + 20 * i, this.originY + 42, 13,
							13, i);

				}
			}

			if (this.state == STATE_ITEM) {
				g.setColor(0xB6FF00);
				g.drawRect(this.originX + selectedX, this.originY + selectedY,
						22, 22);
				g.drawRect(this.originX + selectedX + 1, this.originY
						+ selectedY + 1, 20, 20);
			} else if (this.state == STATE_MENU) {
				int px = selectedX + this.originX + 10;
				int py = selectedY + this.originY + 10;
				DrawUtil.drawBox(g, px, py, this.owner.charWidth * 4 + 15,
								this.owner.lineHeight * this.options.length + 10, true,
								3);
				g.setColor(black);
				for (int i = 0; i < this.options.length; i++) {
					g.drawString(this.options[i], px + 5, py + 2 + i
							* this.owner.lineHeight, 0);
				}
				// The pointer sits after the option text, and frameCount/3%3 shifts it by 0 to 2
				// px so it wobbles.
				g.drawImage(GameMain.cursorImage, px
						+ this.options[this.cursor].length()
						* (this.owner.charWidth + 2)
						+ GameMain.frameCount / 3 % 3, py + 10
						+ this.cursor * this.owner.lineHeight - 6, 0);
			} else if (this.state == STATE_COUNT) {
				DrawUtil
						.drawBox(g,
								this.originX + 120
										- (GameCanvas.charWidth * 4 + 10),
								this.originY + 110 - (GameCanvas.charHeight + 10),
								GameCanvas.charWidth * 4 + 10,
								GameCanvas.charHeight + 10, true, 2);
				DrawUtil
						.drawText(GameMain.canvas, g, "@数目/ " + this.quantity,
								this.originX + 120
										- (GameCanvas.charWidth * 4 + 10) + 5,
								this.originY + 110 - (GameCanvas.charHeight + 10)
										+ 5, 0);
			} else if (this.state == STATE_COUNT + 1) {
				if (this.confirmText != null) {
					int[] p = DrawUtil.drawConfirm(this.owner,
							this.confirmText, g, this.cursor);
					g.drawImage(GameMain.cursorImage, p[0]
									+ GameMain.frameCount / 3 % 3, p[1] - 6,
							0);
				}
			}
		} else {
			g.setColor(black);
			g.fillRect(this.originX + 46, this.originY + 36, 109, 19);// 标题背景
			g.fillRect(this.originX + 46, this.originY + 57, 109, 69);// 列表背景
			g.fillRect(this.originX + 35, this.originY + 140, 120, 49);

			g.setColor(13411656);
			g.fillRect(this.originX + 48, this.originY + 38, 105, 15);
			g.setColor(13746341);
			g.fillRect(this.originX + 37, this.originY + 142, 116, 45);
			g.setColor(16114369);
			g.fillRect(this.originX + 39, this.originY + 144, 112, 41);
			g.setColor(6574663);
			g.fillRect(this.originX + 48, this.originY + 59, 105, 65);

			// 画类标题

			g.setColor(4928033);
			// The shop name is right-aligned to end at x 146, with lineHeight capped at 18 for the
			// vertical position.
			g.drawString(ItemDb.shopNames[this.mode], this.originX
							+ 146 - GameCanvas.font.stringWidth(ItemDb.shopNames[this.mode]),
					this.originY + 53
							- (this.owner.lineHeight > 18 ? 18 : this.owner.lineHeight),
					0);

			// 画类别
			if (ItemDb.shopCategories[this.mode].length != 1) {
				// Small icons stack at 18 px steps; the selected category is then redrawn larger
				// over its own slot.
				for (int i = 0; i < ItemDb.shopCategories[this.mode].length; i++) {
					DrawUtil.drawFrame(g, this.opImage, this.originX + 29,
							this.originY + 38 + 18 * i, 13, 13, i);
				}
				DrawUtil.drawFrame(g, this.selectedOpImage,
						this.originX + 23, this.originY + 31 + 18
								* this.category, 28, 28, this.category);
			} else {
				// Single-category shops show frame 5 in place of a category icon.
				DrawUtil.drawFrame(g, this.selectedOpImage,
						this.originX + 23, this.originY + 31, 28, 28, 5);
			}

			// 画列表
			for (int i = 0; i < 3; i++) {
				g.setColor(listColor);
				g.fillRect(this.originX + 50, this.originY + 61 + i * 21, 101,
						19);// 商店列表
				g.setColor(black);
				g.fillRect(this.originX + 49, this.originY + 61 + i * 21, 19, 19);// 图标
			}

			g.setColor(13746341);
			// Cleared each frame and set only when itemIndex falls inside the three visible rows
			// and tabs do not have focus.
			this.selectedItem = null;
			// Shows at most three rows starting at scrollOffset, stopping early at the end of the
			// list.
			for (int i = 0; i < 3 && i + this.scrollOffset < this.items.size(); i++) {
				ItemDef item = (ItemDef) this.items
						.elementAt(i + this.scrollOffset);
				ItemDb.drawItem(new ItemStack(item.type, item.id),
						g, this.originX + 51, this.originY + 63 + i * 21,
						false);
				if (i + this.scrollOffset == this.itemIndex
						&& this.state != STATE_CATEGORY) {
					this.selectedItem = item;
					g.setColor(0xB6FF00);
					g.drawRect(this.originX + 48, this.originY + 60 + i * 21,
							21, 21);
					g
							.drawRect(this.originX + 49, this.originY + 61
									+ i * 21, 19, 19);
					g.setColor(13746341);
				}
				// Each name is centred within an 82 px area right of the icon.
				DrawUtil
						.drawText(GameMain.canvas, g, item.name, this.originX
										+ 69
										+ (82 - GameCanvas.font.stringWidth(item.name))
										/ 2 + 8, this.originY + 60 + i
										* 21
										+ (19 - this.owner.lineHeight) / 2,
								0);
			}

			// 画价格
			g.drawImage(this.priceImage, this.originX + 78, this.originY + 124,
					0);
			if (this.selectedItem != null && this.state == STATE_ITEM) {

				DrawUtil.drawNumber(g, this.numImage,
								this.originX + 121, this.originY + 129,
								this.selectedItem.price + "",
								0, false);

				// The description is wrapped to 110 px, the width of the text box below.
				String[] s = DrawUtil.wrapText(ItemDb.getDescription(ItemDb
						.createStack(this.selectedItem.type,
								this.selectedItem.id)), 110,
						GameMain.canvas);
				// Clipping to the 112x41 box hides lines that have scrolled outside it.
				g.setClip(this.originX + 39, this.originY + 144, 112, 41);
				g.setColor(black);
				for (int i = 0; i < s.length; i++) {
					DrawUtil
							.drawText(GameMain.canvas, g, s[i], this.originX
											+ 39, this.originY + 144
											+ i * (this.owner.lineHeight + 2)
											- this.textScroll + 41,
									0);
				}
				// Text starts 41 px below the box top and rises 1 px per frame; e.g. lineHeight 16
				// and 3 lines reset after 18*3+41 = 95 frames.
				this.textScroll++;
				if (this.textScroll > (this.owner.lineHeight + 2)
								* s.length + 41) {
					this.textScroll = 0;
				}
				// Restores the full-screen clip so the cash display and dialogs are not cut off.
				g.setClip(0, 0, GameMain.canvas.screenWidth, GameMain.canvas.screenHeight);
			}

			// 画当前金额
			g.drawImage(this.cashImage, this.originX + 63, this.originY + 192,
					0);
			DrawUtil.drawRegion(g, this.cashImage, 0, 0, 28, 16, 2,
					this.originX + 91, this.originY + 192, 0);
			String s = GameMain.money + "";
			// Shifts the number left by half of 5 px per digit to centre it on x 91.
			DrawUtil.drawNumber(g, this.numImage,
							this.originX + 91 - s.length() * 5 / 2,
							this.originY + 196, s, 0, false);

			// In the shop this state is the quantity picker, drawn as a small box.
			if (this.state == STATE_MENU) {
				DrawUtil
						.drawBox(g,
								this.originX + 120
										- (GameCanvas.charWidth * 4 + 10),
								this.originY + 110 - (GameCanvas.charHeight + 10),
								GameCanvas.charWidth * 4 + 10,
								GameCanvas.charHeight + 10, true, 2);
				DrawUtil
						.drawText(GameMain.canvas, g, "@数目/ " + this.quantity,
								this.originX + 120
										- (GameCanvas.charWidth * 4 + 10) + 5,
								this.originY + 110 - (GameCanvas.charHeight + 10)
										+ 5, 0);

			} else if (this.state == STATE_COUNT) {

				// The total shown is quantity times the unit price, the same amount buyItem
				// deducts.
				String buyConfirm = "是否购买 *" + this.quantity + "/个 #"
						+ this.selectedItem.name + "/ 需 *"
						+ (this.quantity * this.selectedItem.price)
						+ "金/?";
				int[] p = DrawUtil.drawConfirm(this.owner,
						buyConfirm, g, this.cursor);

				g.drawImage(GameMain.cursorImage, p[0]
								+ GameMain.frameCount / 3 % 3, p[1] - 6,
						0);
			}
		}

		// 系统对话框
		GameMain.paintDialog(g, 0);
	}

	public void onShow() {
	}

	public void buyItem() {
		StringBuffer sb = new StringBuffer("购买 *" + this.quantity + "/个#");
		sb.append(selectedItem.name);
		// Buys only if the full cost fits in the current money; otherwise nothing changes and both
		// messages are shown.
		if (this.selectedItem.price * this.quantity <= GameMain.money) {
			GameMain.money -= this.selectedItem.price * this.quantity;
			this.owner.bag.addItem(
					ItemDb.toStack(this.selectedItem),
					this.quantity);
			sb.append("/ 成功");
			this.owner.showMessage(sb.toString());
		} else {
			this.owner.showMessage("金币不足");
			this.owner.showInfo(sb.toString(), true);
		}
	}

	/**
	 * Kinds 0 and 2 drop the whole stack, other kinds drop only quantity. When the stack is gone,
	 * itemIndex steps back one so it stays inside the shorter list; items is then reloaded from the
	 * bag.
	 */
	public void handleAction(String code) {
		if (code.equals("卖出")) {
			// Money is credited before the stack is removed, since getSellPrice reads the entry at
			// itemIndex, which removal and reloading would change.
			GameMain.money += this.getSellPrice(this.itemIndex);
			this.owner
					.showTip("获得" + this.getSellPrice(this.itemIndex) + "金");
			ItemStack item = (ItemStack) this.items.elementAt(this.itemIndex);
			if (ItemDb.itemTypes[item.type].kind == 0
					|| ItemDb.itemTypes[item.type].kind == 2) {
				this.owner.bag.removeStack(item);
				if (this.itemIndex > 0) {
					this.itemIndex--;
				}
			} else {
				this.owner.bag.removeItem(item.type,
						item.id, this.quantity);
				if (this.itemIndex > 0 && item.count <= 0) {
					this.itemIndex--;
				}
			}
		}
		// Reloaded for every command so the list matches the bag after a sale.
		this.items = this.owner.bag.getItems(this.category);
		// After a sale the caller sets the state; other commands step back one state here.
		if (!code.equals("卖出")) {
			this.setState(--this.state, false);
		}
	}

	public void onMenuSelect(String command) {
		this.command = command;
		this.confirmText = null;
		ItemStack item = (ItemStack) this.items.elementAt(this.itemIndex);
		if (command.equals("详细介绍")) {
			this.owner.showMessage(ItemDb.getDescription(item));
			// This drops to STATE_ITEM; itemPackageKey then increments the state again, so the
			// menu is rebuilt and shown after the description.
			this.setState(--this.state, false);
		} else if (command.equals("卖出")) {
			if (ItemDb.itemTypes[item.type].kind == 3) {
				this.owner.showMessage("任务物品不能卖出");
				this.setState(--this.state, false);
			}
		}
	}

	// 获取卖出价格，按原价的十分之一计算
	int getSellPrice(int i) {
		ItemStack item = (ItemStack) this.items.elementAt(i);
		ItemDef def = ItemDb.getDef(item);

		// Other kinds sell the chosen quantity, e.g. quantity 3 at price 50 returns 3*50/10 = 15.
		int maxNum = this.quantity;
		if (ItemDb.itemTypes[item.type].kind == 0) {
			// Kind 0 uses count divided by capacity in integer division, e.g. count 200 and
			// capacity 100 give 2, so price 50 returns 2*50/10 = 10.
			maxNum = item.count / def.capacity;
		}
		return maxNum * def.price / 10;
	}

	// 计算装备栏中道具的差价
	int getStockValue(int i) {
		// Reads from the bag's equipment list, not from items; e.g. count 100, capacity 100, price
		// 80 returns 80 - 1*80 = 0.
		ItemStack item = (ItemStack) this.owner.bag.equipment.elementAt(i);
		ItemDef def = ItemDb.getDef(item);
		return (def.price) - (item.count / def.capacity)
				* def.price;
	}

	public void handleKey() {

		if (this.mode == MODE_PACKAGE) {
			itemPackageKey();

			// 刷新容器
			switch (this.state) {
			// Runs after the key handler, so the new tab's items are loaded as soon as the cursor
			// moves.
			case STATE_CATEGORY:
				this.category = this.cursor;
				this.items = this.owner.bag.getItems(this.category);
				this.owner.infoText = null;
				break;
			case STATE_ITEM:
				// Shows the description of the item under the cursor each key press while the grid
				// has focus.
				this.owner
						.showInfo(
								ItemDb.getDescription((ItemStack) this.items
										.elementAt(this.cursor)), true);
				break;
			case STATE_MENU:
				this.owner.infoText = null;
				break;
			case STATE_COUNT:
				// Quantity is kept at least 1 here; the upper bound, the stack count, is kept in
				// itemPackageKey.
				if (this.cursor < 1) {
					this.cursor = 1;
				}
				this.quantity = this.cursor;
				break;
			case STATE_COUNT + 1:
				break;
			}
		} else {
			shopKey();

			// 刷新容器
			switch (this.state) {
			case STATE_CATEGORY:
				// Tabs wrap at both ends, and the list for the new tab is filtered immediately.
				if (this.cursor >= ItemDb.shopCategories[this.mode].length) {
					this.cursor = 0;
				} else if (this.cursor < 0) {
					this.cursor = ItemDb.shopCategories[this.mode].length - 1;
				}
				this.items = filterItems(ItemDb.shopCategories[this.mode][this.cursor]);
				this.category = this.cursor;
				break;
			case STATE_ITEM:
				this.textScroll = 0;
				// Keeps the cursor within 0..size-1 of the list.
				if (this.cursor < 0) {
					this.cursor = 0;
				} else if (this.cursor > this.items.size() - 1) {
					this.cursor = this.items.size() - 1;
				}
				// 列表一次显示3个道具
				if (this.cursor > this.scrollOffset + 2) {
					// Keeps the cursor within three visible rows, e.g. offset 0 and cursor 3 give
					// offset 1; moving above the top row scrolls up by one.
					this.scrollOffset = this.cursor - 2;
				} else if (this.cursor <= this.scrollOffset - 1) {
					this.scrollOffset--;
				}
				this.itemIndex = this.cursor;
				break;
			case STATE_MENU:
				// Quantity picking has no upper limit here; the purchase is checked against money
				// only in buyItem.
				if (this.cursor < 1) {
					this.cursor = 1;
				}
				this.quantity = this.cursor;
				break;
			case STATE_COUNT:
				// The yes/no choice wraps: going below 0 gives 1 and going above 1 gives 0.
				if (this.cursor < 0) {
					this.cursor = 1;
				}
				if (this.cursor > 1) {
					this.cursor = 0;
				}
				break;
			}
		}

		// Each key press ends with a repaint request.
		GameMain.canvas.refresh();
	}

	/**
	 * In STATE_MENU the two direction groups are swapped so the first group raises the quantity
	 * while elsewhere it moves the cursor back.
	 */
	private void shopKey() {
		switch (GameCanvas.keyCode) {
		case 1:
		case 4:
		case 512:
		case 2048:
			if (this.state == STATE_MENU) {
				this.cursor++;
			} else {
				this.cursor--;
			}
			break;
		case 2:
		case 8:
		case 8192:
		case 32768:
			if (this.state == STATE_MENU) {
				this.cursor--;
			} else {
				this.cursor++;
			}
			break;
		case 16:
		case 32:
		case 4096:
			// Confirm buys only when yes (1) is chosen, then returns to the item list with cursor
			// and scroll reset.
			if (this.state == STATE_COUNT) {
				if (this.cursor == 1) {
					this.buyItem();
				}
				this.setState(STATE_ITEM, true);
			} else {
				this.setState(++this.state, true);
			}
			break;
		case 64:
			// Backing out of the category state reaches -1, which closes the shop.
			this.setState(--this.state, true);
			break;
		}
	}

	private void itemPackageKey() {
		switch (GameCanvas.keyCode) {
		case 1:
		case 512:
			if (this.state == STATE_CATEGORY) {
				this.cursor--;
				if (this.cursor < 0) {
					this.cursor = 4;
				}
			} else if (this.state == STATE_ITEM) {
				// Moves up one row of 5, or to the first item from the top row; the view scrolls
				// back to the cursor's row start when it leaves the top.
				if (this.cursor >= 5) {
					this.cursor -= 5;
				} else if (this.cursor > 0) {
					this.cursor = 0;
				}
				if (this.cursor - this.scrollOffset < 0) {
					this.scrollOffset = (this.cursor / 5) * 5;
				}
				this.itemIndex = this.cursor;
			} else if (this.state == STATE_MENU) {
				this.cursor--;
				if (this.cursor < 0) {
					this.cursor = this.options.length - 1;
				}
			} else if (this.state == STATE_COUNT) {
				// The count can rise only up to the stack's count.
				if (this.cursor < ((ItemStack) this.items
						.elementAt(this.itemIndex)).count) {
					this.cursor++;
				}
			} else {
				// At the final confirmation each key group sets the yes/no choice directly instead
				// of stepping it.
				this.cursor = 0;
			}
			break;
		case 2:
		case 32768:
			if (this.state == STATE_CATEGORY) {
				this.cursor++;
				if (this.cursor > 4) {
					this.cursor = 0;
				}
			} else if (this.state == STATE_ITEM) {
				// Moves down a row when 5 more items exist, otherwise jumps to the last item.
				if (this.cursor < this.items.size() - 5) {
					this.cursor += 5;
				} else if (this.cursor < this.items.size() - 1) {
					this.cursor = this.items.size() - 1;
				}
				// Scrolls once the cursor is 15 or more cells past scrollOffset, e.g. cursor 15 at
				// offset 0 gives ((15-15+1)/5+1)*5 = 5.
				if (this.cursor - this.scrollOffset > 5 * 3 - 1) {
					this.scrollOffset = ((this.cursor - 5 * 3 + 1) / 5 + 1) * 5;
				}
				this.itemIndex = this.cursor;
			} else if (this.state == STATE_MENU) {
				this.cursor++;
				if (this.cursor > this.options.length - 1) {
					this.cursor = 0;
				}
			} else if (this.state == STATE_COUNT) {
				if (this.cursor > 1) {
					this.cursor--;
				}
			} else {
				this.cursor = 1;
			}
			break;
		case 4:
		case 2048:
			if (this.state == STATE_CATEGORY) {
				this.cursor--;
				if (this.cursor < 0) {
					this.cursor = 4;
				}
			} else if (this.state == STATE_ITEM) {
				if (this.cursor > 0) {
					this.cursor--;
				}
				if (this.cursor - this.scrollOffset < 0) {
					this.scrollOffset = (this.cursor / 5) * 5;
				}
				this.itemIndex = this.cursor;
			} else if (this.state == STATE_MENU) {
				this.cursor--;
				if (this.cursor < 0) {
					this.cursor = this.options.length - 1;
				}
			} else if (this.state == STATE_COUNT) {
				if (this.cursor < ((ItemStack) this.items
						.elementAt(this.itemIndex)).count) {
					this.cursor++;
				}
			} else {
				this.cursor = 1;
			}
			break;
		case 8:
		case 8192:
			if (this.state == STATE_CATEGORY) {
				this.cursor++;
				if (this.cursor > 4) {
					this.cursor = 0;
				}
			} else if (this.state == STATE_ITEM) {
				if (this.cursor < this.items.size() - 1) {
					this.cursor++;
				}
				if (this.cursor - this.scrollOffset > 5 * 3 - 1) {
					this.scrollOffset = ((this.cursor - 5 * 3 + 1) / 5 + 1) * 5;
				}
				this.itemIndex = this.cursor;
			} else if (this.state == STATE_MENU) {
				this.cursor++;
				if (this.cursor > this.options.length - 1) {
					this.cursor = 0;
				}
			} else if (this.state == STATE_COUNT) {
				if (this.cursor > 1) {
					this.cursor--;
				}
			} else {
				this.cursor = 0;
			}
			break;
		case 16:
		case 32:
		case 4096:
			// Only a yes answer runs the stored command; either way the list is shown again,
			// falling back to tabs if the sale emptied it.
			if (this.state == STATE_COUNT + 1) {
				if (this.cursor == 1) {
					this.handleAction(this.command);
				}
				this.setState(STATE_ITEM, false);
				if (this.items.size() == 0) {
					this.setState(STATE_CATEGORY, false);
				}
			} else {
				if (this.state == STATE_MENU) {
					// The chosen option is handled before the state advances; onMenuSelect may
					// already have moved the state back.
					this.onMenuSelect(this.options[this.cursor]);
				}
				this.setState(++this.state, false);
			}
			break;
		case 64:
			this.setState(--this.state, false);
			break;
		}

	}
}
