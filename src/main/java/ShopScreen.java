/*
 * Runs the in-game shop as a state machine keyed on shopState: drawScreen paints whatever the
 * current state shows, onKey moves between states, and onPointer turns touch hits into the same
 * fire and back keys. Items bought for gold are handled inside onKey. Paid items go either through
 * startPurchase, which hands a batch of SMS messages to a PopupBox, or through a NetPayScreen
 * account dialog; both report back to onInputResult, which calls applyPurchase to grant the item.
 * enterShop must run first to create the instance and fill the static tables that the list and
 * confirmation screens index. leaveShop clears them and returns the game screen to the menu state
 * 1 or the battle state 5. The one-time purchase flags, totalSpent and rewardTier are static, so
 * they outlive each shop instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 商店界面（控制器）。
 * 管理商城四个分栏（短信服务/道具商店/装备商店/领取奖励）、
 * 购买确认流程、支付路由（手机付费/逍遥币付费）以及购买结果的统一分发。
 */
public final class ShopScreen implements PayCallback {

    // 当前商店状态：0=主页 1=短信服务列表 2=购买确认 3=购买成功提示
    // 5=支付方式选择 6=逍遥币支付中 7=短信发送中 8=商品列表 9=领取奖励
    public static byte shopState = 0;

    // 短信服务列表中每条记录的商品ID（smsLib 表第一列）
    public static int[] itemIds;

    // 各商品的计费代码
    private static String[] shopCodes = {"06", "13", "15", "36", "30", "01", "02", "16"};

    /**
     * Indexed by item ID minus one, both in the SMS confirmation screen and in startPurchase.
     * Reloaded on every enterShop and set to null by leaveShop.
     */
    private static String[] sureNotes;             // 确认购买提示语

    // 短信服务列表：商品名称 和 确认提示语
    private static String[] menuItems;
    /**
     * Filled in parallel with menuItems, but the purchase success screen reads it with
     * pendingItemId minus one, so it is indexed by item ID rather than by list position.
     */
    private static String[] confirmMessages;

    // 领取奖励
    public static boolean rewardClaimed;  // 奖励是否已领取

    // 资源
    private Image arrowImage;          // 光标指示箭头
    /**
     * Loaded lazily on the first frame of the item list state, together with numberImage.
     */
    private Image moneyImage;
    private Image numberImage;

    // 菜单状态
    byte selectedIndex;           // 短信服务列表选中项
    /**
     * Also read by onInputResult to decide whether the gold bonus and spending total apply, so it
     * must still hold the chosen method when the payment result arrives. It stays 0 when the
     * payment choice screen is skipped.
     */
    private byte subSelectedIndex;        // 支付方式选中项(0=手机付费, 1=逍遥币付费)
    /**
     * 1 and 2 also select the price table in priceOf. Any other value gives a price of 0.
     */
    private byte shopTab;                 // 商店主页选中项
    /**
     * Created only when account payment is chosen. While it is non-null, onInputResult copies the
     * entered account name and password from it.
     */
    private NetPayScreen dialog;

    /**
     * A new box is created for each startPurchase. It is drawn and given keys only in state 7.
     */
    private PopupBox popupBox;

    /**
     * Created on the first draw and cleared on every later one, because each state adds its lines
     * again on every frame.
     */
    private TextBox textBox;

    /**
     * IDs parsed from shop.bin for the current tab. itemCursor indexes it directly, and priceOf
     * and the confirmation text read the entry under the cursor.
     */
    private short[] itemList;            // 道具/装备商店物品列表

    private String[] tabNames = {"短信服务", "道具商店", "装备商店", "领取奖励"};

    /**
     * An absolute index into itemList, not a row on screen. The row it appears on is itemCursor
     * minus scrollOffset.
     */
    private byte itemCursor;             // 商品列表光标
    /**
     * Computed when a shop tab is opened, from the screen height and rowHeight.
     */
    private byte visibleRows;            // 可见行数
    /**
     * Index of the first item drawn. The list shows itemList[scrollOffset] up to visibleRows
     * entries.
     */
    private byte scrollOffset;           // 滚动偏移

    private int rowHeight;

    /**
     * In state 2, true means a gold purchase from the item list (or item 8), and false means an
     * SMS purchase confirmation. It picks both the text drawn and the action taken on fire.
     */
    boolean confirming;          // 是否处于购买确认状态

    /** 不支持短信时的警告文本 */
    private String warningText = "当您的手机设置成离线或没有SIM卡时，您将无法进行短代服务操作！";
    /** 警告文本滚动位置 */
    private int warningScrollX = GameConfig.screenSize[0];

    /** 号段前缀组A */
    private static String[] smsPrefixesA = {"210"};
    /** 号段前缀组B */
    private static String[] smsPrefixesB = {"290", "910", "911", "912", "913", "914", "915", "916", "917", "919"};

    /** 号段前缀组C */
    private static String[] smsPrefixesC = {"250", "511", "519", "510", "512", "516", "517", "527", "515", "523", "513", "514", "520", "518"};
    /** 号段前缀组D */
    private static String[] smsPrefixesD = {"551", "559", "557", "563", "553", "552", "562", "558", "555", "565", "561", "556", "564", "554", "550"};

    /** 号段前缀组E */
    private static String[] smsPrefixesE = {"851", "856", "854", "859", "852", "858", "855", "853", "857"};

    // 一次性商品的购买标记
    static boolean vipUnlocked = false;  // 商品5已购买
    /**
     * Only ever set to 4, by applyPurchase. onKey treats 4 or more as already bought.
     */
    static byte potionCount;         // 商品2购买标记（达到4表示已购买）
    public static boolean extraUnlocked = false;  // 商品4已购买

    public static boolean premiumUnlocked = false; // 商品6已购买

    /**
     * Increased only when a mobile payment succeeds: 4 for item 6 and 2 for any other item. The
     * reward needs 12.
     */
    public static int totalSpent;               // 总消费金额（元）
    /**
     * Set to 2 when the spending reward is claimed.
     */
    public static byte rewardTier;             // 奖励倍数

