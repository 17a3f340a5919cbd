/**
 * A stack of one item in the bag.
 */
public class ItemStack {
    int type;
    int id;
    int count;

    public ItemStack(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
