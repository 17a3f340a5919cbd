import java.util.Vector;

/**
 * The player's bag: the stacks of each of the five item types.
 */
public class Bag {
    private Vector[] stacks = {new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
    Vector equipment = new Vector();//装备栏

    Vector getItems(int type) {
        return stacks[type];
    }

    /**
     * Adds n portions of an item. Kind 2 never stacks: n stacks of 1. The others join the stack
     * of the same item, growing by n portions of capacity for kind 0 and by n otherwise.
     */
    void addItem(ItemStack stack, int n) {
        int kind = ItemDb.itemTypes[stack.type].kind;
        if (kind == 2) {
            for (int i = 0; i < n; i++) {
                ItemStack one = new ItemStack(stack.type, stack.id);
                one.count = 1;
                stacks[stack.type].addElement(one);
            }
            return;
        }
        ItemStack same = find(stack.type, stack.id);
        if (same == null) {
            same = new ItemStack(stack.type, stack.id);
            stacks[stack.type].addElement(same);
        }
        same.count += kind == 0 ? n * ItemDb.getDef(stack).capacity : n;
    }

    void removeStack(ItemStack stack) {
        stacks[stack.type].removeElement(stack);
    }

    /**
     * Takes n from the item's stack; the stack goes when nothing is left.
     */
    void removeItem(int type, int id, int n) {
        ItemStack stack = find(type, id);
        stack.count -= n;
        if (stack.count <= 0) {
            removeStack(stack);
        }
    }

    private ItemStack find(int type, int id) {
        for (int i = 0; i < stacks[type].size(); i++) {
            ItemStack stack = (ItemStack) stacks[type].elementAt(i);
            if (stack.id == id) {
                return stack;
            }
        }
        return null;
    }
}