    /**
     * Set by startPurchase, or just before opening the account dialog or buying item 8.
     * applyPurchase and the payment callback decide what to grant from it, not from the list
     * selection.
     */
    private int pendingItemId = 0;                // 开始支付时记录ID，支付完成后使用

    /**
     * Filled from the account dialog on each payment result and passed back into the next dialog,
     * so the credentials carry over between attempts.
     */
    public static String userName = "";
    public static String password = "";

    /**
     * 构造方法
     */
    public ShopScreen() {
        // Every instance starts on the shop home page with the first tab and the first SMS entry
        // selected.
        shopState = 0;
        shopTab = 0;
        selectedIndex = 0;
    }

    /**
     * 进入商店界面，初始化短信服务列表（首次）和光标图片。
     * @param cat 短信服务配置数据文件路径
     */
    public static void enterShop(String cat) {
        // A fresh instance replaces any earlier one, so cursor and list state never carry over.
        // Game screen state 7 is the state that onPointer requires before it handles touches.
        GameCanvas.instance.gameScreen.shopScreen = new ShopScreen();
        GameCanvas.instance.gameScreen.state = 7;
        // The player is saved on entry only when SMS is supported and the SIM is ready.
        if (GameConfig.smsSupported && GameConfig.simReady) {
            GameCanvas.instance.gameScreen.savePlayer();
        }
        ShopScreen screen = GameCanvas.instance.gameScreen.shopScreen;
        String data = BinParser.readFile(cat);
        // Each row of the smsLib table gives the item ID in column 0, the menu name in column 1
        // and the success message in column 2.
        String[][] smsTable = BinParser.parseTable(data, "smsLib:", "smsLibEnd", null, "\t");
        sureNotes = BinParser.parseLines(data, "sureNote:", "sureNoteEnd", "\t");
        // The lists are built only when menuItems is null, which holds on first entry and after
        // leaveShop. A missing table leaves them null.
        if (menuItems == null) {
            for (int i = 0; smsTable != null && i < smsTable.length; i++) {
                itemIds = BinParser.append(itemIds, BinParser.parseInt(smsTable[i][0]));
                menuItems = BinParser.append(menuItems, smsTable[i][1]);
                confirmMessages = BinParser.append(confirmMessages, smsTable[i][2]);
            }
        }
        // Loaded on the new instance only. The arrow is drawn only when the image loaded.
        screen.arrowImage = ImageLoader.load("/pic/arrow.gf");
    }

