/** One kind of item in a Sound bag. */
public final class InventoryItem {
    public int id;
    public String name;
    public int count;

    public InventoryItem(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
