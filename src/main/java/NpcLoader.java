/**
 * Reads the NPC table from text.
 */
public class NpcLoader {


    static Npc[] npcs;

    public static void loadNpcs() {
        // count follows @count= up to CRLF. Each record's @npc, @ani and @imgHead values end at
        // '|'.
        String s0 = GameMain.instance.readText("/option/npc.txt");
        int i0 = s0.indexOf("=", s0.indexOf("@count"));

        String idx = s0.substring(i0 + 1, s0.indexOf("\r\n", i0));
        int count = Integer.parseInt(idx);
        npcs = new Npc[count];

        for (int i = 0; i < count; i++) {
                int nameStart = s0.indexOf("=", s0.indexOf("@npc", i0));
                String npc_name = s0.substring(nameStart + 1, s0.indexOf("|", nameStart));
                int aniStart = s0.indexOf("=", s0.indexOf("@ani", nameStart));
                int ani = Integer.parseInt(s0.substring(aniStart + 1, s0.indexOf("|", aniStart)));
                // i0 moves to this @imgHead, so the next search starts after it and records are
                // read in file order.
                i0 = s0.indexOf("=", s0.indexOf("@imgHead", aniStart));
                String imgHead = s0.substring(i0 + 1, s0.indexOf("|", i0));

            npcs[i] = new Npc();
            npcs[i].name = npc_name;
            npcs[i].ani = ani;
            npcs[i].imgHead = imgHead;

        }
    }

}
