/** One piece of a Camera equipment list; bonuses [1] max HP, [3] max MP, [5] attack, [6] defence. */
public final class EquipItem {
    public int id;
    public String name;
    public int slotType;
    public boolean equipped;
    public int[] bonuses;
    public String desc1;
    public String desc2;

    public EquipItem(int id, String name, int slotType, boolean equipped, int[] bonuses, String desc1, String desc2) {
        this.id = id;
        this.name = name;
        this.slotType = slotType;
        this.equipped = equipped;
        this.bonuses = bonuses;
        this.desc1 = desc1;
        this.desc2 = desc2;
    }
}
