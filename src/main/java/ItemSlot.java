import javax.microedition.lcdui.Image;

/** One of the seven skill slots of the InventoryMenu panel, from the table below. */
public final class ItemSlot {
    private static final String[] labels = {"横扫", "突刺", "旋风斩", "铁布衫", "回春术", "疾风步", "怒吼"};
    /** x, y, starting count and maximum of each slot: slots 0..2 the left column, 3..5 the right, 6 between. */
    private static final int[][] places = {
            {60, 100, 0, 5}, {60, 130, 0, 5}, {60, 160, 0, 3},
            {164, 100, 0, 5}, {164, 130, 0, 3}, {164, 160, 0, 3}, {112, 130, 0, 1}};

    public String label;
    public Image image;
    public int x;
    public int y;
    public int count;
    public int max;

    public ItemSlot(int index) {
        label = labels[index];
        image = Dialog.loadImage("slot", true);
        x = places[index][0];
        y = places[index][1];
        count = places[index][2];
        max = places[index][3];
    }
}
