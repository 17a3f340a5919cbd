/*
 * Plays a new game on the emulated phone to check the NPC table, the shops, the bag's stacking and
 * selling, and saving when a panel closes. Most tests start with newGame, which reaches the world
 * from a fresh start, then walk the shop panel with key presses and read its private state through
 * panel or Phone.get. A new game holds 1000 money, so each expected sum below is 1000 plus or
 * minus a traced price. Item type numbers index ItemDb.itemTypes, and the bag is read one type at
 * a time through getItems.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The world: the NPCs, their shops, the bag and the saves, played with the phone's keys.
 */
public class WorldTest {

    /** A fresh phone: the main menu, the intro, skipped into a new game. */
    private static GameMain newGame(boolean keepSaves) throws Exception {
        // keepSaves decides whether stored saves survive the restart; fire then skips the opening
        // transition, fire enters the intro on option 0, and the right soft key starts the game.
        GameMain game = Phone.start(keepSaves);
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());
        Phone.press(Phone.SOFT_RIGHT);
        return game;
    }

    private static Object panel(GameMain game, String field) throws Exception {
        // Reads a private field of the open shop panel by name; game.shopPanel is null while no
        // panel is open, as the tests below check.
        return Phone.get(game.shopPanel, field);
    }

    private static ItemStack stack(GameMain game, int type, int i) {
        // The i-th stack in the bag's list for one item type; the cast fails if that list holds
        // anything but ItemStack.
        return (ItemStack) game.bag.getItems(type).elementAt(i);
    }

    /** In a shop's item list: buys the item at row with the quantity picker left at 1. */
    private static void buy(int row) throws Exception {
        // Down row times picks the row, then three confirms open the quantity picker, accept its
        // starting count of 1 and answer the confirmation.
        Phone.press(Phone.down(), row);
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());
    }

    @Test(timeout = 60000)
    public void npcTableIsReadInFileOrderAndEachNpcKeepsItsShop() throws Exception {
        GameMain game = newGame(false);
        // Two NPCs are expected in table order, with the second one's animation and head image
        // taken from its entry.
        assertEquals(2, NpcLoader.npcs.length);
        assertEquals("药铺老板", NpcLoader.npcs[0].name);
        assertEquals("杂货商", NpcLoader.npcs[1].name);
        assertEquals(1, NpcLoader.npcs[1].ani);
        assertEquals("/npc/head1.png", NpcLoader.npcs[1].imgHead);
        // Left then fire opens a shop whose panel mode reads 1.
        Phone.press(Phone.left());
        Phone.press(Phone.fire());
        assertEquals(1, Phone.getInt(game.shopPanel, "mode"));
    }

    @Test(timeout = 60000)
    public void shopSellsWhatTheMoneyCoversAndRefusesWhatItDoesNot() throws Exception {
        GameMain game = newGame(false);
        Phone.press(Phone.fire());// 药铺: one category, straight into the list
        Phone.press(Phone.down());// 大红药, 60
        // The text of the selected item scrolls by itself as ticks pass.
        int scroll = Phone.getInt(game.shopPanel, "textScroll");
        Phone.ticks(3);
        assertTrue(Phone.getInt(game.shopPanel, "textScroll") > scroll);
        Phone.press(Phone.fire());
        // Up raises the picker to 2, and 2 × 60 = 120 leaves 880; each unit picked is a portion of
        // 5, so the stack holds 10.
        Phone.press(Phone.up());// two
        Phone.press(Phone.fire());
        Phone.press(Phone.up());// 是
        Phone.press(Phone.fire());
        assertEquals(880, GameMain.money);
        assertEquals(1, stack(game, 0, 0).id);
        assertEquals(10, stack(game, 0, 0).count);
        assertTrue(((String) Phone.get(game, "message")).endsWith("成功"));
        // The success message must be dismissed with fire before the panel is back in its list
        // state, 1.
        Phone.press(Phone.fire());
        assertNull(Phone.get(game, "message"));
        assertEquals(1, Phone.getInt(game.shopPanel, "state"));

        Phone.press(Phone.SOFT_RIGHT, 2);
        assertNull(game.shopPanel);
        Phone.press(Phone.right());
        Phone.press(Phone.fire());// 杂货铺: 材料, 兵器, 护甲
        ItemDb.itemTypes[4].items[2].forSale = false;// 护甲 then lists two items
        // Up from the first category wraps to the last, category 2.
        Phone.press(Phone.up());
        assertEquals(2, Phone.getInt(game.shopPanel, "category"));
        // Painting into an off-screen 240 by 320 image draws the panel with the shortened list, so
        // a drawing error would fail the test.
        game.paint(Image.createImage(240, 320).getGraphics());
        Phone.press(Phone.down(), 2);
        Phone.press(Phone.fire());
        buy(2);// 长枪, 1200
        // A price above the money is refused with 金币不足 and changes neither the money nor the type
        // 2 list.
        assertEquals("金币不足", Phone.get(game, "message"));
        assertEquals(880, GameMain.money);
        assertEquals(0, game.bag.getItems(2).size());
    }

    @Test(timeout = 60000)
    public void aPurchaseOfExactlyTheMoneyGoesThrough() throws Exception {
        GameMain game = newGame(false);
        // Money set to exactly the 20 price must be enough, leaving 0.
        GameMain.money = 20;
        Phone.press(Phone.fire());
        buy(0);// 小红药, 20
        assertEquals(0, GameMain.money);
        assertEquals(5, stack(game, 0, 0).count);
    }

    @Test(timeout = 60000)
    public void bagShowsDetailsAndSellsAWholeStackForATenthOfItsPrice() throws Exception {
        GameMain game = newGame(false);
        game.bag.addItem(ItemDb.createStack(0, 1), 2);// 大红药, two portions of 5
        // The right soft key opens the bag; the first fire shows the stack's description in
        // infoText, the second opens its action menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.fire());
        assertEquals(ItemDb.itemTypes[0].items[1].description, game.infoText);
        Phone.press(Phone.fire());
        String[] menu = (String[]) panel(game, "options");
        assertEquals("卖出", menu[0]);
        Phone.press(Phone.down());
        Phone.press(Phone.fire());// 详细介绍
        assertEquals(ItemDb.itemTypes[0].items[1].description, Phone.get(game, "message"));
        Phone.press(Phone.fire());// closes the message; the menu is back on 卖出
        Phone.press(Phone.fire());// 卖出: the whole stack, straight to the confirm
        assertEquals(4, Phone.getInt(game.shopPanel, "state"));
        Phone.press(Phone.left());// 是
        Phone.press(Phone.fire());
        // Ten units at 60 per portion of 5 are worth 120, and a tenth of that, 12, is paid: 1000 +
        // 12 = 1012.
        assertEquals(1012, GameMain.money);
        assertEquals("获得12金", Phone.get(game, "tip"));
        assertEquals(0, game.bag.getItems(0).size());
        // Selling the only stack empties the list and returns the panel to state 0.
        assertEquals(0, Phone.getInt(game.shopPanel, "state"));
    }

    @Test(timeout = 60000)
    public void bagSellsTheChosenCountOfAStackAndOneItemOfKind2() throws Exception {
        GameMain game = newGame(false);
        game.bag.addItem(ItemDb.createStack(1, 0), 3);// 铁矿 15
        game.bag.addItem(ItemDb.createStack(2, 0), 2);// 铁剑 300, two stacks
        Phone.press(Phone.SOFT_RIGHT);
        // Right moves to the type 1 tab, three fires reach the count picker and up raises it to 2.
        Phone.press(Phone.right());
        Phone.press(Phone.fire(), 3);// the count picker
        Phone.press(Phone.up());
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());// the confirm starts on 是
        // Two of the three 铁矿 at 15 are worth 30, a tenth of which is 3: money 1003, one left.
        assertEquals(1003, GameMain.money);
        assertEquals(1, stack(game, 1, 0).count);

        // Type 2 has no count to pick: one 铁剑 of 300 sells for 30, giving 1033, one of the two
        // single stacks remains, and the confirm is answered with left then fire.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.right());
        Phone.press(Phone.fire(), 3);
        Phone.press(Phone.left());
        Phone.press(Phone.fire());
        assertEquals(1033, GameMain.money);
        assertEquals(1, game.bag.getItems(2).size());
        assertEquals(1, Phone.getInt(game.shopPanel, "state"));
    }

    @Test(timeout = 60000)
    public void questItemsOfferOnlyTheirDetails() throws Exception {
        GameMain game = newGame(false);
        Phone.press(Phone.SOFT_RIGHT);
        // Two left presses from the first tab reach the quest items, whose action menu holds only
        // 详细介绍.
        Phone.press(Phone.left(), 2);// tab 3
        Phone.press(Phone.fire(), 2);
        String[] menu = (String[]) panel(game, "options");
        assertEquals(1, menu.length);
        assertEquals("详细介绍", menu[0]);
        // Three back presses close the panel and the quest item stays in the bag.
        Phone.press(Phone.SOFT_RIGHT, 3);
        assertNull(game.shopPanel);
        assertEquals(1, game.bag.getItems(3).size());
    }

    @Test(timeout = 60000)
    public void stacksGrowByPortionsOrByCountAndKind2NeverStacks() throws Exception {
        newGame(false);
        // A separate Bag, so the game's starting items do not affect these counts.
        Bag bag = new Bag();
        bag.addItem(ItemDb.createStack(0, 0), 2);
        bag.addItem(ItemDb.createStack(0, 0), 1);
        bag.addItem(ItemDb.createStack(1, 2), 2);
        bag.addItem(ItemDb.createStack(1, 2), 1);
        bag.addItem(ItemDb.createStack(2, 1), 2);
        // Type 0 grows by portions of 5, 2 then 1 making 15; type 1 grows by count, 2 then 1
        // making 3; type 2 adds a single-count stack per unit, so two stacks.
        assertEquals(1, bag.getItems(0).size());
        assertEquals(15, ((ItemStack) bag.getItems(0).elementAt(0)).count);
        assertEquals(3, ((ItemStack) bag.getItems(1).elementAt(0)).count);
        assertEquals(2, bag.getItems(2).size());
        assertEquals(1, ((ItemStack) bag.getItems(2).elementAt(1)).count);
        // Removing 2 of the 3 leaves 1, and removing the last drops the stack from the list.
        bag.removeItem(1, 2, 2);
        assertEquals(1, ((ItemStack) bag.getItems(1).elementAt(0)).count);
        bag.removeItem(1, 2, 1);
        assertEquals(0, bag.getItems(1).size());
    }

    @Test(timeout = 60000)
    public void closingAPanelSavesTheGameAndTheSaveLoadsAfterARestart() throws Exception {
        GameMain game = newGame(false);
        Phone.press(Phone.fire());
        buy(0);// 小红药
        Phone.press(Phone.fire());
        // Buying alone writes no save: slot 0 still ends with 空 until two back presses close the
        // panel.
        assertTrue(game.saveNames[0].endsWith("空"));
        Phone.press(Phone.SOFT_RIGHT, 2);
        assertFalse(game.saveNames[0].endsWith("空"));

        // A restart that keeps saves, then fire, down and fire open the load list, where slot 0
        // holds the save and slot 1 is still empty.
        Phone.start(true);
        Phone.press(Phone.fire());
        Phone.press(Phone.down());
        Phone.press(Phone.fire());
        String[] slots = (String[]) Phone.get(MenuScreen.instance, "options");
        assertFalse(slots[0].endsWith("空"));
        assertTrue(slots[1].endsWith("空"));
        // Loading slot 0 restores 1000 − 20 = 980 money, the 5-unit stack and the starting quest
        // item.
        Phone.press(Phone.fire());
        GameMain loaded = GameMain.instance;
        assertEquals(0, GameCanvas.state);
        assertEquals(980, GameMain.money);
        Vector potions = loaded.bag.getItems(0);
        assertEquals(5, ((ItemStack) potions.elementAt(0)).count);
        assertEquals(1, loaded.bag.getItems(3).size());

        // A second game started over the kept saves writes its save into slot 1 when its panel
        // closes.
        newGame(true);
        Phone.press(Phone.SOFT_RIGHT, 2);
        assertNotNull(GameMain.instance.saveNames[1]);
        assertFalse(GameMain.instance.saveNames[1].endsWith("空"));
    }
}
