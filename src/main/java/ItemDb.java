import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The item table and the shops, read from /option/item.txt in the @key=value| style: the type
 * count, each type's kind and item count followed by its items, then the shop count and each
 * shop's name and categories (item types, comma separated). Loaded while a panel is open.
 */
public class ItemDb {
    static ItemType[] itemTypes = null;
    static String[] shopNames = null;
    static int[][] shopCategories = null;//每个商店出售的道具类型
    private static Image icons = null;//道具图标，每种类型一格
    private static String text;
    private static int pos;

    static void load() {
        if (itemTypes != null) {
            return;
        }
        text = GameMain.instance.readText("/option/item.txt");
        pos = 0;
        itemTypes = new ItemType[nextInt("types")];
        for (int t = 0; t < itemTypes.length; t++) {
            itemTypes[t] = new ItemType();
            itemTypes[t].kind = nextInt("kind");
            itemTypes[t].items = new ItemDef[nextInt("items")];
            for (int i = 0; i < itemTypes[t].items.length; i++) {
                ItemDef def = new ItemDef();
                def.type = t;
                def.id = i;
                def.name = next("name");
                def.price = nextInt("price");
                def.capacity = nextInt("capacity");
                def.forSale = nextInt("sale") == 1;
                def.description = next("desc");
                itemTypes[t].items[i] = def;
            }
        }
        shopNames = new String[nextInt("shops")];
        shopCategories = new int[shopNames.length][];
        for (int s = 0; s < shopNames.length; s++) {
            shopNames[s] = next("name");
            shopCategories[s] = DrawUtil.parseInts(next("cats") + ",", ',');
        }
        text = null;
        icons = DrawUtil.loadImage(null, "/ui/items.png");
    }

    // The value of the next @key= after pos, up to '|'.
    private static String next(String key) {
        int start = text.indexOf("@" + key + "=", pos) + key.length() + 2;
        pos = text.indexOf('|', start);
        return text.substring(start, pos);
    }

    private static int nextInt(String key) {
        return Integer.parseInt(next(key).trim());
    }

    static void release() {
        itemTypes = null;
        shopNames = null;
        shopCategories = null;
        icons = null;
    }

    static ItemDef getDef(ItemStack stack) {
        return itemTypes[stack.type].items[stack.id];
    }

    static String getDescription(ItemStack stack) {
        return getDef(stack).description;
    }

    static ItemStack createStack(int type, int id) {
        return toStack(itemTypes[type].items[id]);
    }

    /**
     * One portion of the item: capacity for kind 0, else 1.
     */
    static ItemStack toStack(ItemDef def) {
        ItemStack stack = new ItemStack(def.type, def.id);
        stack.count = itemTypes[def.type].kind == 0 ? def.capacity : 1;
        return stack;
    }

    static void drawItem(ItemStack stack, Graphics g, int x, int y, boolean showCount) {
        DrawUtil.drawFrame(g, icons, x, y, 16, 16, stack.type);
        if (showCount) {
            int color = g.getColor();
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(stack.count), x + 17, y + 17, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(color);
        }
    }
}
