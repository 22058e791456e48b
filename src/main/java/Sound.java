import java.util.Vector;

/**
 * A hero's bag of potions (InventoryMenu's item screen). items lists the kinds held, bonuses the
 * stat changes of the last use, to be added to the hero's stats index by index.
 */
public final class Sound {
    private static final String[] names = {"小还丹", "大还丹", "回气丹", "大回气丹", "经验丹", "力量丹", "铁骨丹"};
    private static final int[] startCounts = {3, 1, 3, 1, 2, 1, 1};
    /** The stat each kind raises and by how much. */
    private static final int[][] effects = {{4, 100}, {4, 300}, {6, 200}, {6, 500}, {12, 30}, {8, 2}, {9, 2}};

    public Vector items = new Vector();
    public int[] bonuses = new int[42];
    private final InventoryItem[] kinds = new InventoryItem[names.length];

    public Sound() {
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = new InventoryItem(i + 1, names[i], startCounts[i]);
        }
    }

    /** Lists kind index in the bag while some of it is held. */
    public final void addSlot(int index) {
        if (kinds[index].count > 0 && !items.contains(kinds[index])) {
            items.addElement(kinds[index]);
        }
    }

    public final void useItem(int id) {
        InventoryItem item = kinds[id - 1];
        bonuses = new int[bonuses.length];
        bonuses[effects[id - 1][0]] = effects[id - 1][1];
        spend(item);
    }

    public final void discardItem(int id) {
        spend(kinds[id - 1]);
    }

    private void spend(InventoryItem item) {
        if (--item.count == 0) {
            items.removeElement(item);
        }
    }
}
