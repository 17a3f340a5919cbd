/**
 * One item of the item table.
 */
public class ItemDef {
    int type;//道具类型
    int id;//类型中的序号
    String name;
    int price;
    int capacity;//一份的数量
    boolean forSale;//商店是否出售
    String description;
}
