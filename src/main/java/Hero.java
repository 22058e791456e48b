/*
 * Drives the player character. Each update() call first turns held and just-pressed keys into
 * actionState, using the direct key checks and the combo table. It then dispatches on the state
 * code in attrs[3] to a handler that moves, attacks overlapping targets, or drops back to state 0
 * when the inherited timer reports done. setState is the one place states change: it resets frame
 * and hit bookkeeping, charges stats[6] for states 11 and 12, arms the cooldown and spawns a
 * transition effect. When owner is non-null, every tile, frame and hitbox query goes to the
 * owner's tile layer at index attrs[7] + owner.getSlotOffset(). Equipment and items live in
 * Hashtables keyed by the decimal id string, with stack sizes in counts[2].
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * stateTable maps a state code in attrs[3] to its animation id. Rows 0 to 45 exist, and
 * selectAnimation reads element [0], so any state that reaches that lookup needs a non-empty row.
 * The static fields below are shared by every Hero instance, not kept per character.
 */
public final class Hero extends Character {

    /**
     * 状态查找表（动作状态 → 动画ID）
     */
    public static final short[][] stateTable = {
            {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7},
            {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15},
            {16}, {16}, new short[0], {18}, {19}, {20}, {21},
            {22}, {23}, {26}, new short[0], new short[0], new short[0],
            {30}, new short[0], new short[0], new short[0],
            {33}, {33}, new short[0], {19}, new short[0], new short[0], new short[0]
            , new short[0], new short[0],
            {42}, {43}, new short[0], {45}
    };

    /**
     * When set, the tile-query overrides below read the owner's layer (owner.attrs[6]) and shift
     * the frame index by owner.getSlotOffset(). receiveHit and takeDamage also call
     * owner.onAttackFinished.
     */
    public Enemy owner;
    /**
     * Holds the hit count scaled by 20. update() adds 1 per frame outside state 20 and menus. Each
     * hit in attackNearby adds 20 and rounds down to a multiple of 20, so comboCount / 20 is the
     * number of hits. Example: 45 + 20 = 65, rounded to 60, which is 3 hits.
     */
    public int comboCount = 0;
    public static int stageIndex = 0;

    /**
     * Raised only through addTime in this class (hits in attackNearby). update() compares it
     * against (elapsedMinutes + 1) * 60000.
     */
    public static int elapsedMillis = 0;
    /**
     * Counts minute thresholds already handled by update(). reset() zeroes it.
     */
    public static int elapsedMinutes = 0;

    /**
     * -1 means inactive. setState sets it to 40 for states 20, 33 and 34, and update() lowers it
     * by one per frame while it is 0 or more. canStrike needs it at 0 or below, and render uses it
     * for blinking.
     */
    public static int cooldown = -1;
    /**
     * While true, update() only steps through attackFrames and skips the state dispatch. setState
     * always clears it.
     */
    public static boolean paused = false;

    /**
     * Holds decimal strings. addMessage skips a value already present, compared with String.equals
     * through Vector.contains.
     */
    public static Vector messages = new Vector();


    public Camera gear = new Camera();
    public Sound potions = new Sound();

    /**
     * attackNearby clears this and sets it again when a hit lands, as does strikeAll. update()
     * advances counters[1] only on grounded frames where it stayed false.
     */
    public boolean hitLanded = false;
    /**
     * Counts attack requests buffered during a chain step. onAttackCheck spends one per step
     * advance, and setState zeroes it when entering states 5, 6 and 7.
     */
    public int bufferedAttacks = 0;

    /**
     * render spawns the combo digit effects once when this is true and then clears it.
     */
    public static boolean showCombo = false;


    // 每个组合动作需要依次按下的按键
    public int[][] requiredKeys = new int[][]{new int[0], new int[]{65, 65}, new int[]{4098, 4098}, new int[]{260, 260}, new int[]{1032, 1032}, new int[]{32, 32}, new int[]{128, 128}, new int[]{262656}, new int[]{2048}, new int[]{8192}, new int[]{16}

    };

    /**
     * Column indices into each actionTable row. Row i of actionTable pairs with row i of
     * requiredKeys, and a row's status doubles as the index of the next key it expects. Row 0 has
     * status -2 and an empty key list, so updateComboHits and updateActionState never scan it. The
     * key values are bitmasks passed straight to KeyInput.held.
     */
    public static int IDX_STATUS = 0;
    public static int IDX_PRIORITY = 1;
    public static int IDX_COUNTER = 2;
    public static int IDX_REQUIRED = 3;
    public static int IDX_ACTION = 4;
    public static int IDX_PERIOD = 5;

    //列：status, priority, counter, required, action, period
    //status：-2 不启用，-1 指令已完成，>= 0 已匹配到的按键序号
    //priority：优先级高的动作覆盖当前动作
    //counter：输入计时，每 period 帧重置一次输入
    //required：为 1 时按住最后一个键则不重置
    //action：对应的动作状态
    public int[][] actionTable = new int[][]{

            {-2, -1, 0, 1, 0, 1},

            {0, 1, 0, 0, 9, 6},
            {0, 1, 0, 0, 10, 6},
            {0, 1, 0, 0, 11, 6},
            {0, 1, 0, 0, 12, 6},
            {0, 1, 0, 0, 13, 6},
            {0, 1, 0, 0, 14, 6},

            {0, 2, 0, 0, 18, 1},
            {0, 5, 0, 0, 19, 5},
            {0, 5, 0, 0, 20, 5},
            {0, 5, 0, 0, 21, 5},

    };

    /**
     * Index into Game.characters of the target grabbed in onMove, or -1. findTarget sets it,
     * setState clears it for states 1, 5, 6 and 7, and receiveHit releases the target to state 1.
     */
    public int targetIndex = -1;

    /**
     * attackNearby picks the entry by (hits / 10), capped at 5, only when the hit count is a
     * positive multiple of 10. So 10 hits show entry 1, and 50 or more show entry 5.
     */
    public static String[] comboTexts = new String[]{"棒！", "帅！", "酷！", "厉害！", "疯狂！", "连击王！"};


    /**
     * True only during the single receiveHit call of a critical hit in attackNearby, so target
     * code can read it while damage is applied.
     */
    public static boolean critical = false;

    /**
     * Indexed by Game.skillSlot. Each row lists values that syncFrame and exitSkill write into
     * attrs[6] as the active tile layer. The row for the current slot must exist before any frame
     * method runs, since the array starts empty.
     */
    public short[][] attackFrames = new short[0][];

    /**
     * Same slot indexing as attackFrames. enterSkill reads the entry at frameIndex, so the row
     * needs at least frameIndex + 1 entries.
     */
    public short[][] skillFrames = new short[0][];

    /**
     * frameIndex is the frame being browsed while paused, and lastFrameIndex the last one
     * committed by syncFrame. setState copies lastFrameIndex back into frameIndex, so an
     * uncommitted browse is dropped on any state change.
     */
    public int frameIndex = 0;
    public int lastFrameIndex = 0;
    /**
     * While true, entering states 11 or 12 does not charge 600 from stats[6]. update() also goes
     * to state 41 instead of re-entering the skill.
     */
    public boolean usingSkill = false;

    /**
     * Both tables map String.valueOf(item id) to an Item, with its stack size in counts[2].
     */
    public Hashtable equipment = new Hashtable();
    public Hashtable items = new Hashtable();


    /**
     * The int is stored as its decimal string, so addMessage(5) twice leaves a single "5".
     */
    public static final void addMessage(int msg) {
        if (!messages.contains(String.valueOf(msg))) {
            messages.addElement(String.valueOf(msg));
        }
    }

    /**
     * 判断是否在地面时独立处理：支持 owner 为 null 的情况
     */
    public final boolean isGrounded() {
        // Without an owner the inherited rule applies. The remaining branch reads the owner's
        // layer at the slot-shifted frame index.
        if (owner == null) {
            return super.isGrounded();
        }
        // Grounded here requires the layer's checkFrame to pass and counters[1] to be zero.
        // update() raises counters[1] on grounded frames with no hit, which makes this return
        // false afterwards.
        boolean flag = Game.tileLayers[owner.attrs[6]].checkFrame(
                attrs[7] + owner.getSlotOffset(), counters[0]);
        if ((counters[1] != 0) || !flag) return false;

        return true;
    }

    /**
     * 判断是否在攻击范围内时独立处理
     */
    public final boolean isInRange() {
        if (owner == null) {
            return super.isInRange();
        }
        int level = Game.tileLayers[owner.attrs[6]].getFrameLevel(
                attrs[7] + owner.getSlotOffset(), counters[0]);
        // Only frame levels 1 through 7 count as in range. Level 0, 8 or above, or a non-zero
        // counters[1], returns false.
        if ((counters[1] != 0) || (level <= 0) || (level >= 8)) return false;

        return true;
    }

