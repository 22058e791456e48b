/**
 * Equipment (ids below 4096) and items (4096 up) with their table. Types: 0 weapon or usable item,
 * 1 armour, 2 shoes, 3 ring, 4 ornament or other item; the effects vector holds [1] +HP, [2] +max
 * HP, [3] +MP, [4] +max MP, [5] +attack, [6] +defence. counts[2] is the stack size.
 */
public final class Item {
    private static final int EFFECTS = 9;
    /** id, type, subtype, price, icon, level, requirements 0..2 ([2] the hero's level), effects 0..6. */
    private static final short[][] rows = {
            {0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
            {1, 1, 0, 100, 1, 1, 0, 0, 1, 0, 0, 20, 0, 0, 0, 3},
            {2, 2, 0, 80, 2, 1, 0, 0, 1, 0, 0, 0, 0, 20, 0, 1},
            {3, 4, 0, 120, 3, 2, 0, 0, 3, 0, 0, 0, 0, 0, 5, 0},
            {4, 4, 0, 0, 3, 1, 0, 0, 1, 0, 0, 10, 0, 0, 0, 0},
            {4097, 0, 0, 20, 4, 1, 0, 0, 1, 0, 100, 0, 0, 0, 0, 0},
            {4098, 0, 0, 30, 5, 1, 0, 0, 1, 0, 0, 0, 200, 0, 0, 0},
            {4099, 0, 0, 50, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
            {4105, 4, 0, 100, 7, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
            {4106, 4, 0, 200, 7, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
            {4107, 4, 0, 300, 7, 3, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
            {4108, 4, 0, 400, 7, 4, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}};
    /** Name, description and info of each row. */
    private static final String[][] texts = {
            {"由龙剑", "随身的长剑，可用卷轴强化", "武器"},
            {"布甲", "粗布缝制的护甲，生命上限+20，防御+3", "护甲"},
            {"布鞋", "轻便的布鞋，内力上限+20，防御+1", "鞋子"},
            {"护身符", "刻有符文的饰品，攻击+5，需要3级", "饰品"},
            {"新手护符", "出门时所赠的饰品，生命上限+10，不能出售", "饰品"},
            {"小还丹", "恢复生命100", "药品"},
            {"回气丹", "恢复内力200", "药品"},
            {"回城卷轴", "立即回到城镇", "卷轴"},
            {"1级卷轴", "强化武器0到9级所用", "卷轴"},
            {"2级卷轴", "强化武器10到19级所用", "卷轴"},
            {"3级卷轴", "强化武器20到29级所用", "卷轴"},
            {"4级卷轴", "强化武器30到39级所用", "卷轴"}};
    /** The stock of each shop mode: [mode][tab], tab 0 equipment, tab 1 items. */
    private static final short[][][] shopStock = {{{1, 2, 3, 4}, {4097, 4098, 4099, 4105}}};
    /** The price percentage of each shop mode. */
    private static final int[] priceRates = {100};

    private final short[] row;
    private final String[] text;
    public short[] counts = new short[3];

    private Item(int index, short count) {
        row = rows[index];
        text = texts[index];
        counts[2] = count;
    }

    /** A new item of the given id with a stack of count. */
    public static final Item createItem(short id, short count) {
        int index = 0;
        while (rows[index][0] != id) {
            index++;
        }
        return new Item(index, count);
    }

    public static final boolean isSameItem(Item a, Item b) {
        return a.getId() == b.getId();
    }

    public static final Item[] listForShop(byte mode, byte tab) {
        short[] ids = shopStock[mode][tab];
        Item[] stock = new Item[ids.length];
        for (int i = 0; i < ids.length; i++) {
            stock[i] = createItem(ids[i], (short) 0);
        }
        return stock;
    }

    public static final int getPriceRate(byte mode) {
        return priceRates[mode];
    }

    public final int getId() {
        return row[0];
    }

    public final int getType() {
        return row[1];
    }

    public final short getSubType() {
        return row[2];
    }

    public final int getPrice() {
        return row[3];
    }

    public final int getIcon() {
        return row[4];
    }

    public final int getLevel() {
        return row[5];
    }

    public final int getLevelReq(int kind) {
        return row[6 + kind];
    }

    public final int getAttribute(int index) {
        return counts[index];
    }

    public final short[] getEffects() {
        short[] effects = new short[7];
        System.arraycopy(row, EFFECTS, effects, 0, 7);
        return effects;
    }

    public final String getName() {
        return text[0];
    }

    public final String getDescription() {
        return text[1];
    }

    public final String getInfo() {
        return text[2];
    }
}
