public class NpcLoader {


    static Npc[] npcs;

    public static void loadNpcs() {
        String text = GameMain.instance.readText("/option/npc.txt");
        int pos = text.indexOf("=", text.indexOf("@count"));

        // The count ends at the next CRLF after its '='; text that is not a number throws
        // NumberFormatException.
        int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
        npcs = new Npc[count];

        for (int i = 0; i < count; i++) {
                int nameStart = text.indexOf("=", text.indexOf("@npc", pos));
                String name = text.substring(nameStart + 1, text.indexOf("|", nameStart));
                int aniStart = text.indexOf("=", text.indexOf("@ani", nameStart));
                int ani = Integer.parseInt(text.substring(aniStart + 1, text.indexOf("|", aniStart)));
                // pos moves to this @imgHead, so the next search starts after it and records are
                // read in file order.
                pos = text.indexOf("=", text.indexOf("@imgHead", aniStart));
                String imgHead = text.substring(pos + 1, text.indexOf("|", pos));

            npcs[i] = new Npc();
            npcs[i].name = name;
            npcs[i].ani = ani;
            npcs[i].imgHead = imgHead;

        }
    }

}