    /**
     * 获取地形值时独立处理
     */
    public final int getTileValue() {
        if (owner == null) {
            return super.getTileValue();
        }
        return Game.tileLayers[owner.attrs[6]].getFrameValue(
                attrs[7] + owner.getSlotOffset(), counters[0]);
    }

    /**
     * 获取碰撞包围盒时独立处理
     */
    public final short[] getBounds() {
        if (owner == null) {
            return super.getBounds();
        }
        // The box comes from the owner's layer and is shifted in place before it is returned.
        short[] box = Game.tileLayers[owner.attrs[6]].getBox((byte) 2,
                attrs[7] + owner.getSlotOffset(), counters[0]);

        // The test fails only when box[0] and box[2] are both zero, and it applies only when
        // attrs[16] is 0. Both edges move right by |box[0] + box[2]|. Example: -10 and 4 give a
        // sum of -6, shifted by 6 to -4 and 10, which mirrors the span about zero.
        if (((box[0] != 0) || (box[0] != box[2])) && (attrs[16] == 0)) {
            short shift = (short) (box[0] + box[2]);
            if (shift < 0) {
                shift = (short) -shift;
            }

            box[0] += shift;
            box[2] += shift;
        }

        Dialog.clampBox(box, attrs[8], attrs[9]);
        return box;
    }

    /**
     * 地形动画更新时独立处理
     */
    public final void updateTile() {
        if (owner == null) {
            super.updateTile();
            return;
        }
        short layerIndex = owner.attrs[6];
        short pos = (short) (attrs[7] + owner.getSlotOffset());

        // Layer index 0 and negative frame positions are skipped. pos is a short cast, so a sum
        // past 32767 wraps negative and is skipped too.
        if ((layerIndex <= 0) || (pos < 0))
            return;
        TileLayer layer = Game.tileLayers[layerIndex];
        if (layer == null)
            return;
        layer.applyFrame(pos, counters);
    }

    /**
     * 获取地形行时独立处理
     */
    public final int getTileRow() {
        if (owner == null) {
            return super.getTileRow();
        }
        TileLayer layer = Game.tileLayers[owner.attrs[6]];
        return layer.getStep(attrs[7] + owner.getSlotOffset());
    }

    /**
     * 获取精灵帧时独立处理
     */
    public final int getSpriteFrame() {
        if (owner == null) {
            // Without an owner this reads the character's own layer and frame directly rather than
            // the inherited version. attackNearby and handleRush add the result to 13 to pick the
            // target's reaction state.
            return Game.tileLayers[attrs[6]].getHitType(attrs[7], counters[0]);
        }
        TileLayer layer = Game.tileLayers[owner.attrs[6]];
        return layer.getHitType(
                attrs[7] + owner.getSlotOffset(), counters[0]);
    }

