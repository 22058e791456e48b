/*
 * Keeps six pieces of equipment and applies a swap to hero 0's stats: equipItem finds the piece by
 * id, takes off each worn piece of its slot type, puts it on, then clamps HP and MP. The three
 * pieces worn at start have all-zero bonuses, so starting stats need no adjustment for them.
 */
import java.util.Vector;

/** A hero's equipment list (InventoryMenu's equipment screen): slot type 0 weapon, 1 armour, 2 ornament. */
public final class Camera {
    public Vector equips = new Vector();

    public Camera() {
        equips.addElement(new EquipItem(1, "木剑", 0, true, new int[7], "练习用的木剑", "没有附加属性"));
        equips.addElement(new EquipItem(2, "铁剑", 0, false, new int[] {0, 0, 0, 0, 0, 8, 0}, "铁匠打造的长剑", "攻击+8"));
        equips.addElement(new EquipItem(3, "布衣", 1, true, new int[7], "普通的布衣", "没有附加属性"));
        equips.addElement(new EquipItem(4, "皮甲", 1, false, new int[] {0, 30, 0, 0, 0, 0, 3}, "兽皮缝制的护甲", "生命上限+30 防御+3"));
        equips.addElement(new EquipItem(5, "锁子甲", 1, false, new int[] {0, 60, 0, 20, 0, 0, 6}, "铁环编成的护甲", "生命上限+60 内力上限+20 防御+6"));
        equips.addElement(new EquipItem(6, "玉佩", 2, true, new int[7], "家传的玉佩", "没有附加属性"));
    }

    /** Takes off the worn piece of the same slot type and puts piece id on; hero 0's stats follow. */
    public final void equipItem(int id) {
        EquipItem piece = null;
        // When two pieces share an id, the last one in the list is used.
        for (int i = 0; i < equips.size(); i++) {
            if (((EquipItem) equips.elementAt(i)).id == id) {
                piece = (EquipItem) equips.elementAt(i);
            }
        }
        // Equipping a piece that is already worn takes it off and puts it back on, so its bonuses
        // net to zero.
        for (int i = 0; i < equips.size(); i++) {
            EquipItem worn = (EquipItem) equips.elementAt(i);
            if (worn.equipped && worn.slotType == piece.slotType) {
                wear(worn, -1);
            }
        }
        // Example: swapping 锁子甲 for 皮甲 lowers max HP by 60 - 30 = 30; refreshStats then lowers
        // current HP only if it now exceeds the new maximum.
        wear(piece, 1);
        Game.heroes[0].refreshStats();
    }

    /**
     * sign is +1 to put a piece on and -1 to take it off; bonus indexes 0, 2 and 4 never reach the
     * stats.
     */
    private static void wear(EquipItem piece, int sign) {
        short[] stats = Game.heroes[0].stats;
        piece.equipped = sign > 0;
        stats[5] += sign * piece.bonuses[1];
        stats[7] += sign * piece.bonuses[3];
        stats[8] += sign * piece.bonuses[5];
        stats[9] += sign * piece.bonuses[6];
    }
}
