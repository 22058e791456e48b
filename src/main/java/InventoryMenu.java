/*
 * Holds the static state and the per-frame input and drawing code for several menu screens: a
 * seven-slot popup, a tab bar, a main menu list, an item list, an equipment screen and a stats
 * screen. Every screen pairs an update method that reads KeyInput with a draw method that paints
 * from the same static fields. The popup, item and stats panels grow by a fixed step on each drawn
 * frame, and the open flags set by the draw methods gate the matching update methods. Leaving or
 * switching screens goes through Game.setState. The item, equipment and stats screens read and
 * change Game.heroes[0] directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryMenu
{
	/**
	 * Index 0 is the half-width, so the popup is drawn 160 wide starting at x 40. Index 1 is the
	 * height at which drawOpening stops growing the panel.
	 */
	public static int[] popupSize = { 80, 150 };

	 /**
	  * Set only by drawOpening once the panel reaches full height. updateTabInput ignores all keys
	  * until then.
	  */
	 public static boolean panelOpen = false;
	  /**
	   * Current drawn height of the popup. It starts at 0 and grows by 20 on each drawOpening
	   * call.
	   */
	  public static int panelHeight = 0;
	  
	  public static int tabIndex = 0;
	    public static String[] tabNames = { "\u5c5e\u6027",
	                                 "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd" };
	    /**
	     * The seven entries are not created here. Each must be non-null before drawOpening or
	     * adjustSlotCount reads it.
	     */
	    public static ItemSlot[] slots = new ItemSlot[7];
	    public static int slotIndex;
	    
	    
	   public static String[] menuNames = {"\u4eba\u7269","\u88c5\u5907","\u9053\u5177","\u4fee\u884c", "\u4EFB\u52A1" };
	  public static int menuIndex;
	  
	   /**
	    * Set by drawItems once the list panel is fully grown. updateItems does nothing until then.
	    */
	   public static boolean itemsOpen = false;
	    public static int itemsHeight = 0;
	    
	   /**
	    * 0 means the list is being browsed; 1 means a choice between itemAction 0 and 1 is shown
	    * for the selected item.
	    */
	   public static int itemsMode;
	  
	   public static int itemIndex = 0;
	    public static int itemAction = 0;
	    
	   public static int[] itemsPanelSize = { 176, 208 };
	   /**
	    * Index of the first visible row. updateItems keeps itemIndex within itemScroll to
	    * itemScroll + 4, matching the five rows that drawItems shows.
	    */
	   public static int itemScroll = 0;

	   public static int equipTab = 0;
	 public static int equipIndex = 0;
	 /**
	  * 0 means picking one of the equipSlotNames rows; 1 means picking from the candidates listed
	  * in equipIndexList.
	  */
	 public static int equipMode = 0;
	 
	 public static int[] equipPanelSize = { 176, 208 };
	 public static int equipScroll = 0;
	   public static String[] equipSlotNames = {"\u6b66\u5668","\u62A4\u7532","\u9970\u54C1" };
	   /**
	    * Holds positions in Game.heroes[0].gear.equips, not item ids. With room for 20 entries, a
	    * 21st matching item would throw ArrayIndexOutOfBoundsException.
	    */
	   public static int[] equipIndexList = new int[ 20 ];
	   public static int equipCount = 0;
	   /**
	    * Offset passed to Dialog.drawTextBox. drawEquip lowers it by one per frame and wraps it
	    * back to 60.
	    */
	   public static int descScroll = 60;
	   
	   public static int statsCursor = 0;
	 /**
	  * Half-height of the stats panel, grown by drawStats. loadImages resets it to 0 so the panel
	  * replays its growth.
	  */
	 public static int detailHeight = 0;
	public static Image promptImage;
	 public static Image plusImage;
	public InventoryMenu() {
	}
	
	
	/**
	 * Puts the popup back to its closed, zero-height state, so drawOpening replays the growing
	 * animation and input stays blocked until it finishes.
	 */
	public static final void resetPanel() {
        panelHeight = 0;
        tabIndex = 0;
        panelOpen = false;
    }
	
	
	/**
	 * tabIndex is clamped to 0 through 3, so keys 1 and 2 stop at the ends instead of wrapping.
	 * Confirming maps tabs 0, 1, 2 and 3 to states 52, 53, 54 and 56.
	 */
	public static final void updateTabInput() {
        if (!panelOpen)
            return;
        if (KeyInput.isPressed(131072))
            Game.setState((byte)4);
        if (KeyInput.isPressed(1))
            tabIndex = tabIndex <= 0 ? 0 : tabIndex - 1;
        if (KeyInput.isPressed(2))
            tabIndex = tabIndex >= tabNames.length - 1 ? tabNames.length - 1 : tabIndex + 1;
        if (KeyInput.isPressed(262144))
            switch (tabIndex) {
            case 0:
                Game.setState((byte)52);
                break;

            case 1:
                Game.setState((byte)53);
                break;

            case 2:
                Game.setState((byte)54);
                break;

            case 3:
                Game.setState((byte)56);
                break;
            }
    }

    /**
     * Selection moves first, so an increment pressed in the same frame applies to the newly
     * selected slot.
     */
    public static final void updateCategory() {
        updateSlotSelection();
        adjustSlotCount(slotIndex);
    }

    /**
     * Slots 0 to 2 form one row and 3 to 5 another. Keys 1 and 2 step within a row and stop at its
     * ends. Key 8 jumps from the first row to slot 6, and key 4 does so from the second. From slot
     * 6, key 4 goes to 0 and key 8 goes to 3. At most one move happens per call because the checks
     * are chained with else.
     */
    public static final void updateSlotSelection() {
        switch (slotIndex) {
        case 0:
            if (KeyInput.isPressed(2))
                slotIndex = 1;
            else
            if (KeyInput.isPressed(8))
                slotIndex = 6;
            break;

        case 1:
            if (KeyInput.isPressed(1))
                slotIndex = 0;
            else
            if (KeyInput.isPressed(2))
                slotIndex = 2;
            else
            if (KeyInput.isPressed(8))
                slotIndex = 6;
            break;

        case 2:
            if (KeyInput.isPressed(1))
                slotIndex = 1;
            else
            if (KeyInput.isPressed(8))
                slotIndex = 6;
            break;

        case 3:
            if (KeyInput.isPressed(2))
                slotIndex = 4;
            else
            if (KeyInput.isPressed(4))
                slotIndex = 6;
            break;

        case 4:
            if (KeyInput.isPressed(1))
                slotIndex = 3;
            else
            if (KeyInput.isPressed(2))
                slotIndex = 5;
            else
            if (KeyInput.isPressed(4))
                slotIndex = 6;
            break;

        case 5:
            if (KeyInput.isPressed(1))
                slotIndex = 4;
            else
            if (KeyInput.isPressed(4))
                slotIndex = 6;
            break;

        case 6:
            if (KeyInput.isPressed(4))
                slotIndex = 0;
            else
            if (KeyInput.isPressed(8))
                slotIndex = 3;
            break;
        }
    }

    /**
     * count rises by one per press but never beyond max. For example, with count 3 and max 3 the
     * press is ignored.
     */
    public static final void adjustSlotCount(int index) {
        if (KeyInput.isPressed(262656) && slots[index].count < slots[index].max)
            slots[index].count++;
        if (KeyInput.isPressed(131072))
            Game.setState((byte)51);
    }
    
    public static final void drawOpening(Graphics g) {
        // The panel is drawn at the height from before this frame's growth. Heights 0, 20, up to
        // 140 are drawn, then the value 160 exceeds 150, is clamped to 150, and the slots appear
        // on that same frame.
        Dialog.drawPanel(g, 120 - popupSize[0], 160 - panelHeight / 2,
                2 * popupSize[0], panelHeight, 0x8000ff00);
        panelHeight += 20;
        if (panelHeight > popupSize[1]) {
            panelHeight = popupSize[1];
            panelOpen = true;
            g.setColor(0xff0000);
            for (int i = 0; i < 7; i++) {
                g.drawImage(slots[i].image, slots[i].x, slots[i].y, 0);
                // Each slot shows count/max just below its 16-pixel image.
                g.drawString(slots[i].count + "/" + slots[i].max, slots[i].x - 2,
                        slots[i].y + 16, 0);
            }

            g.setColor(0xffff00);
            g.drawString(slots[slotIndex].label, 120, 200, Graphics.TOP | Graphics.HCENTER);
            // A 17 by 17 outline, one pixel outside the image on every side, marks the selected
            // slot.
            g.drawRect(slots[slotIndex].x - 1, slots[slotIndex].y - 1, 17, 17);
        }
    }
    
    /**
     * Rows are 28 pixels tall from y 135, so five names take 140 pixels inside the 150-pixel
     * panel. menuIndex is read here but not changed by this class.
     */
    public static final void drawMainMenu(Graphics g) {
        g.setColor(0x33d5ff);
        Dialog.drawPanel(g, 183, 130, 54, 150, 0x8033d5ff);
        g.setColor(0xff00);
        g.drawRect(186, 135 + menuIndex * 28, 48, 28);
        Dialog.drawPanel(g, 186, 135 + menuIndex * 28, 48, 28, 0x7000ff00);
        g.setColor(255, 219, 19);
        for (int i = 0; i < menuNames.length; i++)
            g.drawString(menuNames[i], 210, 135 + i * 28, Graphics.TOP | Graphics.HCENTER);

    }
    
    
    /**
     * Besides closing the list, calls addSlot for ids 0 to 6 on the hero's potions on every reset.
     */
    public static final void resetItems() {
        itemsOpen = false;
        itemsHeight = 0;
        itemsMode = 0;
        itemIndex = 0;
        itemAction = 0;
        itemScroll = 0;
        Game.heroes[0].potions.addSlot(0);
        Game.heroes[0].potions.addSlot(1);
        Game.heroes[0].potions.addSlot(2);
        Game.heroes[0].potions.addSlot(3);
        Game.heroes[0].potions.addSlot(4);
        Game.heroes[0].potions.addSlot(5);
        Game.heroes[0].potions.addSlot(6);
    }

    public static final void updateItems() {
        if (!itemsOpen)
            return;
        // Mode 0 moves the cursor through the list. Scrolling follows the cursor so it always
        // stays within the five visible rows.
        if (itemsMode == 0) {
            if (KeyInput.isPressed(1)) {
                itemIndex--;
                if (itemIndex < 0)
                    itemIndex = 0;
                if (itemIndex < itemScroll)
                    itemScroll = itemIndex;
            }
            if (KeyInput.isPressed(2)) {
                itemIndex++;
                // Stepping past the last item is undone, so the cursor stays on the last entry.
                // With an empty list the index briefly becomes 1 and is stepped back to 0.
                if (itemIndex >= Game.heroes[0].potions.items.size())
                    itemIndex--;
                if (itemIndex > itemScroll + 4)
                    itemScroll++;
            }
            if (KeyInput.isPressed(262144)) {
                // An empty list or a zero-count item blocks mode 1. The early return also skips
                // the key 131072 check for this frame.
                if (Game.heroes[0].potions.items.size() == 0)
                    return;
                InventoryItem item = (InventoryItem)Game.heroes[0].potions.items.elementAt(itemIndex);
                if (item.count == 0)
                    return;
                itemsMode = 1;
            }
            if (KeyInput.isPressed(131072)) {
                Game.setState((byte)4);
                return;
            }
        } else
        if (itemsMode == 1) {
            if (KeyInput.isPressed(131072))
                itemsMode = 0;
            if (KeyInput.isPressed(4))
                itemAction = 0;
            if (KeyInput.isPressed(8))
                itemAction = 1;
            if (KeyInput.isPressed(262144)) {
                // After useItem, every entry of potions.bonuses is added to the matching hero
                // stat. stats[4] is then capped at stats[5] and stats[6] at stats[7].
                if (itemAction == 0) {
                    InventoryItem item = (InventoryItem)Game.heroes[0].potions.items.elementAt(itemIndex);
                    itemsMode = 0;
                    Game.heroes[0].potions.useItem(item.id);
                    for (int i = 0; i < Game.heroes[0].stats.length; i++)
                        Game.heroes[0].stats[i] += Game.heroes[0].potions.bonuses[i];

                    if (Game.heroes[0].stats[4] > Game.heroes[0].stats[5])
                        Game.heroes[0].stats[4] = Game.heroes[0].stats[5];
                    if (Game.heroes[0].stats[6] > Game.heroes[0].stats[7])
                        Game.heroes[0].stats[6] = Game.heroes[0].stats[7];
                    // Level threshold: with stats[0] at 2, levelUp runs once stats[12] reaches (2
                    // + 1) * 30 - 10 = 80.
                    if (Game.heroes[0].stats[12] >= (Game.heroes[0].stats[0] + 1) * 30 - 10)
                        Game.heroes[0].levelUp();
                    // If the used item now has count 0 and itemIndex equals the list size, the
                    // cursor points past the end, so it steps back one. When it is already 0 it
                    // stays at 0.
                    if (item.count == 0 && itemIndex == Game.heroes[0].potions.items.size())
                        itemIndex = itemIndex != 0 ? itemIndex - 1 : 0;
                    if (itemIndex < itemScroll)
                        itemScroll = itemIndex;
                    // Once no items remain, the screen is left for state 51.
                    if (Game.heroes[0].potions.items.size() == 0)
                        Game.setState((byte)51);
                }
                if (itemAction == 1) {
                    InventoryItem item = (InventoryItem)Game.heroes[0].potions.items.elementAt(itemIndex);
                    itemsMode = 0;
                    Game.heroes[0].potions.discardItem(item.id);
                    // Same cursor correction as for use, applied after discardItem.
                    if (item.count == 0 && itemIndex == Game.heroes[0].potions.items.size())
                        itemIndex = itemIndex != 0 ? itemIndex - 1 : 0;
                    if (itemIndex < itemScroll)
                        itemScroll = itemIndex;
                    if (Game.heroes[0].potions.items.size() == 0)
                        Game.setState((byte)51);
                }
            }
        }
    }

    public static final void drawItems(Graphics g) {
        // Same growing animation as drawOpening, in steps of 20 up to 208. Heights 0 to 200 are
        // drawn, then 220 is clamped to 208 and the contents appear.
        Dialog.drawPanel(g, 120 - itemsPanelSize[0] / 2, 160 - itemsHeight / 2,
                itemsPanelSize[0], itemsHeight, 0x8000ff00);
        itemsHeight += 20;
        if (itemsHeight > itemsPanelSize[1]) {
            itemsOpen = true;
            itemsHeight = itemsPanelSize[1];
            if (itemsMode == 0) {
                g.setColor(0);
                g.drawString("\u7269\u54c1\u5217\u8868", 120, 160 - itemsPanelSize[1] / 2, Graphics.TOP | Graphics.HCENTER);
                // At most five rows, 30 pixels apart, starting at itemScroll. The loop also stops
                // at the list size, so short lists draw fewer rows.
                for (int i = itemScroll; i < itemScroll + 5 && i < Game.heroes[0].potions.items.size(); i++) {
                    InventoryItem item = (InventoryItem)Game.heroes[0].potions.items.elementAt(i);
                    g.drawString(item.name + "             \u6570\u91cf:" + item.count, 120 - itemsPanelSize[0] / 2, (160 - itemsPanelSize[1] / 2 + 15) + (i - itemScroll) * 30, 0);
                }

                // The highlight row is itemIndex - itemScroll, which updateItems keeps between 0
                // and 4.
                g.drawRect(80, (160 - itemsPanelSize[1] / 2) + (itemIndex - itemScroll) * 30, 80, 30);
            } else
            if (itemsMode == 1) {
                InventoryItem item = (InventoryItem)Game.heroes[0].potions.items.elementAt(itemIndex);
                Dialog.drawPanel(g, 80, 140, 80, 40, 0xff00ff00);
                g.setColor(0);
                g.drawString(item.name + "  " + item.count + "\u4e2a", 120, 140, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u4f7f\u7528", 80, 180, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("\u4e22\u5f03", 160, 180, Graphics.BOTTOM | Graphics.RIGHT);
                // itemAction 0 boxes the left half at x 80 and 1 boxes the right half at x 120,
                // matching the two labels drawn above.
                g.drawRect(80 + 40 * itemAction, 160, 40, 20);
            }
        }
    }

    public static final void resetEquip() {
        equipTab = 0;
        equipIndex = 0;
        equipMode = 0;
    }

    /**
     * Mode 0 reads each key even after Game.setState, so a tab change in the same frame still
     * applies. equipTab is clamped to 0 through equipSlotNames.length - 1.
     */
    public static final void updateEquip() {
        if (equipMode == 0) {
            if (KeyInput.isPressed(131072))
                Game.setState((byte)51);
            if (KeyInput.isPressed(1))
                equipTab = equipTab != 0 ? equipTab - 1 : 0;
            if (KeyInput.isPressed(2))
                equipTab = equipTab != equipSlotNames.length - 1 ? equipTab + 1 : equipTab;
            if (KeyInput.isPressed(262144)) {
                // Rebuilds the candidate list on every confirm. Only items whose slotType equals
                // the chosen tab and that are not equipped are listed, in their order within
                // gear.equips.
                equipScroll = 0;
                equipIndex = 0;
                equipCount = 0;
                for (int i = 0; i < Game.heroes[0].gear.equips.size(); i++) {
                    EquipItem equip = (EquipItem)Game.heroes[0].gear.equips.elementAt(i);
                    if (equip.slotType == equipTab && !equip.equipped) {
                    	equipIndexList[equipCount] = i;
                    	equipCount = equipCount + 1;
                    }
                }

                // A tab with no candidates leaves mode 0 unchanged, so the list is never shown
                // empty.
                if (equipCount > 0)
                    equipMode = 1;
            }
        } else if (equipMode == 1) {
            if (KeyInput.isPressed(1)) {
                // The scroll window is three rows. Stepping above its top moves it up by one, and
                // stepping past equipScroll + 2 moves it down by one.
                equipIndex = equipIndex != 0 ? equipIndex - 1 : 0;
                if (equipIndex < equipScroll)
                    equipScroll--;
            }
            if (KeyInput.isPressed(2)) {
                // Stops at equipCount - 1, so the cursor never reaches an unfilled entry of
                // equipIndexList.
                equipIndex = equipIndex != equipCount - 1 ? equipIndex + 1 : equipIndex;
                if (equipIndex > equipScroll + 2)
                    equipScroll++;
            }
            if (KeyInput.isPressed(131072))
                equipMode = 0;
            if (KeyInput.isPressed(262144)) {
                // equipIndexList maps the cursor back to the position in gear.equips. The item's
                // id, not that position, is passed to equipItem.
                EquipItem equip = (EquipItem)Game.heroes[0].gear.equips.elementAt(equipIndexList[equipIndex]);
                Game.heroes[0].gear.equipItem(equip.id);
                equipMode = 0;
            }
        }
    }

    public static final void drawEquip(Graphics g) {
        Dialog.drawPanel(g, 120 - equipPanelSize[0] / 2,
                160 - equipPanelSize[1] / 2, equipPanelSize[0],
                equipPanelSize[1], 0x8000ff00);
        g.setColor(0);
        g.drawString("\u88C5\u5907\u5217\u8868", 120, 160
                - equipPanelSize[1] / 2, 17);
        if (equipMode == 0) {
            // Each slot name sits on a row 20 pixels apart from y 160. The next loop draws every
            // equipped item's name on the row given by its slotType.
            for (int i = 0; i < equipSlotNames.length; i++)
                g.drawString(equipSlotNames[i], 120 - equipPanelSize[0] / 2,
                                           160 + i * 20, 0);

            for (int i = 0; i < Game.heroes[0].gear.equips.size(); i++) {
                EquipItem equip = (EquipItem) Game.heroes[0].gear.equips.elementAt(i);
                if (equip.equipped)
                    g.drawString(equip.name, 100, 160 + equip.slotType * 20, 0);
            }

            g.drawRect(100, 160 + equipTab * 20, 40, 20);
        } else if (equipMode == 1) {
            // Shows up to three candidates starting at equipScroll. Each is fetched through
            // equipIndexList.
            for (int i = equipScroll; i < equipScroll + 3 && i < equipCount; i++) {
                EquipItem listed = (EquipItem) Game.heroes[0].gear.equips.elementAt(equipIndexList[i]);
                g.drawString(listed.name, 100, 160 + (i - equipScroll) * 20, 0);
            }

            g.drawRect(100, 160 + (equipIndex - equipScroll) * 20, 40, 20);
            EquipItem selected = (EquipItem) Game.heroes[0].gear.equips.elementAt(equipIndexList[equipIndex]);
            // The post-decrement passes the value before lowering it. The passed values run 60,
            // 59, down to -200, and descScroll then becomes -201 and is reset to 60, so the cycle
            // lasts 261 frames.
            Dialog.drawTextBox(g, selected.desc1 + " " + selected.desc2, descScroll--, new int[] {
                    0, 80, 220, 80, 40
            }, Graphics.TOP | Graphics.LEFT);
            if (descScroll < -200)
                descScroll = 60;
            g.drawString("Hp   :" + Game.heroes[0].stats[5], 80, 100, 0);
            g.drawString("Mp   :" + Game.heroes[0].stats[7], 80, 115, 0);
            g.drawString("Atk  :" + Game.heroes[0].stats[8], 80, 130, 0);
            g.drawString("Def  :" + Game.heroes[0].stats[9], 80, 145, 0);
            // Default preview with no equipped item in this slot: current stats plus the selected
            // item's bonuses. bonuses indices 1, 3, 5 and 6 feed stats 5, 7, 8 and 9.
            int hp, mp, atk, def;
            hp = Game.heroes[0].stats[5] + selected.bonuses[1];
            mp = Game.heroes[0].stats[7] + selected.bonuses[3];
            atk = Game.heroes[0].stats[8] + selected.bonuses[5];
            def = Game.heroes[0].stats[9] + selected.bonuses[6];
            
            // preview the stats with the currently worn item of this slot swapped out
            for (int i = 0; i < Game.heroes[0].gear.equips.size(); i++) {
                EquipItem worn = (EquipItem) Game.heroes[0].gear.equips.elementAt(i);
                if (worn.slotType != equipTab || !worn.equipped) continue;
                // Example: with stats[8] at 20, a worn item with bonuses[5] of 5 and a selected
                // item with 8, atk shows 20 - 5 + 8 = 23.
                hp = (Game.heroes[0].stats[5] - worn.bonuses[1]) + selected.bonuses[1];
                mp = (Game.heroes[0].stats[7] - worn.bonuses[3])+ selected.bonuses[3];
                atk =( Game.heroes[0].stats[8] - worn.bonuses[5])+ selected.bonuses[5];
                def =( Game.heroes[0].stats[9] - worn.bonuses[6])+ selected.bonuses[6];
                
            }
            
            // Previewed values are drawn 60 pixels right of the current values on the same rows.
            g.drawString(hp + "", 80+60, 100, 0);
            g.drawString(mp + "", 80+60, 115, 0);
            g.drawString(atk + "", 80+60, 130, 0);
            g.drawString(def + "", 80+60, 145, 0);
        }
    }

    /**
     * Must run before drawStats, since MIDP Graphics.drawImage throws NullPointerException for a
     * null image. A failed load is swallowed and leaves the field unchanged.
     */
    public static final void loadImages() {
        statsCursor = 0;
        detailHeight = 0;
        try {
            promptImage = Image.createImage("/bin/promenu.png");
        } catch(Exception e) {
        }
        
        try {
            plusImage = Image.createImage("/bin/plussign.png");
        } catch(Exception e) {
        }
    }

    /**
     * Drops both references so the images can be garbage collected. drawStats must not run again
     * until loadImages reloads them.
     */
    public static final void unloadImages() {
        promptImage = null;
        plusImage = null;
    }

    public static final void drawStats(Graphics g) {
        // panel[1] to panel[4] are x, y, width and height. The box stays centred on y 75 + 150 / 2
        // = 150 while detailHeight grows.
        int[] panel = new int[5];
        panel[1] = 45;
        panel[2] = 75;
        panel[3] = 150;
        panel[4] = 150;
        Dialog.drawPanel(g, panel[1] - 4, panel[2] + panel[4] / 2 - detailHeight
                - 2, panel[3] + 8, detailHeight * 2, 0x8000ff00);
        g.setColor(0xb4b13);
        g.drawRect(panel[1] - 4 - 1, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 1, panel[3] + 8 + 1, detailHeight * 2 + 1);
        g.setColor(0xffffff);
        // These eight lines draw two 6-pixel strokes at each of the four corners, just outside the
        // outline drawn above.
        g.drawLine(panel[1] - 4 - 2, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2, panel[1] - 4 - 2, ((panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2) + 6);
        g.drawLine(panel[1] - 4 - 2, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2, (panel[1] - 4 - 2) + 6, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2);
        g.drawLine(panel[1] - 4 - 2, ((panel[2] + panel[4] / 2) - detailHeight
                - 2) + detailHeight * 2 + 1, (panel[1] - 4 - 2) + 6, (panel[2] + panel[4] / 2) - detailHeight
                - 1 + detailHeight * 2);
        g.drawLine(panel[1] - 4 - 2, ((panel[2] + panel[4] / 2) - detailHeight
                - 2) + detailHeight * 2 + 1, panel[1] - 4 - 2, ((panel[2] + panel[4] / 2) - detailHeight
                - 1) + detailHeight * 2 - 6);
        g.drawLine(((panel[1] - 4) - 2) + panel[3] + 8 + 3, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2, (panel[1] - 4 - 2) + panel[3] + 8 + 3, ((panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2) + 6);
        g.drawLine(((panel[1] - 4) - 2) + panel[3] + 8 + 3, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2, ((panel[1] - 4 - 2) + panel[3] + 8 + 3) - 6, (panel[2] + panel[4] / 2) - detailHeight
                - 2 - 2);
        g.drawLine(((panel[1] - 4) - 2) + panel[3] + 8 + 3, ((panel[2] + panel[4] / 2) - detailHeight
                - 2) + detailHeight * 2 + 1, ((panel[1] - 4 - 2) + panel[3] + 8 + 3) - 6, (panel[2] + panel[4] / 2) - detailHeight
                - 2 + detailHeight * 2 + 1);
        g.drawLine(((panel[1] - 4) - 2) + panel[3] + 8 + 3, ((panel[2] + panel[4] / 2) - detailHeight
                - 2) + detailHeight * 2 + 1, (panel[1] - 4 - 2) + panel[3] + 8 + 3, ((panel[2] + panel[4] / 2) - detailHeight
                - 2) + detailHeight * 2 + 1 - 6);
        // Growth stops when the height would exceed panel[4]. Heights up to 70 are drawn, then 80
        // gives 161 > 150, so it returns to 70 and stays there, drawing the contents from then on.
        detailHeight += 10;
        if (detailHeight * 2 + 1 > panel[4]) {
            detailHeight -= 10;
            g.drawImage(promptImage, panel[1], panel[2] + 4, 0);
            // The plus marker appears only while stats[14] is above zero. It is drawn 21 pixels
            // lower for each step of statsCursor.
            if (Game.heroes[0].stats[14] > 0)
            	g.drawRegion(plusImage, 0, 0, 22, 24, 0, 165, 116 + statsCursor * 21, 0);
            g.setColor(0, 0, 0);
            // stats[0] is shown one higher than stored.
            g.drawString((Game.heroes[0].stats[0] + 1) + "", 83, 78, 0);
            g.drawString(Game.heroes[0].stats[14] + "", 172, 78, 0);
            g.drawString(Game.heroes[0].stats[12] + "", 83, 99, 0);
            g.drawString(Game.heroes[0].stats[4] + "/" + Game.heroes[0].stats[5], 83, 120, 0);
            g.drawString(Game.heroes[0].stats[6] + "/" + Game.heroes[0].stats[7], 83, 141, 0);
            g.drawString(Game.heroes[0].stats[8] + "", 83, 162, 0);
            g.drawString(Game.heroes[0].stats[9] + "", 83, 183, 0);
        }
    }

    public static final void updateStats() {
        // statsCursor is clamped to 0 through 3, one value per case of the switch below.
        if (KeyInput.isPressed(0x20000))
            Game.setState((byte)4);
        if (KeyInput.isPressed(1)) {
            statsCursor--;
            if (statsCursor < 0)
                statsCursor = 0;
        }
        if (KeyInput.isPressed(2)) {
            statsCursor++;
            if (statsCursor > 3)
                statsCursor = 3;
        }
        if (KeyInput.isPressed(327680)) {
            // With no points in stats[14], the press leaves for state 51 instead of spending one.
            if (Game.heroes[0].stats[14] <= 0) {
                Game.setState((byte)51);
                return;
            }
            // Each point spent adds 10 to stats 4 and 5 or to stats 6 and 7, or 1 to stats 8 or 9,
            // depending on statsCursor.
            Game.heroes[0].stats[14]--;
            switch (statsCursor) {
            case 0:
            	Game.heroes[0].stats[4] += 10;
            	Game.heroes[0].stats[5] += 10;
                break;

            case 1:
            	Game.heroes[0].stats[6] += 10;
            	Game.heroes[0].stats[7] += 10;
                break;

            case 2:
            	Game.heroes[0].stats[8]++;
                break;

            case 3:
            	Game.heroes[0].stats[9]++;
                break;
            }
        }
    }
}