    // 绘制商店界面
    public final void drawScreen(Graphics g) {
        // Set on every frame, before anything is painted.
        InputHelper.setMode(3);
        DrawUtil.beginFrame(g);
        // 复用文本框
        if (textBox != null) {
            // Cleared rather than recreated, so the same box is reused every frame.
            textBox.clear();
        }else {
            textBox = new TextBox();
        }

        // Rows sit at y = 50 + i × (lineHeight + 1). With a line height of 16 the four tabs land
        // at 50, 67, 84 and 101, and the selected tab gets the outlined highlight.
        if (shopState == 0){
            for (int i = 0; i < tabNames.length; i++) {
                if (i == shopTab) {
                    BinParser.drawOutlinedText(g, tabNames[i],
                            GameConfig.screenSize[0] / 2, 50 + i * (BinParser.lineHeight + 1), 0xFFF000,0xF21F03, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(0x1A1918);
                    g.drawString(tabNames[i], GameConfig.screenSize[0] / 2, 50 + i * (BinParser.lineHeight + 1), Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else if (shopState == 1 || shopState == 5) {
            // 检查文本是否超出屏幕宽度
            if (BinParser.font.stringWidth(warningText) > GameConfig.screenSize[0]) {
                // 绘制红色警告文本
                g.setClip(3, 0, GameConfig.screenSize[0]-6, 100);
                // The clip keeps the scrolling text 3 pixels away from each side edge and inside
                // the top 100 pixels.
                g.setColor(0xFF0000);
                // 使用滚动的x坐标绘制文本
                g.drawString(warningText, warningScrollX, 5 + BinParser.lineHeight, Graphics.BOTTOM | Graphics.LEFT);

                // 更新滚动坐标
                warningScrollX -= 2; // 每次滚动2像素

                // 滚动到末尾后重置坐标
                if (warningScrollX < GameConfig.screenSize[0] - BinParser.font.stringWidth(warningText)) {
                    warningScrollX = GameConfig.screenSize[0];
                }
                // The full-screen clip is restored so that the menu drawn next is not cut off.
                g.setClip(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);
            } else {
                // 绘制静态警告文本
                g.setColor(0xFF0000);
                g.drawString(warningText, GameConfig.screenSize[0] / 2, 5 + BinParser.lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // 绘制菜单项
            for (int i = 0; i < menuItems.length; i++) {
                if (i == selectedIndex) {
                    // 高亮显示选中项
                    BinParser.drawOutlinedText(g, menuItems[i],
                            GameConfig.screenSize[0] / 2, 50 + i * (BinParser.lineHeight + 1), 0xFFF000,0xF21F03, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(0x1A1918);
                    g.drawString(menuItems[i], GameConfig.screenSize[0] / 2, 50 + i * (BinParser.lineHeight + 1), Graphics.HCENTER | Graphics.TOP);
                }
            }

            // The payment choice is drawn over the SMS list, so the list stays visible behind it.
            // The box starts 20 pixels from the left and is 40 pixels narrower than the screen.
            if (shopState == 5) {
                String[] payNames = {"手机付费", "逍遥币付费"};
                // 绘制支付方式背景框
                DrawUtil.drawBox(g, 3 * 4 + 4 * 2, GameConfig.screenSize[1] / 2 - BinParser.lineHeight - 6, GameConfig.screenSize[0] - (3 * 4 + 4 * 2) * 2, 2 * (BinParser.lineHeight + 6),
                        0x9B9281, 0x74665D);
                for (int i = 0; i < payNames.length; i++) {
                    if (i == subSelectedIndex) {
                        BinParser.drawOutlinedText(g, payNames[i],
                                GameConfig.screenSize[0] / 2, GameConfig.screenSize[1] / 2 - BinParser.lineHeight - 4 + i * (BinParser.lineHeight + 3), 0xFFF000,0xF21F03, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.setColor(0x000000);
                        g.drawString(payNames[i], GameConfig.screenSize[0] / 2, GameConfig.screenSize[1] / 2 - BinParser.lineHeight - 4 + i * (BinParser.lineHeight + 3), Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
        } else if (shopState == 6) {
            // The account dialog draws itself. Nothing is drawn until it exists.
            if (dialog != null) {
                dialog.paint(g);
            }
        } else if (shopState == 2) {
            if (confirming) {
                // Item 8 is bought for a fixed 2000 gold and has its own text. Other gold
                // purchases take the name from the item or equipment table of the current tab, for
                // the entry under the cursor.
                if (itemIds[selectedIndex] == 8) {// 秒杀
                    textBox.addLine("敌人太强打不过？无敌的秒杀作弊大法让您立即消灭眼前的任何敌人轻松胜利。", GameConfig.screenSize[0] - 20, null, 0x1A1918);
                    textBox.addLine("购买需金钱2000，是否购买？", GameConfig.screenSize[0] - 20, null, 0x0000FF);
                } else {
                    textBox.addLine(shopTab == 1 ?
                                    PlayerData.shopItemNames[PlayerData.itemIndex(itemList[itemCursor])] :
                                    (shopTab == 2 ? EquipData.equipNames[PlayerData.equipIndex(itemList[itemCursor])] : null)
                            , GameConfig.screenSize[0] - 20, null, 0x1A1918);
                    textBox.addLine("购买1个需金钱" + priceOf(shopTab) + "，是否购买？", GameConfig.screenSize[0] - 20, null, 0x0000FF);
                }
            } else {
                // The SMS confirmation text is looked up by item ID minus one, followed by the
                // channel's message text and a fixed send count.
                textBox.addLine(sureNotes[itemIds[selectedIndex] - 1], GameConfig.screenSize[0] - 20, null, 0x1A1918);
                textBox.addLine(ChannelConfig.smsMsg, GameConfig.screenSize[0] - 20, null, 0x0000FF);
                textBox.addLine("已成功发送0条，还需发送1条。是否发送？", GameConfig.screenSize[0] - 20, null, 0x1A1918);
            }

            // Leaves a 10-pixel margin, plus 20 more pixels at the bottom. The visible line count
            // is that height divided by the line height.
            textBox.setBounds(10, 10, GameConfig.screenSize[0] - 10, GameConfig.screenSize[1] - 10- 20, (GameConfig.screenSize[1] - 10- 20) / BinParser.lineHeight);
            textBox.draw(g, textBox, 1, true, false);
        } else if (shopState == 7) {
            popupBox.draw(g);
        } else if (shopState == 3) {
            // Uses pendingItemId, because the success screen belongs to the item just granted, not
            // to the current selection.
            textBox.addLine(confirmMessages[pendingItemId - 1], GameConfig.screenSize[0] - 20, null, 0x1A1918);

            textBox.addLine("购买成功，请注意及时存档！", GameConfig.screenSize[0] - 20, null, 0x0000FF);


            textBox.setBounds(10, 10, GameConfig.screenSize[0] - 10, GameConfig.screenSize[1] - 10- 20, (GameConfig.screenSize[1] - 10- 20) / BinParser.lineHeight);
            textBox.draw(g, textBox, 1, true, false);
        } else if (shopState == 8) {

            // Caps the drawn rows at the list length, so a short list never reads past its end.
            int rows = visibleRows;
            if (itemList.length < visibleRows) {
                rows = itemList.length;
            }
            int centerX = GameConfig.screenSize[0]/2;
            // 绘制滚动箭头
            if (itemList.length > visibleRows) {
                if (scrollArrowImage != null) {
                    g.drawRegion(scrollArrowImage,
                            9, 9, 9, 9, Sprite.TRANS_NONE,
                            GameConfig.screenSize[0]/2, 10 - GameCanvas.instance.arrowOffset, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawRegion(scrollArrowImage,
                            9, 0, 9, 9, Sprite.TRANS_NONE,
                            GameConfig.screenSize[0]/2, 15 + rowHeight * visibleRows + 5 + GameCanvas.instance.arrowOffset, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            // Row i shows itemList[i + scrollOffset]. The icon sits left of the centred text,
            // offset by the width of a four-character sample string plus 9 pixels.
            for (int i = 0; i < rows; i++) {
                if (shopTab == 1) {
                    if (i + scrollOffset == itemCursor) {
                        BinParser.drawOutlinedText(g,
                                PlayerData.itemLabels[PlayerData.itemIndex(itemList[i + scrollOffset])] + " x1",
                                centerX, 15 + i * rowHeight, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);

                    } else {
                        g.setColor(0x000000);
                        g.drawString(PlayerData.itemLabels[PlayerData.itemIndex(itemList[i + scrollOffset])] + " x1", centerX, 15 + i * rowHeight, Graphics.HCENTER | Graphics.TOP);
                    }
                    // 绘制物品图标（在文字左侧）
                    g.drawImage(PlayerData.itemImages[PlayerData.itemIndex(itemList[i + scrollOffset])],
                            centerX - BinParser.font.stringWidth("游戏人生") - 9,
                            15 + BinParser.lineHeight / 2 + i * rowHeight,
                            Graphics.HCENTER | Graphics.VCENTER);

                } else if (shopTab == 2) {
                    if (i + scrollOffset == itemCursor) {
                        BinParser.drawOutlinedText(g,
                                EquipData.equipLabels[PlayerData.equipIndex(itemList[i + scrollOffset])] + " x1",
                                centerX, 15 + i * rowHeight, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);

                    } else {
                        g.setColor(0x000000);
                        g.drawString(EquipData.equipLabels[PlayerData.equipIndex(itemList[i + scrollOffset])] + " x1", centerX, 15 + i * rowHeight, Graphics.HCENTER | Graphics.TOP);
                    }
                    // 绘制装备图标（在文字左侧）
                    g.drawImage(EquipData.equipImages[PlayerData.equipIndex(itemList[i + scrollOffset])],
                            centerX - BinParser.font.stringWidth("游戏人生") - 9,
                            15 + BinParser.lineHeight / 2 + i * rowHeight,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // The cursor arrow goes a further 15 pixels left of the icon and is shifted by
                // arrowOffset.
                if (i + scrollOffset == itemCursor) {
                    if (arrowImage != null) {
                        // 绘制选中项左侧的箭头指示图
                        g.drawRegion(arrowImage,
                                0, 0, 15, 15, Sprite.TRANS_NONE,
                                centerX - BinParser.font.stringWidth("游戏人生") - 9 - 15 - GameCanvas.instance.arrowOffset,
                                15 + BinParser.lineHeight / 2 + i * rowHeight,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }

            // 绘制价格显示
            g.setColor(0x000000);
            // Shows the price of the item under the cursor, taken from the current tab's table.
            g.drawString("价格: " + priceOf(shopTab), GameConfig.screenSize[0] / 2, GameConfig.screenSize[1] - 24, Graphics.BOTTOM | Graphics.HCENTER);
            if (moneyImage == null) {
                moneyImage = ImageLoader.load("/pic/money.gf");
                numberImage = ImageLoader.load("/pic/yellow_number.gf");
            }
            // 绘制货币图标和玩家金钱
            g.drawImage(moneyImage, GameConfig.screenSize[0] / 2 - 20, GameConfig.screenSize[1] - 13, Graphics.HCENTER | Graphics.VCENTER);

            if (numberImage != null) {
                // The player's gold is drawn with 6×7 digit images next to the money icon.
                BinParser.drawNumber(g, PlayerData.gold, GameConfig.screenSize[0] / 2,
                        GameConfig.screenSize[1] - 13 - 3, numberImage, 6, 7, Graphics.TOP | Graphics.LEFT);
            }
            // 加载滚动箭头图片
            if (scrollArrowImage == null) {
                scrollArrowImage = ImageLoader.load("/pic/jt2.gf");
            }
        } else if (shopState == 9) {

            // The reward needs 12 spent. The wording of the third line depends on whether that has
            // been reached.
            textBox.addLine("消费达到12元，可领取以后奖励：", GameConfig.screenSize[0] - 20, null, 0x1A1918);
            textBox.addLine("金钱20000 + 战斗中队伍全体能力2倍（生命气力除外）", GameConfig.screenSize[0] - 20, null, 0x0000FF);
            if (totalSpent >= 12) {
                textBox.addLine("当前消费" + totalSpent + "元(可以领取）", GameConfig.screenSize[0] - 20, null, 0x1A1918);
            } else {
                textBox.addLine("当前消费" + totalSpent + "元（消费未达到12元）", GameConfig.screenSize[0] - 20, null, 0x1A1918);
            }


            textBox.setBounds(10, 10, GameConfig.screenSize[0] - 10, GameConfig.screenSize[1] - 10- 20, (GameConfig.screenSize[1] - 10- 20) / BinParser.lineHeight);
            textBox.draw(g, textBox, 1, true, false);

        }
    }

    // 按键处理
    protected final void onKey(final int key) {
        // SMS service list.
        if (shopState == 1) { // 短信服务列表
            if (key == Canvas.FIRE || key == GameKeys.fire) {
                // 一次性商品已购买则不再购买
                boolean disabled = false;
                // Items 2, 4 and 5 are one-time purchases and are refused once bought. Other IDs
                // are always allowed here.
                if (itemIds[selectedIndex] == 2) {
                    if (potionCount >= 4) disabled = true;
                } else if (itemIds[selectedIndex] == 4) {
                    if (extraUnlocked) disabled = true;
                } else if (itemIds[selectedIndex] == 5) {
                    if (vipUnlocked) disabled = true;
                }
                if (disabled) {
                    GameCanvas.instance.showMessage("功能已购买", 8);
                    return;
                }
                // 需要选择支付方式时进入选择界面，否则直接发起短信支付
                if (GameConfig.confirmBuy) {
                    subSelectedIndex = 0;
                    shopState = 5;
                } else {
                    startPurchase(itemIds[selectedIndex]);
                }
            } else if (key == GameKeys.back) {
                // 返回商店主页
                shopState = 0;
            } else if (key == Canvas.UP) {
                // Up and down stop at the ends here, unlike the home tabs, which wrap.
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            } else if (key == Canvas.DOWN) {
                if (selectedIndex < menuItems.length - 1) {
                    selectedIndex++;
                }
            }
        } else if (shopState == 6) { // 逍遥币支付中
            // The account dialog reports its result through onInputResult, so this state never
            // changes the shop state itself.
            if (dialog != null) {
                // 将按键交给支付窗口处理
                dialog.onKeyPressed(key);

            }
        } else if (shopState == 5) { // 支付方式选择
            if (key == Canvas.FIRE || key == GameKeys.fire) {
                // Index 0 is mobile payment, and startPurchase records the item ID. For account
                // payment the ID is stored here instead, because startPurchase is not called. The
                // dialog gets a fixed amount of 200 whatever the item is.
                if (subSelectedIndex == 0) {
                    // 手机付费：发起短信支付
                    startPurchase(itemIds[selectedIndex]);
                } else {
                    // 逍遥币付费：弹出账号支付窗口
                    pendingItemId = itemIds[selectedIndex];
                    dialog = new NetPayScreen();
                    dialog.start(userName, password, 200, menuItems[selectedIndex], "018", "01", this);
                    shopState = 6;
                }
            } else if (key == GameKeys.back) {
                // 返回短信服务列表
                shopState = 1;
            } else if (key == Canvas.UP) {
                if (subSelectedIndex > 0) {
                    subSelectedIndex--;
                }
            } else if (key == Canvas.DOWN) {
                // There are only two options, so down moves only from 0 to 1.
                if (subSelectedIndex <= 0) {
                    subSelectedIndex++;
                }
            }
        } else if (shopState == 2) { // 购买确认
            // In this state only GameKeys.fire confirms, not Canvas.FIRE.
            if (key == GameKeys.fire) {
                // 确认购买
                if (confirming) {
                    if (itemIds[selectedIndex] == 8) {// 秒杀
                        // confirming is cleared only when the gold is enough, so a shortage keeps
                        // the confirmation open for another try or for back.
                        if (PlayerData.gold >= 2000) {
                            confirming = false;
                            PlayerData.gold -= 2000;
                            // 直接完成购买
                            pendingItemId = itemIds[selectedIndex];
                            applyPurchase();
                        } else {
                            GameCanvas.instance.showMessage("金钱不足", 8);
                        }
                    } else {// 其他道具、装备
                        // Cleared before any check, so whether the purchase succeeds or not, the
                        // screen goes back to the item list in state 8.
                        confirming = false;
                        if (shopTab == 1) {
                            // 检查物品是否达到上限
                            boolean atLimit = false;

                            if (PlayerData.ownedItems != null) {
                                for (int i = 0; i < PlayerData.ownedItems.length; i++) {
                                    // Refuses when the owned count plus one would exceed 99. For
                                    // example, a count of 99 gives 100 and is blocked, while 98 is
                                    // allowed.
                                    if (PlayerData.ownedItems[i][0] == itemList[itemCursor] && PlayerData.ownedItems[i][1] + 1 > 99) {
                                        atLimit = true;
                                        break;
                                    }
                                }
                            }
                            if (atLimit) {
                                GameCanvas.instance.showMessage("物品数目已达上限", 8);

                            } else {
                                // 购买成功
                                PlayerData.addItem(itemList[itemCursor], 1);
                                PlayerData.gold -= priceOf(shopTab);
                                GameCanvas.instance.showMessage("购买成功", 8);

                            }
                        } else if (shopTab == 2) {
                            // 统计装备背包中的装备数
                            short totalEquips = 0;
                            if (PlayerData.equipBags != null) {
                                for (int i = 0; i < PlayerData.equipBags.length; i++) {
                                    if (PlayerData.equipBags[i] != null) {
                                        totalEquips += PlayerData.equipBags[i].length;
                                    }
                                }
                            }
                            if (totalEquips >= BagLimits.maxSlots) {
                                GameCanvas.instance.showMessage("装备背包己满", 8);

                            } else {
                                // 购买成功
                                PlayerData.addEquip(itemList[itemCursor], -1);
                                PlayerData.gold -= priceOf(shopTab);
                                GameCanvas.instance.showMessage("购买成功", 8);
                            }
                        } else {
                            // For tabs other than 1 and 2, priceOf returns 0, so this branch
                            // charges nothing.
                            PlayerData.gold -= priceOf(shopTab);
                            GameCanvas.instance.showMessage("购买成功", 8);
                        }
                        shopState = 8;
                    }
                } else {
                    // 发起短信支付
                    startPurchase(itemIds[selectedIndex]);
                }

            } else if (key == GameKeys.back) {
                // Back from a gold confirmation returns to the list. Back from an SMS confirmation
                // returns to the SMS list.
                if (confirming) {
                    // 如果正在确认，返回确认前状态
                    confirming = false;
                    // Backing out of the item 8 purchase leaves the shop and hides the battle
                    // panel, setting mode 1.
                    if (itemIds[selectedIndex] == 8) {// 秒杀
                        // 离开商店并返回战斗
                        leaveShop();
                        GameCanvas.instance.gameScreen.battleHelper.hide();
                        BattleHelper.mode = 1;
                    } else {
                        shopState = 8;
                    }
                } else {
                    // 返回短信服务列表
                    shopState = 1;
                }
            }
        } else if (shopState == 7) { // 短信发送中
            // Keys go to the sending popup, which reports completion through onInputResult.
            popupBox.onKey(key);
        } else if (shopState == 3) { // 购买成功提示
            // Both keys leave the success message for the SMS list.
            if (key == GameKeys.fire || key == GameKeys.back) {
                shopState = 1;
            }
        } else if (shopState == 0) { // 商店主页
            if (key == GameKeys.back) {
                // 离开商店
                leaveShop();
            } else if (key == Canvas.FIRE || key == GameKeys.fire) {
                // Tabs 1 and 2 load a goods list, tab 3 opens the reward page if it has not been
                // claimed, and tab 0 opens the SMS list.
                if (shopTab == 1 || shopTab == 2 || shopTab == 3) {
                    if (shopTab == 3) {
                        // 领取消费奖励
                        if (!rewardClaimed) {
                            shopState = 9;
                        } else {
                            GameCanvas.instance.showMessage("奖励已领取", 8);
                        }
                        return;
                    }
                    // Reset so that the appends below build a fresh list instead of adding to the
                    // previous tab's list.
                    itemList = null;
                    String itemData = BinParser.readFile("/bin/shop.bin");
                    short[] temp = null;
                    if (shopTab == 1) {
                        // For tab 1, both the item and the equipment data are set up before the
                        // item list is parsed.
                        PlayerData.initItems();
                        PlayerData.initEquips();
                        temp = DrawUtil.parseShorts(itemData, "itemShop7:", "end", ",", "lib");
                    } else if (shopTab == 2) {
                        EquipData.reset();
                        EquipData.load();
                        temp = DrawUtil.parseShorts(itemData, "equipShop2:", "end", ",", "lib");
                    }
                    if (temp != null) {
                        for (int i = 0; i < temp.length; i++) {
                            itemList = BinParser.append(itemList, temp[i]);
                        }
                    }
                    // rowHeight is lineHeight + 2, except that anything under 18 becomes 22. A
                    // line height of 12 gives 22, and a line height of 16 gives 18.
                    rowHeight = (BinParser.lineHeight + 2) < 18 ? 22 : (BinParser.lineHeight + 2);
                    // Screen height minus 49 pixels of fixed space and one text line, divided by
                    // rowHeight. A 320-pixel screen with a line height of 16 gives (320 − 15 − 34
                    // − 16) / 18 = 14 rows.
                    visibleRows = (byte) ((GameConfig.screenSize[1] - 15 - 34 - BinParser.lineHeight) / rowHeight);
                    itemCursor = 0;
                    scrollOffset = 0;
                    shopState = 8;
                } else {
                    selectedIndex = 0;
                    shopState = 1;
                }


            } else if (key == Canvas.DOWN) {
                // Moving down from the last tab wraps to the first, and moving up from the first
                // wraps to the last.
                if (shopTab < tabNames.length - 1) {
                    shopTab++;
                } else {
                    shopTab = 0;
                }

            } else if (key == Canvas.UP) {
                if (shopTab > 0) {
                    shopTab--;
                } else {
                    shopTab = (byte) (tabNames.length - 1);
                }

            }
        } else if (shopState == 8) { // 商品列表
            if (key == Canvas.FIRE || key == GameKeys.fire) {
                // 检查金钱是否足够
                if (PlayerData.gold >= priceOf(shopTab)) {
                    confirming = true;
                    shopState = 2;
                } else {
                    GameCanvas.instance.showMessage("金钱不足", 8);
                }
            } else if (key == GameKeys.back) {
                // 返回商店主页
                selectedIndex = 0;
                shopState = 0;
            } else if (key == Canvas.DOWN) {
                // The cursor moves first. If it then lands one past the last visible row, the
                // window shifts by one. With 5 rows and an offset of 0, moving to index 5 sets the
                // offset to 1, showing items 1 to 5.
                if (itemCursor < itemList.length - 1) {
                    itemCursor++;
                }
                if (scrollOffset + visibleRows == itemCursor) {
                    scrollOffset++;
                }
            } else if (key == Canvas.UP) {
                // Checked before the cursor moves. When the cursor is on the top visible row and
                // the window can scroll, the window moves up, so the cursor stays on the top row.
                if (scrollOffset == itemCursor && scrollOffset > 0) {
                    scrollOffset--;
                }
                if (itemCursor > 0) {
                    itemCursor--;
                }
            }
        } else if (shopState == 9) { // 领取奖励
            // Claiming adds 20000 gold, sets rewardTier to 2 and marks the reward claimed, which
            // blocks the reward tab afterwards.
            if (key == GameKeys.fire) {
                if (totalSpent >= 12) {
                    PlayerData.gold += 20000;
                    rewardTier = 2;
                    rewardClaimed = true;
                    shopState = 0;
                    GameCanvas.instance.showMessage("领取奖励成功", 8);
                } else {
                    GameCanvas.instance.showMessage("消费末达到12元，领取失败", 8);
                }
            } else if (key == GameKeys.back) {
                shopState = 0;
            }
        }
    }

    /**
     * Returns the price of itemList[itemCursor] from the item or equipment price table. For any
     * other tab the price stays 0. Tabs 1 and 2 need itemList to be loaded.
     */
    private int priceOf(int tab) {
        short price = 0;
        if (tab == 1) {
            price = PlayerData.itemPrices[PlayerData.itemIndex(itemList[itemCursor])];
        } else if (tab == 2) {
            price = EquipData.equipPrices[PlayerData.equipIndex(itemList[itemCursor])];
        }
        return price;
    }

    /**
     * 发起短信支付流程；直接购买模式下立即发放商品。
     * @param itemId 商品ID
     */
    public final void startPurchase(int itemId) {
        // Recorded first, so that the direct path, the popup callback and the success screen all
        // see the same item.
        this.pendingItemId = itemId;
        // 直接购买模式：立即发放商品
        if (ChannelConfig.directPurchase) {
            applyPurchase();
            return;
        }
        // 读取短信中心号码以判断号段
        String smsc = null;
        // The property read is guarded, and a failure leaves smsc null.
        try {
            smsc = System.getProperty("wireless.messaging.sms.smsc");
        } catch (Exception e) {
            System.out.println("没有插SIM卡或手机为离线状态");
        }

        // phoneCode takes characters 8 to 10 of the SMS centre number, and only when that number
        // is longer than 11 characters. Otherwise the previous phoneCode is kept.
        if (smsc != null && !smsc.equals("")) {
            if (smsc.length() > 11){
                ChannelConfig.phoneCode = smsc.substring(8, 11);
            }
        }

        popupBox = new PopupBox();
        popupBox.setBackground(GameConfig.dialogBg);
        popupBox.setSize(GameConfig.screenSize[0], GameConfig.screenSize[1]);
        // Holds the number of messages to send. It is overwritten in both branches below.
        int i = 1;
        int priceTotal = 200;// 默认为2元

        String[] numbers = null;
        String[] bodies = null;
        String[] titles = null;

        int channel = 0;
        // In mode 1, prefix groups C, D and E select channel 1, groups A and B select channel 2,
        // and an empty or unmatched code stays on channel 0.
        if (ChannelConfig.mode == 1) {
            // 根据号码前缀选择支付通道
            if (ChannelConfig.phoneCode == null || ChannelConfig.phoneCode.equals("")) {
                channel = 0;
            } else if (DrawUtil.contains(smsPrefixesD, ChannelConfig.phoneCode) || DrawUtil.contains(smsPrefixesE, ChannelConfig.phoneCode) || DrawUtil.contains(smsPrefixesC, ChannelConfig.phoneCode)) {
                channel = 1;
            } else if (DrawUtil.contains(smsPrefixesA, ChannelConfig.phoneCode) || DrawUtil.contains(smsPrefixesB, ChannelConfig.phoneCode)) {
                channel = 2;
            }

            if (itemId == 6) {// 商品6价格为4元
                priceTotal = 400;
            }
            // Messages = total ÷ (100 × price per message). For item 6 (400) with a price of 2 per
            // message, 400 / 200 gives 2 messages. Integer division drops any remainder.
            if (channel == 1) {
                i = priceTotal / (100 * ChannelConfig.channelPriceBak);
            } else if (channel == 2) {
                i = priceTotal / (100 * ChannelConfig.channelPriceBak1);
            } else if (channel == 0) {
                i = priceTotal / (100 * ChannelConfig.channelPrice);
            }
            // Builds parallel arrays holding i identical number, body and title entries for the
            // chosen channel.
            for (int j = 0; j < i; j++) {
                if (channel == 1) {
                    numbers = BinParser.append(numbers, ChannelConfig.smsPhoneNumBak);
                    bodies = BinParser.append(bodies, ChannelConfig.smsPrefixBak);
                    titles = BinParser.append(titles, ChannelConfig.smsMsgBak);
                } else if (channel == 2) {
                    numbers = BinParser.append(numbers, ChannelConfig.smsPhoneNumBak1);
                    bodies = BinParser.append(bodies, ChannelConfig.smsPrefixBak1);
                    titles = BinParser.append(titles, ChannelConfig.smsMsgBak1);
                } else if (channel == 0) {
                    numbers = BinParser.append(numbers, ChannelConfig.smsPhoneNum);
                    bodies = BinParser.append(bodies, ChannelConfig.smsPrefix);
                    titles = BinParser.append(titles, ChannelConfig.smsMsg);
                }
            }
            // The billing code is taken from shopCodes by item ID minus one, so the ID must be
            // between 1 and 8.
            popupBox.start(priceTotal, numbers, bodies, titles, ChannelConfig.sendDelay, ChannelConfig.retryCount, GameConfig.dialogAlpha, shopCodes[itemId - 1], "00", ChannelConfig.channelId, sureNotes[itemId - 1], this);
        } else {
            if (itemId == 6) {// 商品6价格为4元
                priceTotal = 400;
            }
            // Outside mode 1, the default channel is always used.
            i = priceTotal / (100 * ChannelConfig.channelPrice);
            for (int j = 0; j < i; j++) {
                numbers = BinParser.append(numbers, ChannelConfig.smsPhoneNum);
                bodies = BinParser.append(bodies, ChannelConfig.smsPrefix);
                titles = BinParser.append(titles, ChannelConfig.smsMsg);
            }
            popupBox.start(numbers, bodies, titles, sureNotes[itemId - 1], this);
        }
        // Entered after the popup starts, so that drawing and keys go to the popup.
        shopState = 7;
    }

    // 完成购买，给予道具
    private void applyPurchase() {
        // Grants by pendingItemId. Items 1 to 5 show the success screen in state 3. Item 6 leaves
        // the shop, and items 7 and 8 act only when a battle is running. Any other ID changes
        // nothing except the final refresh.
        if (pendingItemId == 1) { // 金钱+8888
            PlayerData.gold += 8888;
            shopState = 3;
        } else if (pendingItemId == 5) {
            vipUnlocked = true;
            shopState = 3;
        } else if (pendingItemId == 2) {
            potionCount = 4;
            shopState = 3;
        } else if (pendingItemId == 3) {
            // 队长连升5级，同步提升对应队友
            String upgradeTable = BinParser.readFile("/bin/team.bin");
            // The growth table rows are picked with captain.level − 1, not with stats[0], which is
            // the value raised here.
            String[][] arr = BinParser.parseTable(upgradeTable, "upgrade:", "upgradeEnd", null, "\t");
            Battle captain = PlayerData.heroes[0];
            int i;
            for (i = 0; i < 5; i++) {
                // The old value of stats[2] is kept in stats[20]. The new stats[2] is (L+1)³/2 +
                // (L+1)², where L is the new level. For L = 10 that is 1331/2 + 121 = 665 + 121 =
                // 786.
                captain.stats[0]++;// 角色等级
                captain.stats[20] = captain.stats[2];
                captain.stats[2] = (captain.stats[0] + 1) * (captain.stats[0] + 1) * (captain.stats[0] + 1) / 2 + (captain.stats[0] + 1) * (captain.stats[0] + 1);

                captain.stats[1] = 0;// 当前角色经验

                // Each level adds columns 0 to 6 of the growth row to stats 4 and 6 to 11.
                captain.stats[4] += BinParser.parseInt(arr[captain.level - 1][0]);
                captain.stats[6] += BinParser.parseInt(arr[captain.level - 1][1]);
                captain.stats[7] += BinParser.parseInt(arr[captain.level - 1][2]);
                captain.stats[8] += BinParser.parseInt(arr[captain.level - 1][3]);
                captain.stats[9] += BinParser.parseInt(arr[captain.level - 1][4]);
                captain.stats[10] += BinParser.parseInt(arr[captain.level - 1][5]);
                captain.stats[11] += BinParser.parseInt(arr[captain.level - 1][6]);

                // stats[13] and stats[14] are read only after updateBattle, so current life and
                // energy are set to the values it leaves there.
                PlayerData.updateBattle(captain);

                captain.stats[3] = captain.stats[13];// 当前生命
                captain.stats[5] = captain.stats[14];// 当前气力

                // For each of the captain's five levels, every teammate whose slot matches
                // activeSlot also gains one level, using its own fields: the threshold in 20, the
                // previous threshold in 21 and experience in 19.
                for (int j = 0; PlayerData.teammates != null && j < PlayerData.teammates.length; j++) {
                    if (PlayerData.teammates[j].slot == PlayerData.activeSlot) {
                        PlayerData.unlinkBattle(PlayerData.teammates[j]);
                        PlayerData.teammates[j].stats[0]++;// 角色等级
                        PlayerData.teammates[j].stats[21] = PlayerData.teammates[j].stats[20];
                        PlayerData.teammates[j].stats[20] = (PlayerData.teammates[j].stats[0] + 1) * (PlayerData.teammates[j].stats[0] + 1) * (PlayerData.teammates[j].stats[0] + 1) / 2 + (PlayerData.teammates[j].stats[0] + 1) * (PlayerData.teammates[j].stats[0] + 1);

                        PlayerData.teammates[j].stats[19] = 0;// 当前角色经验
                        PlayerData.teammates[j].stats[1] = PlayerData.teammates[j].stats[2];
                        PlayerData.teammates[j].stats[4] = PlayerData.teammates[j].stats[5];
                    }
                }
            }
            shopState = 3;
        } else if (pendingItemId == 4) {
            extraUnlocked = true;
            shopState = 3;
        } else if (pendingItemId == 6) {
            // Item 6 leaves the shop and sends key 0 to the menu screen, so the success screen is
            // never shown.
            premiumUnlocked = true;
            leaveShop();
            GameCanvas.instance.gameScreen.menuScreen.onKeyPressed(0);
        } else if (pendingItemId == 8) {// 秒杀
            // 全部敌人生命清零
            if (GameCanvas.instance.gameScreen.battleHelper != null) {
                leaveShop();
                for (int i = 0; i < GameCanvas.instance.gameScreen.battleHelper.enemies.length; i++) {
                    GameCanvas.instance.gameScreen.battleHelper.enemies[i].stats[3] = 0;
                }
                GameCanvas.instance.gameScreen.battleHelper.checkResult();
            }
        } else if (pendingItemId == 7) {
            // 队伍生命气力回满
            if (GameCanvas.instance.gameScreen.battleHelper != null) {
                leaveShop();
                for (int i = 0; i < GameCanvas.instance.gameScreen.battleHelper.slots.length; i++) {
                    if (GameCanvas.instance.gameScreen.battleHelper.slots[i] != null) {
                        GameCanvas.instance.gameScreen.battleHelper.slots[i].stats[3] = GameCanvas.instance.gameScreen.battleHelper.slots[i].stats[13];// 当前生命
                        GameCanvas.instance.gameScreen.battleHelper.slots[i].baseStat = GameCanvas.instance.gameScreen.battleHelper.slots[i].stats[13];
                        GameCanvas.instance.gameScreen.battleHelper.slots[i].stats[5] = GameCanvas.instance.gameScreen.battleHelper.slots[i].stats[14];// 当前气力

                        GameCanvas.instance.gameScreen.battleHelper.slots[i].flags.updated = true;
                        BattleHelper.applyEquip(GameCanvas.instance.gameScreen.battleHelper.slots[i]);
                    }
                }

                GameCanvas.instance.gameScreen.battleHelper.hide();
                BattleHelper.mode = 1;
            }
        }
        // 刷新操作
        PlayerData.refresh(PlayerData.refreshFlag);
    }

    // 离开商店
    private static void leaveShop() {
        // Setting state 0 is temporary, because one of the branches below always replaces it with
        // 1 or 5.
        GameCanvas.instance.gameScreen.state = 0;
        // Clearing menuItems makes the next enterShop rebuild the SMS lists.
        menuItems = null;
        itemIds = null;
        sureNotes = null;

        // The instance is dropped, so the next entry creates a new one.
        GameCanvas.instance.gameScreen.shopScreen = null;
        // No running battle means the shop was entered from the menu. Otherwise the game returns
        // to battle state 5.
        if (GameCanvas.instance.gameScreen.battleHelper == null) {
            // With autosave on, the player is saved and the data reloaded before returning to the
            // menu.
            if (GameConfig.autoSave) {
                GameCanvas.instance.gameScreen.savePlayer();
                GameCanvas.instance.gameScreen.reloadData();
            }
            if (GameConfig.smsSupported && GameConfig.simReady) {
                GameCanvas.instance.gameScreen.saveSettings();
            }
            GameCanvas.instance.gameScreen.state = 1;
            GameCanvas.instance.gameScreen.dirty = true;
        } else {
            // 从战斗中进入商店时返回战斗
            GameCanvas.instance.gameScreen.state = 5;
        }
    }

    /** 滚动箭头图片 */
    private Image scrollArrowImage;

    /** 指针按下：点中返回区域时返回，点中确认区域时确认 */
    public final void onPointer(int x, int y) {
        // Touches count only while the game screen is in the shop state. Frame type 2 acts as
        // back, type 1 acts as fire, and other hits are ignored.
        if (GameCanvas.instance.gameScreen.state == 7) {
            FrameData hit = InputHelper.findFrame(x, y);
            if (hit != null) {
                if (hit.type == 2) {
                    this.onKey(GameKeys.back);
                } else if (hit.type == 1) {
                    this.onKey(GameKeys.fire);
                }
            }
        }
    }

    /**
     * PayCallback 接口实现：支付结果回调，result 为 0 表示成功
     */
    public final void onInputResult(int result, String text) {
        // The account details are captured whenever a dialog exists, even when the payment fails,
        // so the next attempt starts with them filled in.
        if (GameCanvas.instance.gameScreen.shopScreen.dialog != null) {
            // 保存支付窗口中输入的账号信息
            userName = GameCanvas.instance.gameScreen.shopScreen.dialog.getUserName();
            password = GameCanvas.instance.gameScreen.shopScreen.dialog.getPassword();
            PlayerData.refresh(PlayerData.refreshFlag);
        }
        if (result == 0) {
            // 手机付费成功：赠送金钱并累计消费
            if (subSelectedIndex == 0) {
                PlayerData.gold += 1000;
                if (pendingItemId == 6) {// 商品6价格为4元
                    totalSpent += 4;
                } else {
                    totalSpent += 2;
                }
            }
            applyPurchase();
        } else {
            // A failed payment during battle returns to the battle, and what the battle does
            // next depends on BattleHelper.mode.
            if (GameCanvas.instance.gameScreen.battleHelper != null) {
                leaveShop();
                // Any mode other than 1, 2 or 3 only leaves the shop.
                if (BattleHelper.mode == 1) {
                    GameCanvas.instance.gameScreen.battleHelper.refresh();
                } else if (BattleHelper.mode == 2) {
                    BattleHelper.mode = 4;
                    GameCanvas.instance.gameScreen.battleHelper.show();
                } else if (BattleHelper.mode == 3) {
                    GameCanvas.instance.gameScreen.battleHelper.hide();
                    BattleHelper.mode = 1;
                }
            } else {
                // Outside battle, a failed item 6 leaves the shop, clears the pending shop items
                // and reward, and sends key 0 to the menu. Any other failure returns to the SMS
                // list.
                if (pendingItemId == 6) {
                    leaveShop();
                    GameCanvas.instance.gameScreen.shopItems = null;
                    GameCanvas.instance.gameScreen.pendingReward = -1;
                    GameCanvas.instance.gameScreen.menuScreen.onKeyPressed(0);
                } else {
                    shopState = 1;
                }
            }
        }
    }

}
