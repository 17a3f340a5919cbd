/**
 * A type of item: one tab of the bag. Kind 0 is sold in portions of capacity, kind 2 never
 * stacks, kind 3 is a quest item.
 */
public class ItemType {
    int kind;
    ItemDef[] items;
}