    /**
     * 重置玩家属性到初始配置值
     */
    public final void reset() {
        // attrs must already hold the configured values, because the stats array is rebuilt from
        // attrs[15], 16 and 21 to 24. Damage lowers stats[4], levelUp refills it from stats[5],
        // and states 11 and 12 spend stats[6], whose refill value is stats[7].
        elapsedMinutes = 0;

        stats = new short[42];
        animRow = attrs[15];
        spriteFlip = attrs[16];
        stats[8] = attrs[22];
        stats[5] = attrs[21];
        stats[4] = attrs[21];
        stats[6] = 0;
        stats[7] = attrs[21];
        stats[20] = attrs[23];
        stats[21] = attrs[24];
        stats[0] = 1;
        // Equipment slots 28 to 31 start at -1, which equipItem reads as empty. Index 27 keeps the
        // zero from the new array.
        stats[28] = -1;
        stats[29] = -1;
        stats[31] = -1;
        stats[30] = -1;
        stats[13] = 0;
        // The starter item goes through addEquip, so its counts[2] is raised by one like any other
        // pickup.
        Item starterItem = Item.createItem((short) 0, (short) 0);
        addEquip(starterItem);

        // 初始化计时器
        elapsedMillis = 0;
        cooldown = -1;
        lastFrameIndex = 0;
        frameIndex = 0;
        usingSkill = false;
        // Nine spawnObject requests with identical positions, differing only in the second
        // argument: four with 31, four with 32 and one with 33. The number of calls is the number
        // of requests.
        spawnObject((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);
        spawnObject((short) 19, (short) 32, 210, 35, 0, 0, false, (byte) 0, 100);

        spawnObject((short) 19, (short) 33, 210, 35, 0, 0, false, (byte) 0, 100);


    }

    /**
     * 根据当前状态选择动画
     */
    public final void selectAnimation() {
        // States 100 and 33 are handled before the table. 100 lies past the table's 46 rows, and
        // 33 uses animation 31 rather than its table entry.
        if (attrs[3] == 100) {
            super.setAnimation((short) 1);
            return;
        }

        if (attrs[3] == 33) {
            super.setAnimation((short) 31);
            return;
        }

        super.setAnimation(stateTable[attrs[3]][0]);
    }

    /**
     * 每帧更新：处理输入、计时与当前状态
     */
    public final boolean update() {
        // 记录键盘输入到组合数组
        if (KeyInput.anyKeyPressed()) {
            // Combo progress advances only on frames with a fresh press, and before
            // updateActionState reads the completed rows.
            updateComboHits();
        }

        // The order matters. actionState is rebuilt first, then checkTurnBlock derives animRow,
        // spriteFlip and turnBlocked from it, and the handlers below read all three.
        updateActionState();
        checkTurnBlock();

        // Frames in state 20 or with a menu or dialog open do not age the combo.
        if ((attrs[3] != 20) && (!Character.menuOpen) && (!Character.dialogOpen)) {
            comboCount++;
        }

        // The combo ends 19 frames after the last hit. Example: a hit leaves 60, frames raise it
        // to 79, and 79 % 20 == 19 records 3 as a best-combo candidate and clears it.
        if ((comboCount % 20 == 19)) {
            if (comboCount / 20 > Game.bestCombo) {
                Game.bestCombo = comboCount / 20;
            }
            comboCount = 0;
        }


        // Example: with elapsedMinutes 0 the check fires once elapsedMillis reaches 60000. After
        // the increment the next threshold is 120000. Returning here skips cooldown, landing and
        // the dispatch for this frame.
        if ((elapsedMillis >= (elapsedMinutes + 1) * (60000))) {
            if (isTimerDone()) {
                elapsedMinutes++;
                // State 37 keeps running through the minute change. Any other state is forced into
                // 20.
                if (!(attrs[3] == 37)) {
                    setState((short) 20);
                }

                Game.showMessage(1, ":1", 0x1eff00, 0xff0000);
                return false;

            }
        }


        if (isGrounded()) {
            handleLanding();
        }


        // Counts down to -1 and stops, which ends the blink and the canStrike block.
        if (cooldown >= 0) {
            cooldown--;
        }


        // Paused browsing needs more than one attack frame and stats[6] at or above stats[7].
        // Otherwise message 8 (not enough) or 6 (no frames) is shown.
        if (actionState == 27) {
            if (hasAttackFrames()) {
                if (stats[6] < stats[7]) {
                    Game.showMessage(8, "", 0x1eff00, 0xff0000);
                } else {
                    paused = true;
                    advanceFrame();
                }
            } else {
                Game.showMessage(6, "", 0x1eff00, 0xff0000);
            }

        }


        // With skill frames present, an active skill moves to state 41, whose timer calls
        // exitSkill. Otherwise enterSkill swaps attrs[6] to the skill layer and waits in state 40.
        if ((!paused && (actionState == 28))) {
            if (hasSkillFrames()) {
                if (usingSkill) {
                    setState((short) 41);
                    return false;
                } else {
                    enterSkill();
                    setState((short) 40);
                }
                return false;
            } else {
                Game.showMessage(5, "", 0x1eff00, 0xff0000);
            }
        }


        // While paused, actionState 3 and 11 step back and 4 and 12 step forward. 18 commits: if
        // the frame changed, stats[6] empties and the state becomes 39. If it did not, pausing
        // just ends. The state dispatch never runs on a paused frame.
        if (paused) {
            if ((actionState == 3) || (actionState == 11)) {
                retreatFrame();
            }
            if ((actionState == 4) || (actionState == 12)) {
                advanceFrame();
            }
            if (actionState == 18) {
                if (syncFrame()) {
                    stats[6] = 0;
                    setState((short) 39);
                    usingSkill = false;
                    return false;
                }
                paused = false;
            }
            return false;
        }
        // Dispatches on the state code. Each handler reads actionState, and most use isTimerDone
        // to leave the state.
        switch (attrs[3]) {
            case 43:
                onSkillCast();
                break;
            case 42:
                onAttackFinished();
                break;
            case 41:
                handleSkillApply();

                break;
            case 40:
                handleWait();
                break;
            case 39:
                handleFinish();
                break;
            case 38:
                handleRush();
                break;
            case 37:
                handleAttackStart();
                break;
            case 36:
                handleRecover();
                break;
            case 100:
                handleReturn();
                break;
            case 21:
                handleFall();
                break;
            case 20:
                handleKnockback();
                break;
            case 19:
                tickIdle();
                break;
            case 18:
                handleMountAttack();
                break;
            case 13:
                // Scene types 1, 7, 8 and 9 forbid states 5, 6, 7, 9, 11, 12 and 13 and send them
                // to state 0. In state 13 handleMountAttack still runs after that reset.
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                    handleMountAttack();
                } else {
                    tickJump();
                    handleMountAttack();
                }
                break;
            case 12:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    tickRun();
                }

                break;
            // The case falls through. State 7 runs onAttackCheck, onStand and tickWalk in one
            // frame, and state 9 runs onStand and tickWalk, even if an earlier handler already
            // changed the state.
            case 7:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    onAttackCheck();
                }
                // 继续执行状态 9 的处理
            case 9:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    onStand();
                }
                // 继续执行状态 11 的处理
            case 11:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    tickWalk();
                }

                break;
            case 6:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    onAttackCheck();
                }
                break;
            case 5:
                if ((Game.sceneType == 1) || (Game.sceneType == 7) || (Game.sceneType == 8) || (Game.sceneType == 9)) {
                    setState((short) 0);
                } else {
                    onAttackCheck();
                }

                break;
            case 29:
                handleStagger();
                break;
            case 25:
                handleStun();
                break;
            case 24:
            case 23:
                handleDefend();
                break;
            case 22:
                handleBlock();
                break;
            case 1:
                onMove();
                break;
            case 0:
                onWalkState();
                break;
            case 2:
                onCharge();
                break;

            case 33:
            case 34:
                handleBurst();
                break;
        }

        // Only frames that stayed grounded and landed no hit add getTickStep to counters[1].
        if ((isGrounded()) && (!hitLanded)) {
            counters[1] += getTickStep();
        }

        return false;
    }

    /**
     * 状态 42：有方向输入时切换到状态 43
     */
    public final void onAttackFinished() {
        // In state 42 any direction value 1 to 8 switches to 43. When the facing differs, frames
        // are reset and the sprite redrawn first.
        switch (actionState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                    setState((short) 43);
                    return;
                }
                setState((short) 43);
                break;
        }
    }

    /**
     * 状态 43：无输入时回到状态 42，有方向输入时移动
     */
    public final void onSkillCast() {
        // Idle input returns to 42. A direction moves one step along attrs[15] at speed stats[2],
        // which setState loads from getTileRow.
        switch (actionState) {
            case 0:
                setState((short) 42);
                return;

            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();
                }
                // moveStep takes the same speed for both arguments here and in every other
                // movement call in this class.
                moveStep(attrs[15], stats[2], stats[2]);
                break;
        }
    }

    /**
     * 状态 0 下的输入处理
     */
    public final void onWalkState() {
        // Combo actions 19 to 22 map to states 11, 12, 13 and 9. 18 tries a hit, 17 goes to state
        // 3, 9 to 16 to state 2, and 1 to 8 to state 1.
        switch (actionState) {
            case 22:
                setState((short) 9);
                break;
            case 21:
                setState((short) 13);
                break;
            case 20:
                setState((short) 12);
                break;
            case 19:
                setState((short) 11);
                return;
            case 18:
                // Only the first enemy in Game.activeIds that reports isHitBy takes Game.hitPower,
                // and that success moves to state 19. A miss on all of them moves to state 5.
                // Every non-null object there must be an Enemy for the cast.
                boolean hit = false;
                for (int i = 0; i < Game.activeCount; i++) {
                    Enemy e = (Enemy) Game.findActor(Game.activeIds[i]);
                    if ((e == null) || (!e.isHitBy(this))) {
                        continue;
                    }
                    e.onHit(Game.hitPower);
                    hit = true;
                    break;
                }


                if (!hit) {
                    setState((short) 5);
                } else {
                    setState((short) 19);
                }

                return;
            case 17:
                setState((short) 3);
                return;
            case 16:
            case 15:
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9:
                setState((short) 2);
                return;
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();
                    setState((short) 1);
                    return;
                }
                setState((short) 1);
                return;
            case 0:
                // setState zeroes waitTicks, so after 41 idle frames in state 0 the hero moves to
                // state 21.
                waitTicks++;
                if (waitTicks > 40) {

                    setState((short) 21);
                    return;
                }
                break;
        }
    }

    /**
     * 状态 1 下的输入处理
     */
    public final void onMove() {
        // Grabs the first overlapping strikable target: it is turned to face the hero, put in
        // state 10 and placed one unit ahead on the facing side and one unit up, while the hero
        // enters state 14.
        if ((isGrounded()) && (targetIndex == -1) && (findTarget(0))) {

            Game.characters[targetIndex].spriteFlip = flipFor(attrs[16]);
            Game.characters[targetIndex].setState((short) 10);

            if (attrs[16] == 0) {
                Game.characters[targetIndex].attrs[8] = (short) (attrs[8] - 1);
            } else {
                Game.characters[targetIndex].attrs[8] = (short) (attrs[8] + 1);
            }
            Game.characters[targetIndex].attrs[9] = (short) (attrs[9] - 1);

            setState((short) 14);

            return;
        }
        // A direction opposite the current facing (see checkTurnBlock) stops walking instead of
        // turning.
        if (turnBlocked) {
            setState((short) 0);
            return;
        }

        switch (actionState) {
            case 22:
                setState((short) 9);
                break;
            case 21:
                setState((short) 13);
                break;
            case 20:
                setState((short) 12);
                break;
            case 19:
                setState((short) 11);
                return;
            case 18:
                boolean hit = false;
                for (int i = 0; i < Game.activeCount; i++) {
                    Enemy e = (Enemy) Game.findActor(Game.activeIds[i]);
                    if ((e == null) || (!e.isHitBy(this))) {
                        continue;
                    }
                    e.onHit(Game.hitPower);
                    hit = true;
                    break;
                }

                if (!hit) {
                    setState((short) 5);
                } else {
                    setState((short) 19);
                }

                return;
            case 17:
                setState((short) 3);
                return;
            // In state 1 the values 9 to 16 are ignored, which keeps the walk going without a
            // change.
            case 16:
            case 15:
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9:
                return;
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
                moveStep(attrs[15], stats[2], stats[2]);
                return;
            case 0:
                setState((short) 0);
                return;
        }
    }

    /**
     * 状态 2 下的输入处理
     */
    public final void onCharge() {
        // Same turn check as onMove. Here values 1 to 16 all move, 17 goes to state 4, and 18
        // faces by attrs[16] and enters state 9.
        if (turnBlocked) {
            setState((short) 0);
            return;
        }

        switch (actionState) {
            case 22:
                setState((short) 9);
                break;
            case 21:
                setState((short) 13);
                break;
            case 20:
                setState((short) 12);
                break;
            case 19:
                setState((short) 11);
                return;
            case 18:
                animRow = rowFor(attrs[16]);
                updateSprite();
                setState((short) 9);
                return;
            case 17:
                setState((short) 4);
                return;
            case 16:
            case 15:
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
                moveStep(attrs[15], stats[2], stats[2]);
                return;
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
                moveStep(attrs[15], stats[2], stats[2]);
                return;
            case 0:
                // waitTicks runs negative while idle. 0 becomes -1, then -2 and so on, so the
                // state returns to 0 on the sixth idle frame when it passes -5, after still moving
                // that frame.
                if (waitTicks > 0) {
                    waitTicks = -1;
                } else {
                    waitTicks--;
                }
                if (waitTicks < -5) {
                    setState((short) 0);
                }
                moveStep(attrs[15], stats[2], stats[2]);
                return;
        }
    }

    /**
     * 处理攻击状态下的连击逻辑并在倒计时结束后根据剩余攻击步数决定是否继续出招
     */
    public final void onAttackCheck() {
        // When grounded, an owner whose stats[13] is not negative gets owner.launch from the
        // hitbox's left and top edges while in range. Otherwise the hero attacks overlapping
        // targets itself. The row is then re-derived from attrs[16].
        if (isGrounded()) {

            if (((owner != null) && (owner.stats[13] >= 0))) {
                if ((owner != null) && (isInRange())) {
                    short x = getBounds()[0];
                    short y = getBounds()[1];
                    owner.launch((attrs[16] == 0), x, attrs[9], Math.abs(y - attrs[9]));
                }
            } else {
                attackNearby();
            }

            animRow = rowFor(attrs[16]);
            updateSprite();

        }

        switch (actionState) {
            // Presses of 18 before the timer ends only count bufferedAttacks. When the timer ends, a
            // buffered request advances the chain 5 → 6 → 7 → 5, and setState sets attackStep to
            // match. Example: in state 7, step 3 wraps to 0 and state 5.
            case 18:
                bufferedAttacks++;
                if (isTimerDone()) {
                    if (bufferedAttacks > 0) {
                        bufferedAttacks--;
                        attackStep++;
                    } else {
                        attackStep = 0;
                    }
                    if (attackStep > 2) {
                        attackStep = 0;
                        setState((short) (5 + attackStep));
                        return;
                    }
                    setState((short) (5 + attackStep));
                    return;
                }
                return;
            case 17:
                setState((short) 3);
                return;
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (isTimerDone()) {
                    setState((short) 1);
                }
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
                return;
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9:
                if (isTimerDone()) {
                    setState((short) 2);
                }
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();


                }
                return;
            // With idle input, a buffered request moves to the next chain state when the timer
            // ends. Past the third step, or with nothing buffered, it goes to state 0.
            case 0:
                if (isTimerDone()) {
                    if (bufferedAttacks > 0) {
                        bufferedAttacks--;
                        attackStep++;

                        if (attackStep > 2) {
                            attackStep = 0;
                            setState((short) 0);
                            return;
                        }

                        setState((short) (5 + attackStep));
                        return;
                    }
                    setState((short) 0);
                    return;
                }
                return;


            case 22:
                setState((short) 9);
                break;
            case 21:
                setState((short) 13);
                break;
            case 20:
                setState((short) 12);
                break;
            case 19:
                setState((short) 11);
        }
    }

    /**
     * 先攻击范围内的目标，再处理输入
     */
    public final void onStand() {

        // Hits land before any state change, so the attack frame counts even on the frame the
        // state ends.
        attackNearby();

        switch (actionState) {
            case 21:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                return;
            case 20:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                return;
            case 19:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                return;
            case 18:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                return;
            case 17:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                return;
            case 16:
            case 15:
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9:
                // Direction input keeps the hero moving and, once the timer ends, hands over to
                // state 2. Value 0 returns to state 0.
                if (isTimerDone()) {
                    setState((short) 2);
                }
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();


                }
                moveStep(attrs[15], stats[2], stats[2]);

                return;
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
                if (isTimerDone()) {
                    setState((short) 2);
                }
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
                moveStep(attrs[15], stats[2], stats[2]);

                return;
            case 0:
                if (isTimerDone()) {
                    setState((short) 0);
                }
                moveStep(attrs[15], stats[2], stats[2]);
                return;
        }
    }

    public final void tickWalk() {

        // tickWalk, tickRun and tickJump share one pattern: count frames, re-sync the sprite for
        // directions 1 to 4, hit overlapping targets, leave on timer, and keep moving along
        // attrs[15].
        waitTicks++;

        switch (actionState) {
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();


                }

        }
        attackNearby();

        if (isTimerDone()) {
            setState((short) 0);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void tickRun() {
        waitTicks++;
        switch (actionState) {
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();
                }
        }


        //攻击
        attackNearby();


        if (isTimerDone()) {
            setState((short) 0);
        }

        moveStep(attrs[15], stats[2], stats[2]);

    }

    public final void tickJump() {
        waitTicks++;

        switch (actionState) {
            case 4:
            case 3:
            case 2:
            case 1:
                if (attrs[15] != animRow) {
                    resetFrames();
                    updateSprite();

                }
        }

        attackNearby();


        // The jump holds past its timer while key 16 stays held.
        if ((isTimerDone()) && (!KeyInput.held(16))) {
            setState((short) 0);
        }

        moveStep(attrs[15], stats[2], stats[2]);

    }

    public final void tickIdle() {
        if (isTimerDone()) {
            setState((short) 0);
        }
    }

    public final void handleMountAttack() {
        // Each grounded frame pins the grabbed target one unit ahead and one up, puts it in state
        // 20 and passes damage (frame level - 1) * 20. Example: level 3 gives 40, level 1 gives 0.
        if ((isGrounded()) && (targetIndex != -1)) {
            Game.characters[targetIndex].animRow = rowFor(attrs[16]);
            Game.characters[targetIndex].spriteFlip = attrs[16];

            if (attrs[16] == 0) {
                Game.characters[targetIndex].attrs[8] = (short) (attrs[8] - 1);
            } else {
                Game.characters[targetIndex].attrs[8] = (short) (attrs[8] + 1);
            }

            Game.characters[targetIndex].attrs[9] = (short) (attrs[9] - 1);
            Game.characters[targetIndex].setState((short) 20);

            int frameLevel = 0;
            if (owner == null) {
                frameLevel = Game.tileLayers[attrs[6]].getFrameLevel(attrs[7], counters[0]);
            } else {
                frameLevel = Game.tileLayers[owner.attrs[6]].getFrameLevel(attrs[7] + owner.getSlotOffset(), counters[0]);
            }

            Game.characters[targetIndex].receiveHit(this, (frameLevel - 1) * 20);
        }

        if (isTimerDone()) {
            setState((short) 0);
        }


        // Combo action 20 replaces the current state with 12, even right after a timer-driven move
        // to state 0.
        switch (actionState) {
            case 20:
                setState((short) 12);
        }
    }

    public final void handleKnockback() {

        // Still attacks while knocked back. update() does not age the combo in this state.
        attackNearby();

        if (isTimerDone()) {
            setState((short) 0);
        }

    }

    public final void handleBlock() {
        if (isTimerDone()) {
            setState((short) 0);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleFall() {
        if (isTimerDone()) {
            setState((short) 0);
        }
        // Any input above 0 cancels state 21 at once.
        if (actionState > 0) {
            setState((short) 0);
        }
    }

    public final void handleDefend() {
        if (isTimerDone()) {
            setState((short) 0);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleStun() {
        // handleStun and handleStagger both end in state 22, whose handler returns to state 0 on
        // its own timer.
        if (isTimerDone()) {
            setState((short) 22);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleStagger() {
        if (isTimerDone()) {
            setState((short) 22);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleBurst() {
        // When state 33 or 34 ends, flag 8192 is set and flags 16 and 8 cleared. From then on
        // receiveHit and takeDamage ignore damage, canStrike and canSkill return false, and render
        // skips the HUD.
        if (isTimerDone()) {
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
        }
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleRecover() {

        // stats[8] is overwritten every frame with the configured base attrs[22] plus 5000.
        // attackNearby multiplies damage by stats[8], so hits in this state use that value.
        stats[8] = (short) (attrs[22] + 5000);


        attackNearby();

        if (isTimerDone()) {
            setState((short) 0);
        }
    }

    /**
     * 按当前输入设定速度 12 与朝向后移动并攻击
     */
    public final void handleAttackStart() {
        // Speed is fixed at 12 whatever getTileRow gave. The row is 1, 5 or 7 depending on the
        // direction value. Hits in state 37 add 500 to elapsedMillis.
        switch (actionState) {
            case 0:
                stats[2] = 12;
                animRow = 1;
                updateSprite();
                break;
            case 1:
            case 6:
            case 9:
            case 14:
                stats[2] = 12;
                animRow = 5;
                updateSprite();
                break;
            case 2:
            case 8:
            case 10:
            case 16:
                stats[2] = 12;
                animRow = 7;
                updateSprite();
                break;
            case 3:
            case 11:
            case 4:
            case 12:
                stats[2] = 12;
                animRow = 1;
                updateSprite();
                break;
            case 5:
            case 13:
                stats[2] = 12;
                animRow = 5;
                updateSprite();
                break;
            case 7:
            case 15:

                stats[2] = 12;
                animRow = 7;
                updateSprite();
                break;
        }
        attackNearby();
        moveStep(attrs[15], stats[2], stats[2]);
    }

    public final void handleRush() {

        // stats[6] is refilled to stats[7] every frame of this state.
        stats[6] = stats[7];


        // The hero is pinned 120 units right of cameraX unless that tile reads 1 on the map's
        // layer 2.
        if (Game.tileMap.getTileValue((byte) 2, Game.cameraX + 120, attrs[9]) != 1) {
            attrs[8] = (short) (Game.cameraX + 120);
        }


        if (isTimerDone()) {
            setState((short) 0);
        }

        // Grounded, in-range frames hit every active strikable target with damage (level - 1) * 20
        // and a sound. Unlike attackNearby there is no overlap check and no dodge roll.
        if ((isGrounded()) && (isInRange())) {
            Game.playSound(1, 400);
            hitLanded = false;

            for (int i = 0; i < Game.targetCount; i++) {
                Character target = Game.characters[Game.targetIds[i]];
                if ((target == null) || (!target.isActive()) || (!target.canStrike())) {
                    continue;
                }

                target.animRow = directionTo(target.attrs[8], attrs[8]);
                target.setState((short) (13 + getSpriteFrame()));

                int frameLevel = 0;
                if (owner == null) {
                    frameLevel = Game.tileLayers[attrs[6]].getFrameLevel(attrs[7], counters[0]);
                } else {
                    frameLevel = Game.tileLayers[owner.attrs[6]].getFrameLevel(attrs[7] + owner.getSlotOffset(), counters[0]);
                }

                target.receiveHit(this, (frameLevel - 1) * 20);
            }
        }
    }

    public final void handleFinish() {

        if (isTimerDone()) {
            setState((short) 0);
        }
    }

    public final void handleWait() {


        if (isTimerDone()) {
            setState((short) 0);
        }
    }

    public final void handleSkillApply() {
        if (isTimerDone()) {
            setState((short) 0);
            exitSkill();
        }
    }

    public final void handleReturn() {
        moveToward();
    }

    public final void moveToward() {


        // Horizontal distance is closed before vertical. Direction 1 moves toward a larger x, 0
        // toward a smaller x, 3 toward a larger y and 2 toward a smaller y. Equal positions keep
        // the default 1.
        int dir = 1;
        if (attrs[8] < targetX) {
            dir = 1;
        } else if (attrs[8] > targetX) {
            dir = 0;
        } else if (attrs[9] < targetY) {
            dir = 3;
        } else if (attrs[9] > targetY) {
            dir = 2;
        }

        if (dir != attrs[15]) {
            setDirection((short) dir);
        }

        spriteFlip = frameFor((short) dir);


        resetFrames();

        // Each failed step counts toward the four failures that end the return.
        if (!moveStep(attrs[15], 0, 0)) {
            moveFails++;
        }

        // Once posX or posY has passed the target along the travel axis, attrs[8] or attrs[9]
        // snaps to it so the equality check below can succeed.
        switch (attrs[15]) {
            case 0:
                if (posX < targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 1:
                if (posX > targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 2:
                if (posY < targetY) {
                    attrs[9] = targetY;
                }
                break;
            case 3:
                if (posY > targetY) {
                    attrs[9] = targetY;
                }
                break;
        }


        // Arriving, or four failed steps, restores homeDirection and state 0. A set flag 2048 is
        // cleared and lowers Character.enemyCount by one.
        if ((moveFails >= 4) || ((attrs[8] == targetX)
                && (attrs[9] == targetY))) {
            setState((short) 0);
            setDirection(homeDirection);
            spriteFlip = frameFor(homeDirection);

            resetFrames();
            if (hasFlag(2048)) {
                clearFlag(2048);
                Character.enemyCount -= 1;
            }
        }
    }

    /**
     * 绘制玩家、属性面板与连击效果等信息
     */
    public final void render(Graphics g, int sx, int sy) {
        // Without an owner the hero draws its own layer frame. With an owner it draws the owner's
        // layer at the slot-shifted index and then renders the owner.
        if (owner == null) {
            TileLayer layer = getLayer();
            if (layer == null) {
                return;
            }

            // 冷却期间隔帧闪烁
            if ((cooldown < 0) || ((cooldown > 0) && (cooldown % 2 == 0))) {
                // The frame is drawn only while cooldown is negative or positive and even. After a
                // hit sets 40, it shows on 40, 38, …, 2 and is hidden on odd values and on 0.
                layer.drawFrame(g, attrs[7], counters[0], sx, sy, (attrs[16] == 0));
            }

        }
        if (owner != null) {
            if ((cooldown < 0) || ((cooldown > 0) && (cooldown % 2 == 0))) {
                owner.getLayer().drawFrame(g, attrs[7] + owner.getSlotOffset(), counters[0], sx, sy, (attrs[16] == 0));

            }


            owner.render(g, sx, sy);
        }


        // Flag 8192, set when state 33 or 34 ends, hides the stat panel, label and bar.
        if (!hasFlag(8192)) {
            drawStats(g, sx, sy);
            drawLabel(g, sx, sy - 50);
            drawBar(g, sx, sy - 55);
        }
        // The level threshold is (level + 1) * 30 - 10: 50 at level 1 and 80 at level 2. The check
        // runs once per render call, so a surplus worth several levels takes several frames.
        if (Game.heroes[0].stats[12] >= (Game.heroes[0].stats[0] + 1) * 30 - 10) {

            Game.heroes[0].levelUp();
        }

        if (showCombo) {
            spawnEffect(4, Game.effectSheet, (short) 32, 0, 0, false, (byte) 1);
            showCombo = false;
            // Each decimal digit of the hit count becomes an effect frame 10 + digit. Example: 123
            // hits spawn frames 11, 12 and 13. The hundreds and tens digits only appear from 100
            // and 10 hits.
            int count = comboCount / 20;

            if (count >= 100) {
                spawnEffect(5, Game.effectSheet, (short) (10 + (count / 100)), 0, 0, false, (byte) 1);
            }
            if (count >= 10) {
                spawnEffect(6, Game.effectSheet, (short) (10 + ((count % 100) / 10)), 0, 0, false, (byte) 1);
            }
            if (count >= 0) {
                spawnEffect(7, Game.effectSheet, (short) (10 + (count % 10)), 0, 0, false, (byte) 1);
            }
        }

        // HUD sprites 4 to 7 sit at fixed screen positions. Sprite 8 follows player 0, converted
        // from world to screen by subtracting the camera.
        hudSprites[4].draw(g, 210, 100, 100);
        hudSprites[5].draw(g, 170, 100, 100);
        hudSprites[6].draw(g, 180, 100, 100);
        hudSprites[7].draw(g, 190, 100, 100);
        hudSprites[8].draw(g, Game.heroes[0].attrs[8] - Game.cameraX, Game.heroes[0].attrs[9] - Game.cameraY, 100);
    }

    public final byte[][] getSaveData() {
        return null;
    }

    public final boolean canStrike() {

        // stats[4] == -1 rules out a strike before the flag checks.
        if ((stats != null)
                && (stats[4] == -1)) {
            return false;
        }
        // Flags 16 and 8 must both be set and 8192 clear. The listed states block hits, and even
        // then cooldown must be 0 or -1.
        if ((hasFlag(16)) && (hasFlag(8))
                && (!hasFlag(8192))) {
            if (attrs[3] == 33) {
                return false;
            }
            if (attrs[3] == 20) {
                return false;
            }
            if (attrs[3] == 34) {
                return false;
            }
            if (attrs[3] == 23) {
                return false;
            }
            if (attrs[3] == 25) {
                return false;
            }
            if (attrs[3] == 11) {
                return false;
            }
            if (attrs[3] == 22) {
                return false;
            }
            if (attrs[3] == 37) {
                return false;
            }
            if (attrs[3] == 39) {
                return false;
            }
            if (attrs[3] == 40) {
                return false;
            }
            if (attrs[3] == 41) {
                return false;
            }
            if (attrs[3] == 38) {
                return false;
            }
            return cooldown <= 0;
        }
        return false;
    }

    public final boolean canSkill() {
        if ((stats != null)
                && (stats[4] == -1)) {
            return false;
        }
        if ((hasFlag(16))
                && (hasFlag(8))
                && (!hasFlag(8192))) {
            // Every state from 22 to 34 inclusive blocks a skill target.
            if ((attrs[3] < 22) || (attrs[3] > 34)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void checkTurnBlock() {
        // Cleared first, so a frame with no opposite-direction input never stays blocked.
        turnBlocked = false;


        // Odd values 3 to 15 set spriteFlip to 0 and even values 4 to 16 set it to 1. Values 1, 2,
        // 9 and 10 keep the current flip.
        switch (actionState) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                spriteFlip = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                spriteFlip = 1;
        }
        // Direction pairs (1, 9), (2, 10) and so on up to (8, 16) share a row. Value 0 and values
        // above 16 leave animRow unchanged.
        switch (actionState) {
            case 1:
            case 9:
                animRow = 2;
                break;
            case 2:
            case 10:
                animRow = 3;
                break;
            case 3:
            case 11:
                animRow = 0;
                break;
            case 4:
            case 12:
                animRow = 1;
                break;
            case 5:
            case 13:
                animRow = 4;
                break;
            case 6:
            case 14:
                animRow = 5;
                break;
            case 7:
            case 15:
                animRow = 6;
                break;
            case 8:
            case 16:
                animRow = 7;
        }


        // The block fires when the new row is the opposite of facing attrs[15] in the pairs 2/3,
        // 0/1, 4/7 and 5/6. Example: facing 3 with value 1 gives row 2, which is blocked. animRow
        // keeps the new value anyway.
        if ((animRow == 2) && (attrs[15] == 3)) {
            turnBlocked = true;
            return;
        }

        if ((animRow == 3) && (attrs[15] == 2)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 0) && (attrs[15] == 1)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 1) && (attrs[15] == 0)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 4) && (attrs[15] == 7)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 7) && (attrs[15] == 4)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 5) && (attrs[15] == 6)) {
            turnBlocked = true;
            return;
        }
        if ((animRow == 6) && (attrs[15] == 5)) {
            turnBlocked = true;
            return;
        }
    }

    /**
     * Rebuilt on every update(). 0 to 8 come from held keys, and higher values come from the
     * action column of a completed actionTable row.
     */
    private int actionState;

    private boolean turnBlocked = false;
    /**
     * The position in the 5/6/7 attack chain, from 0 to 2. setState resets it when leaving state
     * 0.
     */
    private int attackStep = 0;

    public final void updateActionState() {
        // Only one direct value wins per frame. The two two-key combinations and their single-key
        // alternatives (32 and 128) are checked before the single keys.
        actionState = 0;

        if (((KeyInput.held(65)) && (KeyInput.held(260)))
                || (KeyInput.held(32))) {
            actionState = 5;
        } else if (((KeyInput.held(65)) && (KeyInput.held(1032)))
                || (KeyInput.held(128))) {
            actionState = 6;
        } else if (KeyInput.held(65)) {
            actionState = 1;
        } else if (KeyInput.held(4098)) {
            actionState = 2;
        } else if (KeyInput.held(260)) {
            actionState = 3;
        } else if (KeyInput.held(1032)) {
            actionState = 4;
        }

        HomingEffect orb;
        // Every HomingEffect in phase 1 is stepped toward its target here, once per update(). All
        // entries of Game.effectList must be HomingEffect for the cast.
        for (int i = 0; i < Game.effectList.size(); i++) {
            orb = (HomingEffect) Game.effectList.elementAt(i);
            if (orb.phase == 1) {
                orb.bobOffset = 0;
                orb.flipped = false;
                orb.moveTowardTarget();
                Game.effectList.setElementAt(orb, i);
            }
        }


        // winner starts at row 0, whose priority is -1. So the first completed row with priority 0
        // or more overrides even a held-key value, and later completed rows win only with strictly
        // higher priority.
        int winner = 0;
        for (int i = 0; i < actionTable.length; i++) {


            // A completed row that loses the priority comparison keeps status -1 and can still win
            // on the next frame.
            if (actionTable[i][IDX_STATUS] == -1) {
                if (actionState == 0) {
                    actionState = actionTable[i][IDX_ACTION];
                    winner = i;

                    // The winning row returns to its start unless its required flag is 1 and the
                    // last key of its sequence is still held. Every enabled row here has required
                    // 0.
                    if (!((actionTable[i][IDX_REQUIRED] == 1)
                            && (KeyInput.held(requiredKeys[i][requiredKeys[i].length - 1])))) {
                        resetActionCounter(i);
                    }
                } else if (actionTable[i][IDX_PRIORITY] > actionTable[winner][IDX_PRIORITY]) {
                    // The displaced row is reset so only one completed combo is consumed per
                    // frame.
                    resetActionCounter(winner);

                    actionState = actionTable[i][IDX_ACTION];
                    winner = i;

                    if (!((actionTable[i][IDX_REQUIRED] == 1)
                            && (KeyInput.held(requiredKeys[i][requiredKeys[i].length - 1])))) {
                        resetActionCounter(i);
                    }
                }
            } else if (actionTable[i][IDX_STATUS] >= 0) {
                // Rows in progress age each frame. updateComboHits zeroes counter on every
                // matching press, so with period 6 a row resets after six frames without one.
                actionTable[i][IDX_COUNTER] += 1;
                if ((actionTable[i][IDX_COUNTER] % actionTable[i][IDX_PERIOD] == 0)) {
                    resetActionCounter(i);
                }
            }
        }
    }

    public final void resetActionCounter(int i) {
        // -1 resets every enabled row. Rows with status -2 stay disabled in both branches.
        if (i == -1) {

            for (int ii = 0; ii < actionTable.length; ii++) {
                //未开启
                if (!(actionTable[ii][IDX_STATUS] == -2)) {
                    actionTable[ii][IDX_STATUS] = 0;
                    actionTable[ii][IDX_COUNTER] = 0;
                }
            }
        } else if (!(actionTable[i][IDX_STATUS] == -2)) {
            actionTable[i][IDX_STATUS] = 0;
            actionTable[i][IDX_COUNTER] = 0;
        }
    }

    public final void updateComboHits() {

        // One press can advance every row expecting that key. Any row whose next key is not held
        // on a pressed frame drops back to its start, so an unrelated press breaks a partial
        // sequence.
        for (int ii = 0; ii < actionTable.length; ii++) {
            int status = actionTable[ii][IDX_STATUS];
            if (status >= 0) {
                // Example: row 1 needs {65, 65}. The first press moves status to 1, the second to
                // 2, which reaches the list length and becomes -1 (complete). updateActionState
                // then returns action 9.
                if ((KeyInput.held(requiredKeys[ii][status]))) {
                    actionTable[ii][IDX_STATUS] += 1;
                    actionTable[ii][IDX_COUNTER] = 0;
                    status = actionTable[ii][IDX_STATUS];

                    if (status >= requiredKeys[ii].length) {
                        actionTable[ii][IDX_STATUS] = -1;
                    }
                } else {
                    resetActionCounter(ii);
                }
            }
        }
    }


    public final void setState(short newState) {
        // The order matters. Hits and pause are cleared and frameIndex rolled back before
        // prevState is recorded. The per-state setup below then runs with frames reset and the new
        // code already in attrs[3].
        Character.resetHits();
        paused = false;
        frameIndex = lastFrameIndex;
        prevState = attrs[3];
        attrs[3] = newState;

        waitTicks = 0;

        resetFrames();
        updateSprite();


        // Leaving state 0 restarts the attack chain count.
        switch (prevState) {
            case 0:
                attackStep = 0;

                break;
        }

        // States 5, 6 and 7 set the chain position to 0, 1 and 2 and drop any buffered request and
        // grabbed target.
        switch (attrs[3]) {
            case 5:
                bufferedAttacks = 0;
                attackStep = 0;
                targetIndex = -1;
                break;
            case 6:
                bufferedAttacks = 0;
                attackStep = 1;
                targetIndex = -1;
                break;
            case 7:
                bufferedAttacks = 0;
                attackStep = 2;
                targetIndex = -1;
                break;
            case 1:
                targetIndex = -1;
                break;
            case 11:
                animRow = rowFor(attrs[16]);
                updateSprite();
                if (!usingSkill) {

                    // Example: stats[6] at 500 cannot pay 600, so message 8 is shown and setState
                    // recurses into the previous state. That inner call finishes the setup, and
                    // this call returns early.
                    if ((stats[6] - 600) < 0) {
                        Game.showMessage(8, "", 0x1eff00, 0xff0000);
                        setState(prevState);
                        return;
                    }
                    stats[6] -= 600;
                }
                break;
            case 12:
                animRow = rowFor(attrs[16]);
                updateSprite();

                if (!usingSkill) {

                    if ((stats[6] - 600) < 0) {
                        Game.showMessage(8, "", 0x1eff00, 0xff0000);
                        setState(prevState);
                        return;
                    }
                    stats[6] -= 600;
                }
                break;
            case 20:
                // 40 frames of cooldown block canStrike and make render blink.
                cooldown = 40;
                break;
            case 33:
                cooldown = 40;
                break;

            case 34:
                cooldown = 40;


        }

        // Animation and speed follow the new state. stats[2] takes the layer's step for the
        // current frame, which every moveStep call below uses.
        selectAnimation();
        stats[2] = (short) getTileRow();

        // Visible states spawn effect frame 11 for the listed states and 10 otherwise, at the
        // hero's position.
        if (visible) {
            boolean flip = false;
            switch (attrs[3]) {
                case 4:
                case 3:
                case 9:
                case 8:
                case 10:
                case 11:
                case 25:
                case 33:
                case 34:
                    flip = true;
                    break;
            }
            if (flip) {
                spawnEffect(0, Game.spriteSheet, (short) 11, attrs[8], attrs[9], false, (byte) -1);
            } else {
                spawnEffect(0, Game.spriteSheet, (short) 10, attrs[8], attrs[9], false, (byte) -1);
            }
        }
    }


    public final boolean findTarget(int goal) {
        // targetIndex is cleared first, so a failed search always leaves -1.
        targetIndex = -1;

        // Goal 0 needs canStrike and goal 1 needs canSkill. Both return the first entry in
        // Game.targetIds order whose hit box overlaps this hero's bounds, and store its character
        // index, not the loop index.
        switch (goal) {
            case 0:
                for (int i = 0; i < Game.targetCount; i++) {
                    if (((Game.characters[Game.targetIds[i]]) != null)
                            && (receiveHitAllowed(Game.characters[Game.targetIds[i]]))
                            && (Game.characters[Game.targetIds[i]].isActive())
                            && (Game.characters[Game.targetIds[i]].canStrike())
                            && (Dialog.overlaps(getBounds(), Game.characters[Game.targetIds[i]].getHitBox()))) {
                        targetIndex = Game.targetIds[i];
                        return true;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < Game.targetCount; i++) {
                    if (((Game.characters[Game.targetIds[i]]) != null)
                            && (receiveHitAllowed(Game.characters[Game.targetIds[i]]))
                            && (Game.characters[Game.targetIds[i]].isActive())
                            && (Game.characters[Game.targetIds[i]].canSkill())
                            && (Dialog.overlaps(getBounds(), Game.characters[Game.targetIds[i]].getHitBox()))) {
                        targetIndex = Game.targetIds[i];
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    public final void attackNearby() {
        // Nothing happens off the ground or outside frame levels 1 to 7. In those cases strikeAll
        // is skipped too.
        if (!isGrounded())
            return;


        if (!isInRange()) {
            return;
        }

        hitLanded = false;


        for (int i = 0; i < Game.targetCount; i++) {
            Character target = Game.characters[Game.targetIds[i]];
            if ((target == null) || (!receiveHitAllowed(target)) || (!target.isActive())) {
                continue;
            }

            // The target must be strikable and its hit box must overlap the bounds from getBounds.
            if (target.canStrike() &&
                    (Dialog.overlaps(getBounds(), target.getHitBox()))) {
                // A target in states 4 to 8 avoids the hit when Dialog.chance(stats[18] / 3, 100)
                // is true. Any other target avoids it when Dialog.chance(stats[18], 100) is true.
                // An avoided hit puts the target in state 9.
                if ((((target.attrs[3] != 4)
                        && (target.attrs[3] != 5)
                        && (target.attrs[3] != 6)
                        && (target.attrs[3] != 7)
                        && (target.attrs[3] != 8))
                        || (!Dialog.chance(target.stats[18] / 3, 100)))
                        && (((target.attrs[3] == 4)
                        || (target.attrs[3] == 5)
                        || (target.attrs[3] == 6)
                        || (target.attrs[3] == 7)
                        || (target.attrs[3] == 8))
                        || (!Dialog.chance(target.stats[18], 100)))) {
                    // The target turns toward the attacker and enters reaction state 13 plus this
                    // frame's hit type.
                    target.animRow = directionTo(target.attrs[8],
                            attrs[8]);
                    target.setState((short) (13 + getSpriteFrame()));

                    int frameLevel = 0;
                    if (owner == null) {
                        frameLevel = Game.tileLayers[attrs[6]].getFrameLevel(attrs[7], counters[0]);
                    } else {
                        frameLevel = Game.tileLayers[owner.attrs[6]].getFrameLevel(attrs[7] + owner.getSlotOffset(), counters[0]);
                    }
                    // roll ends in 0..99, and the values 0 to 10 count as critical.
                    int roll = new Random().nextInt();
                    if (roll < 0) {
                        roll = -roll;
                    }

                    // 约 11% 的概率暴击，伤害加倍
                    roll = roll % 100;
                    if (roll <= 10) {
                        // stats[8] is doubled in place, so both the damage argument and the
                        // attacker.stats[8] that receiveHit reads are doubled. Example: stats[8]
                        // 15 at level 3 passes 30 normally and 60 on a critical. Halving
                        // afterwards restores 15.
                        stats[8] *= 2;
                        critical = true;
                    }

                    target.receiveHit(this, (frameLevel - 1) * stats[8]);
                    if (roll <= 10) {
                        stats[8] /= 2;
                    }
                    critical = false;


                    // Frame levels above 4 also play sound 1.
                    if (frameLevel > 4) {
                        Game.playSound(1, 400);
                    }
                    hitLanded = true;


                    // Example: 67 becomes 87, then 80, which is 4 hits. The frame-based part of
                    // the count is discarded on every hit.
                    comboCount += 20;
                    comboCount = (comboCount / 20) * 20;
                    showCombo = true;

                    // The message appears only when the hit count reaches a multiple of 10.
                    if (((comboCount / 20) / 10) > 0) {
                        if ((((comboCount / 20) % 10) == 0)
                                && ((comboCount % 10) == 0)) {
                            int textIndex = (comboCount / 20) / 10;

                            if (textIndex > 5) {
                                textIndex = 5;
                            }
                            Game.showMessage(5, comboTexts[textIndex], 0xfff600,
                                    0xff0000);
                        }
                    }
                    // Chain and movement states 5 to 13 add 2 + 2 × hits milliseconds, so the
                    // third hit adds 8. That brings the minute check in update() closer.
                    switch (attrs[3]) {
                        case 13:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 12:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 11:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 10:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 9:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 8:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 7:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 6:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 5:
                            addTime(2 + ((comboCount / 20) * 2));
                            break;
                        case 37:
                            addTime(500);
                    }
                } else {
                    // Target states 4 to 8 use a third of stats[18] as the dodge value.
                    target.setState((short) 9);
                }
            }
        }

        // A second pass over Game.nearbyIds always follows once the grounded and in-range checks
        // passed, whether or not any target was hit.
        strikeAll();
    }

    public final boolean receiveHit(Character attacker, int damage) {
        // Flag 8192 makes the hero ignore all damage, and the call reports false.
        if (hasFlag(8192)) {
            return false;
        }
        if (owner != null) {
            owner.onAttackFinished();
        }

        // Total damage is attacker.stats[8] + damage + own stats[9], subtracted only when it is
        // not negative, so a hit never heals. Example: 10 + 40 + (-5) takes 45.
        if (((attacker.stats[8] + damage) + stats[9]) >= 0) {
            stats[4] -= ((attacker.stats[8] + damage) + stats[9]);
        }

        // Reaching 0 or below enters state 33 (cooldown 40, animation 31) and sets flag 16384.
        if (stats[4] <= 0) {
            setState((short) 33);
            setFlag(16384);

        }

        // Taking a hit drops any grabbed target back to state 1.
        if (targetIndex != -1) {
            Game.characters[targetIndex].setState((short) 1);
            targetIndex = -1;
        }
        return true;
    }

    public final void takeDamage(int damage) {
        if (hasFlag(8192)) {
            return;
        }
        if (owner != null) {
            owner.onAttackFinished();
        }


        // The raw amount is subtracted without attack or stats[9] terms and without a non-negative
        // check. A grabbed target is not released here.
        stats[4] -= damage;
        if (stats[4] <= 0) {
            setState((short) 33);
            setFlag(16384);
        }
    }

    private void strikeAll() {
        // Targets in Game.nearbyIds that are strikable and overlapping take a fixed (level - 1) *
        // 20. There is no dodge roll, no reaction state and no combo credit, but the hit still
        // sets hitLanded.
        for (int i = 0; i < Game.nearbyCount; i++) {
            Character target = Game.characters[Game.nearbyIds[i]];
            if ((target == null) || (!receiveHitAllowed(target)) || (!target.canStrike()) || (!Dialog.overlaps(getBounds(), target.getHitBox()))) {
                continue;
            }

            int frameLevel = 0;
            if (owner == null) {
                frameLevel = Game.tileLayers[attrs[6]].getFrameLevel(attrs[7], counters[0]);
            } else {
                frameLevel = Game.tileLayers[owner.attrs[6]].getFrameLevel(attrs[7] + owner.getSlotOffset(), counters[0]);
            }
            target.receiveHit(this, (frameLevel - 1) * 20);
            hitLanded = true;
        }
    }

    public final void addTime(int addMs) {
        // Hits feed this, so combat speeds up the minute threshold checked in update().
        elapsedMillis += addMs;
    }

    public final boolean hasAttackFrames() {

        // Paused browsing needs at least two frames to move between.
        if (attackFrames[Game.skillSlot].length <= 1) {
            return false;
        }
        return true;
    }

    public final void advanceFrame() {
        // Steps forward and wraps. With length 3 the sequence is 0, 1, 2, 0.
        if (frameIndex < attackFrames[Game.skillSlot].length) {
            frameIndex++;
        }
        if (frameIndex >= attackFrames[Game.skillSlot].length) {
            frameIndex = 0;
        }
    }

    public final void retreatFrame() {
        // Steps back and wraps to the last frame. With length 3: 0, 2, 1, 0.
        if (frameIndex > 0) {
            frameIndex--;
            return;
        }
        frameIndex = attackFrames[Game.skillSlot].length - 1;
    }

    public final boolean syncFrame() {
        // Commits the browsed frame, switches attrs[6] to that layer value, and reports whether
        // anything changed.
        if (lastFrameIndex != frameIndex) {
            lastFrameIndex = frameIndex;
            attrs[6] = attackFrames[Game.skillSlot][frameIndex];
            return true;
        }
        return false;
    }

    public final boolean hasSkillFrames() {

        // A single entry is enough, unlike hasAttackFrames.
        if (skillFrames[Game.skillSlot].length == 0) {
            return false;
        }
        return true;
    }

    public final void enterSkill() {

        // Swaps the active layer to the skill row at the committed frame index.
        attrs[6] = skillFrames[Game.skillSlot][frameIndex];
        usingSkill = true;
    }

    public final void exitSkill() {
        // Restores the attack layer for the same frame index.
        attrs[6] = attackFrames[Game.skillSlot][frameIndex];

        usingSkill = false;
    }

    public final void levelUp() {

        // The threshold is subtracted rather than zeroed, so surplus carries over. Example: 60 at
        // level 1 leaves 10 at level 2.
        stats[12] -= (stats[0] + 1) * 30 - 10;

        stats[0]++;


        // stats[14], stats[5] and stats[7] each grow by 10, and stats[4] and stats[6] refill to
        // the new caps.
        stats[14] += 10;

        stats[5] += 10;
        stats[7] += 10;
        stats[4] = stats[5];
        stats[6] = stats[7];


        // Entering state 20 also arms the 40-frame cooldown.
        setState((short) 20);

        spawnEffect(8, Game.effectSheet, (short) 33, 0, 0, false, (byte) 1);
    }


    public final Item findEquip(int id) {

        // Scans every key and parses it. A key that is not numeric makes Integer.parseInt throw,
        // and no match returns null.
        Enumeration keys = equipment.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (Integer.parseInt(key) == id) {
                return (Item) equipment.get(key);
            }
        }
        return null;
    }

    public final boolean addEquip(Item item) {

        // Items judged the same by Item.isSameItem stack by raising counts[2]. A new item is
        // stored under its id, replacing any entry with that id that was not judged the same.
        Enumeration keys = equipment.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item it = (Item) equipment.get(key);
            if (Item.isSameItem(it, item)) {
                it.counts[2]++;
                return true;
            }
        }

        // A newly stored item starts one above its incoming counts[2].
        item.counts[2]++;
        equipment.put(String.valueOf(item.getId()), item);

        System.out.println("增加装备： " + item.getName());

        return true;
    }

    public final boolean removeEquip(int id, int count) {
        Item it;

        // Negative ids are refused before the lookup.
        if ((id < 0)) {
            return false;
        }

        it = (Item) equipment.get(String.valueOf(id));

        if (it != null) {
            // Removing the whole stack or more deletes the entry. Example: 3 held, 3 removed.
            // Equipped slots 27 to 31 are not touched here.
            if ((it.counts[2] - count) > 0) {
                it.counts[2] -= count;
            } else {

                equipment.remove(String.valueOf(id));
            }
            return true;
        }
        return false;
    }


    public final boolean equipItem(int id) {

        // The id must be present in equipment, and getType must be 0 to 4. Otherwise equipIndex
        // stays -1 before the stats index.
        Item item = (Item) equipment.get(String.valueOf(id));

        // Requires the level in stats[0] to be at least getLevelReq(2).
        if (this.stats[0] < item.getLevelReq(2)) {
            return false;
        }

        int equipIndex = -1;
        switch (item.getType()) {
            case 0:
                equipIndex = 27;
                // Subtype 0 sets stats[41] to 0, subtype 1 to 2, and subtype 2 to 1.
                short subType = item.getSubType();
                if (subType == 0) {
                    this.stats[41] = 0;
                    break;
                }
                if (subType == 1) {
                    this.stats[41] = 2;
                    break;
                }
                if (subType == 2) {
                    this.stats[41] = 1;
                }
                break;
            case 1:
                equipIndex = 28;
                break;
            case 2:
                equipIndex = 29;
                break;
            case 3:
                equipIndex = 30;
                break;
            case 4:
                equipIndex = 31;
                break;

        }
        // A filled slot is emptied first through unequipItem, which takes away that item's bonuses
        // before the new ones are added.
        if (this.stats[equipIndex] != -1) {
            unequipItem(this.stats[equipIndex]);
        }


        this.stats[equipIndex] = (short) id;
        short[] effects = item.getEffects();
        // Effect indices 2, 4, 5 and 6 add to stats 5, 7, 8 and 9. Other indices are ignored.
        // unequipItem subtracts the same mapping.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != 0) {
                switch (i) {
                    case 2:
                        this.stats[5] += effects[i];
                        break;
                    case 4:
                        this.stats[7] += effects[i];
                        break;
                    case 5:
                        this.stats[8] += effects[i];
                        break;
                    case 6:
                        this.stats[9] += effects[i];
                        break;

                }
            }


        }
        refreshStats();

        return true;
    }

    public final boolean unequipItem(int id) {
        // The item must still be in equipment so its type and effects can be read back.
        Item item = (Item) equipment.get(String.valueOf(id));

        int equipIndex = -1;
        switch (item.getType()) {
            case 0:
                equipIndex = 27;
                break;
            case 1:
                equipIndex = 28;
                break;
            case 2:
                equipIndex = 29;
                break;
            case 3:
                equipIndex = 30;
                break;
            case 4:
                equipIndex = 31;
                break;
        }

        // The slot is marked empty before the bonuses are reversed. refreshStats then runs on the
        // reduced values.
        this.stats[equipIndex] = -1;

        short[] effects = item.getEffects();
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != 0) {
                switch (i) {
                    case 2:
                        this.stats[5] -= effects[i];
                        break;
                    case 4:
                        this.stats[7] -= effects[i];
                        break;
                    case 5:
                        this.stats[8] -= effects[i];
                        break;
                    case 6:
                        this.stats[9] -= effects[i];
                        break;
                }
            }
        }
        refreshStats();

        return true;
    }

    public final boolean addItem(Item item) {
        // Stacking stops at 999 when an item is judged the same.
        Enumeration keys = items.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item it = (Item) items.get(key);
            if (Item.isSameItem(it, item)) {
                it.counts[2]++;
                if (it.counts[2] > 999) {
                    it.counts[2] = 999;
                }
                return true;
            }
        }

        // The 999 cap applies only to stacking. A new entry takes its incoming count plus one.
        item.counts[2]++;
        items.put(String.valueOf(item.getId()), item);
        System.out.println("增加物品： " + item.getName());
        return true;
    }

    public final boolean useItem(int id) {

        // The id must be present in items, since the count is read without a null check.
        Item it = (Item) items.get(String.valueOf(id));

        if (it.counts[2] > 0) {
            it.counts[2]--;

            int i = 0;

            short[] effects = it.getEffects();
            // Effect index 1 adds to stats[4] and index 3 adds to stats[6]. No cap is applied
            // here.
            for (i = 0; i < effects.length; i++) {
                if (effects[i] != 0) {
                    switch (i) {
                        case 1:
                            this.stats[4] += effects[i];
                            break;
                        case 3:
                            this.stats[6] += effects[i];
                            break;
                    }
                }
            }

            refreshStats();
            // The entry is deleted once its last unit is used.
            if (it.counts[2] <= 0) {

                items.remove(String.valueOf(id));
            }
            return true;
        }
        return false;
    }

    public final boolean useItemObject(Item item) {
        // Looks up by id, so the stored Item for that id is used, not necessarily this instance.
        return useItem(item.getId());
    }


    public final boolean discardItem(int id, int count) {
        Item item;

        // A missing id prints a message with the id masked by 0xfff and returns false.
        if ((item = (Item) items.get(String.valueOf(id))) == null) {

            System.out.println("丢弃的物品不存在，id =  " + (id & 0xfff));
            return false;
        }

        // Example: holding 2 and discarding 5 drives counts[2] to -3 and removes the entry.
        // Holding 5 and discarding 2 leaves 3.
        if ((item.counts[2] - count) > 0) {
            item.counts[2] -= count;
            return true;
        }

        item.counts[2] -= count;

        items.remove(String.valueOf(id));

        return true;
    }


    public final int getItemCount(int type) {
        // Types 0 to 3 map to fixed item ids. Any other type looks up key "0".
        int id = 0;
        Item item;
        if (type == 0) {
            id = 4105;
        } else if (type == 1) {
            id = 4106;
        } else if (type == 2) {
            id = 4107;
        } else if (type == 3) {
            id = 4108;
        }

        // A missing item counts as 0.
        if ((item = (Item) items.get(id + "")) == null) {
            return 0;
        }

        return item.counts[2];


    }

    //从另一个玩家复制装备与物品
    public final void copyFrom(Hero source) {
        // A null source leaves everything unchanged.
        if (source == null) {
            return;
        }

        // The new tables hold the source's Item objects themselves, re-keyed by getId. Count
        // changes made through one hero therefore show in the other.
        equipment = new Hashtable();
        Enumeration sourceKeys = source.equipment.keys();

        while (sourceKeys.hasMoreElements()) {
            String key = (String) sourceKeys.nextElement();
            Item sourceItem = (Item) source.equipment.get(key);
            equipment.put(sourceItem.getId() + "", sourceItem);
        }

        items = new Hashtable();
        sourceKeys = source.items.keys();
        while (sourceKeys.hasMoreElements()) {
            Item sourceItem = (Item) source.items.get(sourceKeys.nextElement());
            items.put(sourceItem.getId() + "", sourceItem);
        }

        // Slots 28, 29 and 31 come from Game.savedEquipSlots, which are then set to -1, -1 and -2.
        // Slots 27 and 30 keep their values.
        stats[28] = Game.savedEquipSlots[0];
        stats[29] = Game.savedEquipSlots[1];
        stats[31] = Game.savedEquipSlots[2];
        Game.savedEquipSlots[0] = -1;
        Game.savedEquipSlots[1] = -1;
        Game.savedEquipSlots[2] = -2;
    }


}
