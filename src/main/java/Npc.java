/**
 * A character of the world, as NpcLoader reads it.
 */
public class Npc {
    String name;
    int ani;
    String imgHead;//头像图片
}
