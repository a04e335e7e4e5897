/*
 * Runs a pay flow in which the player chooses login or registration, enters credentials, sees a
 * coin balance and confirms a purchase. start() stores the callback and credentials, picks the
 * first state and loads the shared images. onKeyPressed() then moves between states, opens
 * InputBox editors whose results come back through onInputResult(), and sends NetTask requests
 * whose replies arrive in onNetResult(). paint() redraws the whole screen each frame from the
 * shared fields: state, selectedIndex, balance, and the message and connecting flags. start()
 * should run before key handling, because the back and pay paths call the callback it sets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;

// 登录/注册/资产显示画面
public final class NetPayScreen extends BaseCanvas implements PayCallback {
    /**
     * Screen state: 0 is the login/register chooser, 1 is registration, 2 is login, 3 is the
     * balance and pay confirmation, and 4 is the network choice drawn over state 3.
     */
    private int state;

    private String userName;
    private String password;
    private String phone = "";
    private String cpId;
    private String productId;
    private String description;
    /**
     * Coin price of the purchase. State 3 compares it with balance before sending the pay request,
     * and the pay payload carries it as an int.
     */
    private int requiredCoins;
    /**
     * Parsed from the login or registration reply in onNetResult. It keeps its last value when a
     * reply carries no text.
     */
    private int balance;
    /**
     * Highlighted row in states 0 to 2. onInputResult also uses it to decide which field an
     * InputBox result fills, so it must not change while an editor is open.
     */
    private byte selectedIndex;
    /**
     * Row highlighted in the network dialog (0 or 1). It maps to setWap(false) or setWap(true)
     * only when confirmed.
     */
    private byte netChoice;
    /**
     * Vertical pixel offset of the hint text in the text layout. It only goes down from 0 and is
     * reset to 0 on each key press and on start().
     */
    private int textScroll;
    private PayCallback callback;
    
    private Image topBg1;
    private Image topBg2;
    private Image centerBg1;
    private Image centerBg2;
    private Image hintImage;
    private Image hint1Image;
    private Image hint2Image;
    private Image registerTitle;
    private Image loginTitle;
    private Image weblogo;
    private Image moonicArea;
    private Image selectFrame;
    private Image honorTitle;
    private Image assetsImage;
    private Image coinImage;
    private Image numberImage;
    private Image networkSetImage;
    private Image netChooseImage;
    private Image buttonImage;
    private Image bottomBar;
    private Image bottomBar1;
    private Image loginButton;
    private Image okReturnImage;
    /**
     * Number of input or option rows for states 0 to 2. loadImages sets it to 2 or 3, and paint
     * uses it to centre the rows.
     */
    private byte optionCount;
    private String[] hintTexts = {"欢迎使用逍遥币付费系统，如果您不是逍遥社区的注册用户，请选择\u201c用户注册\u201d，否则请选择\u201c用户登录\u201d", "你所添写的用户名将与本游戏绑定，请牢记您的用户名和密码，便于以后登录逍遥社区领取奖励哦~"};
    /**
     * Text of the modal message box; it is shown only while showMessage is true.
     */
    private String messageText;
    private boolean showMessage;
    /**
     * When 1, confirming the open message box leaves the application through a platform request.
     * It is cleared whenever the box closes.
     */
    private byte goToCommunity;
    /**
     * True from sending a request until onNetResult runs. While it is true, keys are ignored and
     * the progress box is drawn.
     */
    private boolean connecting;
    /**
     * Index (0 to 7) of the highlighted square in the progress box animation.
     */
    private byte animFrame;

    /**
     * Tiles the middle of img across width pixels and then draws the srcX-wide left and right edge
     * slices as end caps. For example, an image 20 wide with srcX 2 gives 16-pixel tiles, so width
     * 44 needs 44/16 = 2 tiles plus one for the remainder of 12. The three tiles cover 48 pixels,
     * and the clip trims them to 44.
     */
    private static void drawRepeatedImage(Graphics g, Image img, int x, int y, int width, int srcX) {
        if (img == null) return;

        // Tile width is the image width minus both edge slices; the count is rounded up so the
        // last partial tile is still drawn.
        int count = width / (img.getWidth() - srcX * 2);
        if (width % (img.getWidth() - srcX * 2) > 0) {
            ++count;
        }

        // The clip keeps the last partial tile from spilling past width. Its height of 100 only
        // needs to exceed the image heights used here.
        g.setClip(x, y, width, 100);
        for (int i = 0; i < count; ++i) {
            g.drawRegion(img, srcX, 0, img.getWidth() - srcX * 2, img.getHeight(), Sprite.TRANS_NONE, x + i * (img.getWidth() - srcX * 2), y, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is restored to the full canvas so later drawing in paint is not cut off.
        g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

        // With srcX 0 the whole image is tiled and no caps are drawn. Otherwise the right cap is
        // anchored RIGHT at x + width, so it ends exactly at the strip's end.
        if (srcX > 0) {
            g.drawRegion(img, 0, 0, srcX, img.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(img, img.getWidth() - srcX, 0, srcX, img.getHeight(), Sprite.TRANS_NONE, x + width, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws three nested rectangles: a 1-pixel outer border, a 1-pixel inner ring and the fill.
     * For example, width 100 and height 20 leave a 96 by 16 fill at (x+2, y+2). A borderColor of 0
     * skips the outer border, so the area behind shows through that outer pixel.
     */
    private static void drawFramedRect(Graphics g, int x, int y, int width, int height, int borderColor, int frameColor, int fillColor) {
        if (borderColor != 0) {
            g.setColor(borderColor);
            g.fillRect(x, y, width, height);
        }

        g.setColor(frameColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(fillColor);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Loads the images a state needs and sets optionCount for states 0 to 2. States 3 and 4 keep
     * whatever optionCount the previous state left, and paint still uses it to compute startY.
     */
    private void loadImages(int stateType) {
        if (stateType == 1 || stateType == 2 || stateType == 0) {
            optionCount = 2;

            // The chooser has two rows, and its images are loaded once, guarded by hint1Image.
            if (stateType == 0) {
                if (hint1Image == null) {
                    hint1Image = ImageLoader.load("/netpay/hint1.gf");
                    moonicArea = ImageLoader.load("/netpay/moonicarea.gf");
                }
                return;
            }

            // Login and registration images are reloaded on every call because they have no null
            // guard.
            if (stateType == 2) {
                hint2Image = ImageLoader.load("/netpay/hint2.gf");
                loginTitle = ImageLoader.load("/netpay/userlogin.gf");
            } else {
                // Registration adds a third row, the phone field, only on screens at least 208
                // pixels tall; paint uses the same threshold to draw that field.
                if (GameCanvas.instance.getHeight() >= 208) {
                    optionCount = 3;
                }
                registerTitle = ImageLoader.load("/netpay/userzc.gf");
            }

            hintImage = ImageLoader.load("/netpay/hint.gf");
        } else if (stateType == 3 && honorTitle == null) {
            honorTitle = ImageLoader.load("/netpay/honor.gf");
            assetsImage = ImageLoader.load("/netpay/assets.gf");
            coinImage = ImageLoader.load("/netpay/xyb.gf");
            numberImage = ImageLoader.load("/netpay/number.gf");
            networkSetImage = ImageLoader.load("/netpay/networkSet.gf");
            netChooseImage = ImageLoader.load("/netpay/netChoose.gf");
            buttonImage = ImageLoader.load("/netpay/button.gf");
        }
    }

    /**
     * Stores the request data and callback, chooses the first state and loads the images. It can
     * be called again for a new purchase: shared images are not reloaded, and the text scroll is
     * reset.
     */
    public final void start(String userNameParam, String passwordParam, int requiredCoinsParam, String descParam, String cpIdParam, String productIdParam, PayCallback payCallback) {
        callback = payCallback;
        userName = userNameParam;
        password = passwordParam;
        requiredCoins = 200;
        description = descParam;
        cpId = cpIdParam;
        productId = productIdParam;

        // With no preset user name, the flow starts at the login/register chooser. Otherwise it
        // goes straight to login, and the name cannot be edited there (see the FIRE handling).
        if (userName == null || userName.equals("")) {
            state = 0;
        } else {
            state = 2;
        }

        // The shared images load on the first call only. paint draws the image layout when topBg1
        // is non-null and otherwise falls back to a layout drawn with plain rectangles and text.
        if (topBg1 == null) {
            topBg1 = ImageLoader.load("/netpay/top01.gf");
            topBg2 = ImageLoader.load("/netpay/top02.gf");
            centerBg1 = ImageLoader.load("/netpay/center01.gf");
            centerBg2 = ImageLoader.load("/netpay/center02.gf");
            weblogo = ImageLoader.load("/netpay/weblogo.gf");
            selectFrame = ImageLoader.load("/netpay/comfr01.gf");
            bottomBar = ImageLoader.load("/netpay/bottom.gf");
            loginButton = ImageLoader.load("/netpay/login.gf");
            okReturnImage = ImageLoader.load("/netpay/ok_return.gf");
            bottomBar1 = ImageLoader.load("/netpay/bottom1.gf");
        }

        textScroll = 0;
        loadImages(state);
    }

    public final String getUserName() {
        return userName;
    }

    public final String getPassword() {
        return password;
    }

    /**
     * Returns the index of the first character in "1" to "9", or -1. Zero is not matched, so in
     * "x0205" the result is 2, pointing at "205". Each character is taken as a one-character
     * substring and compared as a string.
     */
    private int findFirstDigit(String text) {
        int position = -1;
        String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};

        for (int i = 0; i < text.length(); ++i) {
            String character = text.substring(i, i + 1);
            boolean isDigit = false;
            if (character != null) {
                int size = digits != null ? digits.length : 0;
                for (int j = 0; digits != null && j < size; ++j) {
                    if (digits[j].equals(character)) {
                        isDigit = true;
                        break;
                    }
                }
            }

            if (isDigit) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Handles replies to request codes 3 (login), 4 (register) and 5 (pay). A resultCode of 0
     * means success, and any other value is treated as failure.
     */
    public final void onNetResult(int requestCode, int resultCode, String message) {
        System.out.println(message);
        // The flag is cleared first so that keys work again and the progress box stops, whatever
        // the result.
        connecting = false;

        if (resultCode == 0) {
            if (requestCode == 3) {
                if (message != null && !message.equals("")) {
                    // The balance is the number starting at the first non-zero digit of the reply
                    // text, or 0 when the reply has no such digit.
                    int start = findFirstDigit(message);
                    balance = start < 0 ? 0 : BinParser.parseInt(message.substring(start));
                }

                // After a successful login, the balance screen images are loaded before the state
                // switches, so paint never enters state 3 without them.
                loadImages(3);
                state = 3;
                return;
            }

            // A successful payment is reported through the callback with code 0; the screen state
            // is not changed here.
            if (requestCode == 5) {
                callback.onInputResult(0, "用户付费成功");
                return;
            }

            // Successful registration is handled like login: the reply's balance is parsed and the
            // flow moves straight to the balance screen.
            if (requestCode == 4) {
                if (message != null && !message.equals("")) {
                    int start = findFirstDigit(message);
                    balance = start < 0 ? 0 : BinParser.parseInt(message.substring(start));
                }

                loadImages(3);
                state = 3;
            }
        } else if (!message.equals("联网失败") && !message.equals("其他异常")) {
            if (requestCode == 3) {
                if (message.equals("用户拒绝联网")) {
                    messageText = "联网失败,无法登陆";
                } else {
                    messageText = "用户名或密码不正确";
                }
                // A failed login leaves the player on the login form so the credentials can be
                // edited and sent again.
                state = 2;
            } else if (requestCode == 4) {
                messageText = "用户名已存在";
            } else if (requestCode == 5) {
                messageText = "网络有问题,请稍后再试";
            }

            showMessage = true;
        } else {
            messageText = "网络有问题,请稍后再试";
            showMessage = true;
        }
    }

    /**
     * Key codes used here: UP and DOWN move, FIRE edits or confirms like OK, and KEY_NUM0 opens
     * the network choice.
     */
    public final void onKeyPressed(int keyCode) {
        // All keys are ignored while a request is pending, so a second request cannot start before
        // onNetResult runs.
        if (connecting) return;

        // While the message box is open, every key closes it. Only fire acts first, and only when
        // goToCommunity is 1: it stops the game thread, asks the platform to open a page and then
        // destroys the MIDlet.
        if (showMessage) {
            if (keyCode == Canvas.FIRE || keyCode == GameKeys.fire) {
                if (goToCommunity == 1) {
                    Main.self.stopThread();
                    try {
                        Main.self.platformRequest("wap.community.example");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Main.self.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }
                }
            } else if (keyCode == GameKeys.back) {
                showMessage = false;
            }
            // 任意按键都会关闭提示框
            goToCommunity = 0;
            showMessage = false;
        } else {
            // Any key restarts the scrolling hint text from the top.
            textScroll = 0;
            if (state == 0 || state == 1 || state == 2) {
                // GameKeys.fire submits the form or chooses a chooser row, whereas Canvas.FIRE
                // (further down) opens the editor for the highlighted field.
                if (keyCode == GameKeys.fire) {
                    if (state == 0) {
                        // state == 0：用户登录/注册选项（仅两个选项"用户登录"、"用户注册"，无手机号字段）
                        if (selectedIndex == 0) {
                            loadImages(2);
                            state = 2;
                        } else if (selectedIndex == 1) {
                            loadImages(1);
                            state = 1;
                        }
                        selectedIndex = 0;
                        return;
                    }

                    if (state == 2) {
                        // Only null fields block sending; an empty name or password is still sent.
                        if (userName == null || password == null) return;
                        
                        setWap(false);
                        NetTask loginTask = new NetTask(this);
                        loginTask.requestCode = 3;
                        ByteArrayOutputStream loginData = new ByteArrayOutputStream();
                        DataOutputStream loginStream = new DataOutputStream(loginData);
                        try {
                            // The payload is the request code as a short followed by writeUTF
                            // strings, each with a 2-byte length prefix. Registration adds the
                            // phone number, and pay adds cpId, productId and the coin count as an
                            // int.
                            loginStream.writeShort(loginTask.requestCode);
                            loginStream.writeUTF(userName);
                            loginStream.writeUTF(password);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        loginTask.payload = loginData.toByteArray();
                        loginTask.execute();
                        connecting = true;
                        return;
                    }

                    // phone starts as an empty string, so on screens without the phone row
                    // registration sends "" for it.
                    if (state == 1 && userName != null && password != null && phone != null) {
                        setWap(false);
                        NetTask registerTask = new NetTask(this);
                        registerTask.requestCode = 4;
                        ByteArrayOutputStream regData = new ByteArrayOutputStream();
                        DataOutputStream regStream = new DataOutputStream(regData);
                        try {
                            regStream.writeShort(registerTask.requestCode);
                            regStream.writeUTF(userName);
                            regStream.writeUTF(password);
                            regStream.writeUTF(phone != null ? phone : "");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        registerTask.payload = regData.toByteArray();
                        registerTask.execute();
                        connecting = true;
                        return;
                    }
                } else if (keyCode == GameKeys.back) {
                    if (state == 0) {
                        callback.onInputResult(1, "用户退出付费");
                    } else if (state == 2 && userName != null && !userName.equals("")) {
                        callback.onInputResult(1, "用户退出付费");
                    } else {
                        selectedIndex = 0;
                        loadImages(0);
                        state = 0;
                    }
                } else if (keyCode == Canvas.FIRE) {
                    if (state != 0) {
                        InputBox inputBox = new InputBox();
                        if (selectedIndex == 0) {
                            // A preset user name cannot be edited on the login form, so the name
                            // row ignores Canvas.FIRE.
                            if (state == 2 && userName != null && !userName.equals("")) {
                                return;
                            }
                            // The number after each constraint is the maximum length.
                            inputBox.open("用户名", "(2位-6位)", TextField.ANY, 6, this);
                        } else if (selectedIndex == 1) {
                            inputBox.open("密码", "(6位-15位)", TextField.PASSWORD, 15, this);
                        } else if (selectedIndex == 2) {
                            inputBox.open("手机号码", "(16位以内)", TextField.PHONENUMBER, 16, this);
                        }
                    }
                } else if (keyCode == Canvas.UP) {
                    if (selectedIndex > 0) {
                        selectedIndex = (byte)(selectedIndex - 1);
                    }
                } else if (keyCode == Canvas.DOWN && selectedIndex < optionCount - 1) {
                    selectedIndex = (byte)(selectedIndex + 1);
                }
            } else if (state == 3) {
                if (keyCode == GameKeys.fire) {
                    // With enough coins the pay request is sent. Otherwise a message offers the
                    // community page, and goToCommunity makes the next fire on that box leave the
                    // app.
                    if (balance >= requiredCoins) {
                        setWap(false);
                        NetTask payTask = new NetTask(this);
                        payTask.requestCode = 5;
                        ByteArrayOutputStream payData = new ByteArrayOutputStream();
                        DataOutputStream payStream = new DataOutputStream(payData);
                        try {
                            payStream.writeShort(payTask.requestCode);
                            payStream.writeUTF(userName);
                            payStream.writeUTF(password);
                            payStream.writeUTF(cpId);
                            payStream.writeUTF(productId);
                            payStream.writeInt(requiredCoins);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        payTask.payload = payData.toByteArray();
                        payTask.execute();
                        connecting = true;
                        return;
                    }

                    messageText = "当前逍遥币不足，是否进入逍遥社区赚取逍遥币？";
                    showMessage = true;
                    goToCommunity = 1;
                } else if (keyCode == GameKeys.back) {
                    callback.onInputResult(1, "用户退出付费");
                } else if (keyCode == Canvas.KEY_NUM0) {
                    // The choice is preselected from isWap(): 1 if it reports true, otherwise
                    // 0.
                    netChoice = 0;
                    if (isWap()) {
                        netChoice = 1;
                    }
                    state = 4;
                }
            } else if (state == 4) {
                // Either fire key confirms the highlighted network option and returns to the
                // balance screen.
                if (keyCode == Canvas.FIRE || keyCode == GameKeys.fire) {
                    // The choice takes effect only on confirm. Back or KEY_NUM0 leaves the earlier
                    // setting unchanged.
                    if (netChoice == 0) {
                        setWap(false);
                    } else if (netChoice == 1) {
                        setWap(true);
                    }
                    state = 3;
                } else if (keyCode == Canvas.UP) {
                    if (netChoice > 0) {
                        --netChoice;
                    }
                } else if (keyCode == Canvas.DOWN) {
                    // With only two options, DOWN moves from 0 to 1 and does nothing at 1.
                    if (netChoice > 0) {
                        return;
                    }
                    ++netChoice;
                } else if (keyCode == GameKeys.back || keyCode == Canvas.KEY_NUM0) {
                    state = 3;
                }
            }
        }
    }

    /**
     * Clears the canvas, draws the background and the layout for the current state, and then draws
     * the progress and message boxes last so they sit on top.
     */
    public final void paint(Graphics g) {
        g.setColor(16316664);
        g.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());

        if (state == 1 || state == 0 || state == 2 || state == 3 || state == 4) {
            int boxHeight = 40;
            int fieldHeight = 34;
            // Height of the header band below the top strip; states 3 and 4 use a shorter band of
            // 112.
            int baseY = 136;
            int offsetX = 0;
            int startY;

            if (topBg1 != null) {
                if (state == 3 || state == 4) {
                    baseY = 112;
                }

                g.setColor(16381933);
                g.fillRect(0, topBg2.getHeight(), GameCanvas.instance.getWidth(), baseY);

                if (state == 0) {
                    // The chooser and form states centre a hint image in the header band; states 3
                    // and 4 draw none here.
                    g.drawImage(hint1Image, GameCanvas.instance.getWidth() / 2, topBg2.getHeight() + baseY / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (state == 2 || state == 1) {
                    g.drawImage(hintImage, GameCanvas.instance.getWidth() / 2, topBg2.getHeight() + baseY / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                // Rounds up so the tiled header covers the full configured screen width. For
                // example, width 240 with 50-pixel tiles gives 4 full tiles plus 1 for the
                // remainder, 5 in all.
                int repeatCount = GameConfig.screenSize[0] / topBg2.getWidth();
                if (GameConfig.screenSize[0] % topBg2.getWidth() != 0) {
                    ++repeatCount;
                }

                for (int i = 0; i < repeatCount; ++i) {
                    g.drawImage(topBg2, i * topBg2.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(centerBg1, i * centerBg1.getWidth(), topBg2.getHeight(), Graphics.TOP | Graphics.LEFT);
                    // Anchored BOTTOM|LEFT, centerBg2 sits just above the bottom of the
                    // header band.
                    g.drawImage(centerBg2, i * centerBg2.getWidth(), topBg2.getHeight() + baseY, Graphics.BOTTOM | Graphics.LEFT);
                }

                g.drawImage(weblogo, 12, 0, Graphics.TOP | Graphics.LEFT);
                // The bottom bar is drawn as three strips: two 44-pixel soft key areas at the
                // edges and the space between them.
                drawRepeatedImage(g, bottomBar, 0, GameCanvas.instance.getHeight() - 29, 44, 2);
                drawRepeatedImage(g, bottomBar, 44, GameCanvas.instance.getHeight() - 29, GameCanvas.instance.getWidth() - 88, 2);
                drawRepeatedImage(g, bottomBar, GameCanvas.instance.getWidth() - 44, GameCanvas.instance.getHeight() - 29, 44, 2);

                // Frame 2 of the soft key image labels the left key for paying on the balance
                // screen, and frame 0 labels it as plain confirm. Frame 1 is the right, back key.
                if (state == 3 && !showMessage) {
                    BinParser.drawFrame(g, okReturnImage, 27, 16, 2, 22, GameCanvas.instance.getHeight() - 14, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
                } else {
                    BinParser.drawFrame(g, okReturnImage, 27, 16, 0, 22, GameCanvas.instance.getHeight() - 14, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
                }
                BinParser.drawFrame(g, okReturnImage, 27, 16, 1, GameCanvas.instance.getWidth() - 22, GameCanvas.instance.getHeight() - 14, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);

                if (topBg1 != null) {
                    g.drawImage(topBg1, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // Rows start below the header band and are centred in the height left over. For
                // example, a 320-pixel screen with a 30-pixel top strip, a band of 136 and two
                // rows gives 320 - 30 - 136 - 68 - 6 - 29 = 51 pixels, so the rows start 25 pixels
                // lower.
                startY = topBg2.getHeight() + baseY;
                int availableHeight = GameCanvas.instance.getHeight() - topBg2.getHeight() - baseY - optionCount * 34 - 6 - 29;
                startY += availableHeight / 2;
                // On screens wider than 240 pixels, the rows keep a 240-pixel layout centred by a
                // side margin.
                if (GameCanvas.instance.getWidth() > 240) {
                    offsetX = (GameCanvas.instance.getWidth() - 240) / 2;
                }

                // States 3 and 4 have no selectable rows; startY is still computed because the
                // later text for states 1 and 2 uses it.
                if (state != 3 && state != 4) {
                    for (int i = 0; i < optionCount; ++i) {
                        if (selectedIndex == i) {
                            drawRepeatedImage(g, selectFrame, offsetX, startY + i * boxHeight - 2, GameCanvas.instance.getWidth() - offsetX * 2, 0);
                        }

                        if (state == 0) {
                            // Chooser rows are 152-pixel buttons, with frame i of the login image
                            // as the label; form rows span the width minus the margins.
                            drawRepeatedImage(g, bottomBar, (GameCanvas.instance.getWidth() - 152) / 2, startY + i * boxHeight, 152, 2);
                            BinParser.drawFrame(g, loginButton, 49, 16, i, GameCanvas.instance.getWidth() / 2, startY + i * boxHeight + 14, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
                        } else {
                            drawRepeatedImage(g, bottomBar1, offsetX + 15, startY + i * boxHeight, GameCanvas.instance.getWidth() - offsetX * 2 - 30, 2);
                        }
                    }
                }
            } else {
                // The text layout sizes rows from the font: each field is one line plus 4 pixels,
                // and rows are 3 pixels further apart.
                fieldHeight = BinParser.lineHeight + 4;
                boxHeight = BinParser.lineHeight + 4 + 3;

                g.setColor(14933203);
                g.fillRect(0, 0, GameCanvas.instance.getWidth(), BinParser.lineHeight + 8);
                g.setColor(14406086);
                g.fillRect(0, BinParser.lineHeight + 7, GameCanvas.instance.getWidth(), 1);
                g.drawImage(weblogo, 18, (BinParser.lineHeight + 8) / 2, Graphics.HCENTER | Graphics.VCENTER);

                int softKeyWidth = BinParser.font.stringWidth("确定") + 8;
                drawFramedRect(g, 0, GameCanvas.instance.getHeight() - BinParser.lineHeight - 4, softKeyWidth, BinParser.lineHeight + 4, 13026497, 15921127, 14933203);
                drawFramedRect(g, softKeyWidth, GameCanvas.instance.getHeight() - BinParser.lineHeight - 4, GameCanvas.instance.getWidth() - 2 * softKeyWidth, BinParser.lineHeight + 4, 13026497, 15921127, 14933203);
                drawFramedRect(g, GameCanvas.instance.getWidth() - softKeyWidth, GameCanvas.instance.getHeight() - BinParser.lineHeight - 4, softKeyWidth, BinParser.lineHeight + 4, 13026497, 15921127, 14933203);

                g.setColor(3223340);
                if (state == 3 && !showMessage) {
                    g.drawString("支付", 4, GameCanvas.instance.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawString("确定", 4, GameCanvas.instance.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawString("返回", GameCanvas.instance.getWidth() - 4, GameCanvas.instance.getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);

                // Height reserved for the rows at the bottom. For example, with a line height of
                // 16 it is 3 * 24 + 16 = 88, and on screens under 208 pixels with fieldHeight 20
                // it is 2 * 20 + 16 = 56.
                int hintAreaHeight = 3 * (BinParser.lineHeight + 8) + 6 + 10;
                if (GameCanvas.instance.getHeight() < 208) {
                    hintAreaHeight = fieldHeight * 2 + 6 + 10;
                }

                // The scrolling hint area takes whatever height is left between the title bar, the
                // soft key bar and the row area.
                int scrollAreaHeight = GameCanvas.instance.getHeight() - (BinParser.lineHeight + 9) - (BinParser.lineHeight + 4) - hintAreaHeight;
                g.setColor(16381933);
                g.fillRect(0, BinParser.lineHeight + 9, GameCanvas.instance.getWidth(), scrollAreaHeight);

                g.setColor(15724003);
                g.fillRect(0, BinParser.lineHeight + 9 + scrollAreaHeight - 1, GameCanvas.instance.getWidth(), 1);
                g.setColor(15066074);
                g.fillRect(0, BinParser.lineHeight + 9, GameCanvas.instance.getWidth(), 2);

                String[] wrappedText = null;
                String hintText = null;
                if (state == 0) {
                    hintText = hintTexts[0];
                } else if (state == 2 || state == 1) {
                    hintText = hintTexts[1];
                }

                if (hintText != null) {
                    wrappedText = BinParser.wrapText(hintText, GameCanvas.instance.getWidth() - 10);
                }

                if (wrappedText != null) {
                    // Whole lines that fit, with each line being lineHeight + 1 tall. For example,
                    // an area 60 pixels tall with a line height of 16 shows (60 - 6) / 17 = 3
                    // lines.
                    int visibleLines = (scrollAreaHeight - 4 - 2) / (BinParser.lineHeight + 1);
                    g.setColor(15675152);
                    g.setClip(0, BinParser.lineHeight + 12, GameCanvas.instance.getWidth(), visibleLines * (BinParser.lineHeight + 1));

                    for (int i = 0; i < wrappedText.length; ++i) {
                        g.drawString(wrappedText[i], 5, BinParser.lineHeight + 13 + textScroll + i * (BinParser.lineHeight + 1), Graphics.TOP | Graphics.LEFT);
                    }

                    g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
                    // Text longer than the visible lines scrolls up one pixel every second frame.
                    // Once the whole block has passed above its start, textScroll goes back to 0
                    // and the text starts over.
                    if (wrappedText.length > visibleLines && GameCanvas.instance.frameCount % 2 == 0) {
                        --textScroll;
                        if (wrappedText.length * (BinParser.lineHeight + 1) + textScroll < 0) {
                            textScroll = 0;
                        }
                    }
                }

                // Total height of the rows including 2-pixel gaps, used to centre them in the row
                // area. For example, 3 rows of 20 give 60 + 4 = 64.
                int contentHeight = optionCount * fieldHeight + 2 * (optionCount - 1);
                startY = BinParser.lineHeight + 8 + scrollAreaHeight + (hintAreaHeight - contentHeight) / 2;

                if (state != 3 && state != 4) {
                    for (int i = 0; i < optionCount; ++i) {
                        if (selectedIndex == i) {
                            g.setColor(11189707);
                            g.fillRect(0, startY - 1 + (fieldHeight + 3) * i, GameCanvas.instance.getWidth(), fieldHeight + 2);
                        }

                        if (state == 0) {
                            // Chooser labels are indexed by row, so optionCount must stay at 2 in
                            // state 0.
                            String[] options = {"用户登录", "用户注册"};
                            drawFramedRect(g, 20, startY + (fieldHeight + 3) * i, GameCanvas.instance.getWidth() - 40, fieldHeight, 13026497, 15921127, 14933203);
                            g.setColor(3223340);
                            g.drawString(options[i], GameCanvas.instance.getWidth() / 2, startY + 2 + (fieldHeight + 3) * i, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            drawFramedRect(g, 20, startY + (fieldHeight + 3) * i, GameCanvas.instance.getWidth() - 40, fieldHeight, 0, 13026497, 15856113);
                        }
                    }
                }
            }

            // State-specific titles and field texts are drawn over the chosen layout. Each field
            // text is centred vertically in its row at startY + (fieldHeight - lineHeight) / 2
            // plus one boxHeight per row.
            if (state == 1) {
                if (registerTitle != null) {
                    g.drawImage(registerTitle, 12 + weblogo.getWidth() + 4, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawShadowText(g, "用户注册", 34, 4, 3223340, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(5393219);
                if (userName == null || userName.equals("")) {
                    g.drawString("输入用户名", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(userName, offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                }

                if (password == null || password.equals("")) {
                    g.drawString("输入密码", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    // The password shows as six asterisks whatever its length.
                    g.drawString("******", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight, Graphics.TOP | Graphics.LEFT);
                }

                // The phone row is drawn only on screens where loadImages made it the third row.
                if (GameCanvas.instance.getHeight() >= 208) {
                    if (phone == null || phone.equals("")) {
                        g.drawString("手机号码(取回密码)", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight * 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(phone, offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else if (state == 0) {
                if (moonicArea != null) {
                    g.drawImage(moonicArea, 12 + weblogo.getWidth() + 4, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawShadowText(g, "逍遥社区", 34, 4, 3223340, Graphics.TOP | Graphics.LEFT);
                }
            } else if (state == 2) {
                if (loginTitle != null) {
                    g.drawImage(loginTitle, 12 + weblogo.getWidth() + 4, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawShadowText(g, "用户登录", 34, 4, 3223340, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(5393219);
                if (userName == null || userName.equals("")) {
                    g.drawString("输入用户名", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(userName, offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                }

                if (password == null || password.equals("")) {
                    g.drawString("输入密码", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString("******", offsetX + 30, startY + (fieldHeight - BinParser.lineHeight) / 2 + boxHeight, Graphics.TOP | Graphics.LEFT);
                }

                if (hint2Image != null) {
                    g.drawImage(hint2Image, GameCanvas.instance.getWidth() / 2, startY + boxHeight * 2, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (state == 3 || state == 4) {
                if (honorTitle != null) {
                    g.drawImage(honorTitle, 12 + weblogo.getWidth() + 4, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawShadowText(g, "尊贵的", 34, 4, 3223340, Graphics.TOP | Graphics.LEFT);
                }

                // The image layout places the balance content at fixed positions; the text layout
                // below stacks it from the top and from startY.
                if (topBg1 != null) {
                    int textY = topBg2.getHeight() + baseY + 30;
                    // The name is placed to the right of the logo and the title image, centred
                    // vertically in the top strip.
                    BinParser.drawOutlinedText(g, userName, 12 + weblogo.getWidth() + 4 + honorTitle.getWidth() + 4, (topBg2.getHeight() - BinParser.lineHeight) / 2, 15675152, 16381933, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(assetsImage, 26, 63, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(coinImage, 26, 92, Graphics.TOP | Graphics.LEFT);
                    BinParser.drawNumber(g, balance, GameCanvas.instance.getWidth() * 2 / 3, 92 + coinImage.getHeight() / 2, numberImage, 12, 15, Graphics.HCENTER | Graphics.VCENTER);
                    drawShadowText(g, "“  " + description + "  ”", GameCanvas.instance.getWidth() / 2 + 1, textY, 15675152, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(5393219);
                    g.drawString("需要逍遥币", 20, textY + BinParser.lineHeight + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawString("确定支付吗？", GameCanvas.instance.getWidth() / 2, textY + BinParser.lineHeight + 10 + BinParser.lineHeight + 15, Graphics.HCENTER | Graphics.TOP);
                    BinParser.drawNumber(g, requiredCoins, GameCanvas.instance.getWidth() * 2 / 3, textY + BinParser.lineHeight + 10 + BinParser.lineHeight / 2, numberImage, 12, 15, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(networkSetImage, GameCanvas.instance.getWidth() / 2, GameCanvas.instance.getHeight() - 13, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    int textY = startY - BinParser.lineHeight / 2;
                    // On screens 160 pixels tall or shorter, the description starts at startY, and
                    // the confirm question is left out to save space.
                    if (GameCanvas.instance.getHeight() <= 160) {
                        textY = startY;
                    }

                    BinParser.drawOutlinedText(g, userName, GameCanvas.instance.getWidth() / 2, 4, 15675152, 16381933, Graphics.HCENTER | Graphics.TOP);
                    drawShadowText(g, "您当前资产", GameCanvas.instance.getWidth() / 2, BinParser.lineHeight + 13, 5393219, Graphics.HCENTER | Graphics.TOP);
                    BinParser.drawOutlinedText(g, "逍遥币", 10, BinParser.lineHeight + 13 + BinParser.lineHeight + 3, 5393219, 14605783, Graphics.TOP | Graphics.LEFT);
                    drawShadowText(g, "" + balance, GameCanvas.instance.getWidth() - 10, BinParser.lineHeight + 13 + BinParser.lineHeight + 3, 14926145, Graphics.TOP | Graphics.RIGHT);
                    drawShadowText(g, "“  " + description + "  ”", GameCanvas.instance.getWidth() / 2 + 1, textY, 15675152, Graphics.HCENTER | Graphics.TOP);
                    drawShadowText(g, "" + requiredCoins, GameCanvas.instance.getWidth() - 10, textY + BinParser.lineHeight + 10, 14926145, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(5393219);
                    g.drawString("需逍遥币", 10, textY + BinParser.lineHeight + 10, Graphics.TOP | Graphics.LEFT);
                    if (GameCanvas.instance.getHeight() > 160) {
                        g.drawString("确定支付吗？", GameCanvas.instance.getWidth() / 2, textY + 2 * (BinParser.lineHeight + 10), Graphics.HCENTER | Graphics.TOP);
                    }
                }

                // The network dialog is drawn over the balance screen, just above the bottom bar
                // and inset by the soft key width on both sides.
                if (state == 4) {
                    int bottomHeight = 29;
                    int dialogWidth = 44;
                    int scaleY = 24;
                    String[] netOptions = null;

                    // The text layout sizes the dialog from the font and labels the two rows with
                    // strings; the image layout uses frames of netChooseImage instead.
                    if (topBg1 == null) {
                        bottomHeight = BinParser.lineHeight + 4;
                        dialogWidth = BinParser.font.stringWidth("确定") + 8;
                        scaleY = BinParser.lineHeight + 4;
                        netOptions = new String[]{"CMNET", "CMWAP"};
                    }

                    int dialogHeight = 84;
                    // Centres the two rows within the dialog. In the image layout, with a bottom
                    // of 29, a height of 84 and rows of 24, the dialog top is H - 113 and the
                    // first row is at H - 113 + 18 = H - 95.
                    int dialogY = GameCanvas.instance.getHeight() - bottomHeight - dialogHeight + (dialogHeight - scaleY * 2) / 2;

                    g.setColor(15525856);
                    g.fillRect(dialogWidth, GameCanvas.instance.getHeight() - bottomHeight - dialogHeight, GameCanvas.instance.getWidth() - dialogWidth * 2, dialogHeight);
                    g.setColor(13026497);
                    g.drawRect(dialogWidth, GameCanvas.instance.getHeight() - bottomHeight - dialogHeight, GameCanvas.instance.getWidth() - dialogWidth * 2 - 1, dialogHeight - 1);

                    for (int i = 0; i < 2; ++i) {
                        if (i == netChoice) {
                            g.setColor(16316664);
                            g.fillRect(dialogWidth + 1, dialogY + i * scaleY, GameCanvas.instance.getWidth() - 2 * (dialogWidth + 1), scaleY);
                        }

                        if (topBg1 != null) {
                            g.drawImage(buttonImage, GameCanvas.instance.getWidth() / 2 - 40, dialogY + i * scaleY + 12, Graphics.HCENTER | Graphics.VCENTER);
                            if (i == netChoice) {
                                g.setColor(5393219);
                                // A small filled square marks the chosen option inside its button
                                // image.
                                g.fillRect(GameCanvas.instance.getWidth() / 2 - 40 + 5 - 8, dialogY + i * scaleY + 12 + 5 - 8, 6, 6);
                            }
                            BinParser.drawFrame(g, netChooseImage, 47, 13, i, GameCanvas.instance.getWidth() / 2, dialogY + i * scaleY + 12, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
                        } else {
                            BinParser.drawOutlinedText(g, netOptions[i], GameCanvas.instance.getWidth() / 2, dialogY + 2 + i * scaleY, 5393219, 14144719, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
            }
        }

        drawConnectingBox(g);
        drawMessageBox(g);
    }

    /**
     * Draws a 160 by 120 box centred on the screen, with a shadow line on the left, right and
     * bottom edges and two frame outlines. The message is wrapped to 150 pixels and starts 40
     * pixels below the box top.
     */
    private void drawMessageBox(Graphics g) {
        if (showMessage) {
            int boxWidth = 160;
            int boxHeight = 120;
            int boxX = (GameCanvas.instance.getWidth() - boxWidth) / 2;
            int boxY = GameCanvas.instance.getHeight() / 2 - 60;

            g.setColor(10855070);
            g.fillRect(boxX - 1, boxY + boxHeight, boxWidth + 2, 1);
            g.fillRect(boxX - 1, boxY, 1, boxHeight);
            g.fillRect(boxX + boxWidth, boxY, 1, boxHeight);

            g.setColor(15459805);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);

            g.setColor(13026497);
            g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
            g.setColor(15921126);
            g.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);

            g.setColor(15675152);
            String[] lines = BinParser.wrapText(messageText, 150);
            for (int i = 0; i < lines.length; ++i) {
                g.drawString(lines[i], GameCanvas.instance.getWidth() / 2, boxY + 40 + (BinParser.lineHeight + 5) * i, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Draws the progress box while a request is pending, with eight squares where the highlighted
     * one advances by one on each paint and wraps from 7 back to 0.
     */
    private void drawConnectingBox(Graphics g) {
        // animFrame resets while idle, so the next request's animation starts from the first
        // square.
        if (!connecting) {
            animFrame = 0;
            return;
        }

        int boxWidth = 120;
        int boxHeight = 60;
        int boxX = (GameCanvas.instance.getWidth() - boxWidth) / 2;
        int boxY = GameCanvas.instance.getHeight() / 2 - 30;

        g.setColor(15459805);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(13026497);
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        g.setColor(15921126);
        g.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);
        g.setColor(5393219);
        g.drawString("网络连接中", GameCanvas.instance.getWidth() / 2, boxY + 10, Graphics.HCENTER | Graphics.TOP);

        int dotStartX = boxX + 19;
        int animY = boxY + 10 + BinParser.lineHeight + 10;
        for (int i = 0; i < 8; ++i) {
            if (i == animFrame) {
                g.setColor(16316664);
                g.fillRect(dotStartX + i * 10, animY, 8, 8);
            } else {
                g.setColor(13026497);
                g.fillRect(dotStartX + i * 10, animY, 8, 8);
            }
        }

        if (animFrame >= 7) {
            animFrame = 0;
        } else {
            ++animFrame;
        }
    }

    /**
     * Draws the text twice, one pixel apart horizontally, so it looks bold.
     */
    private static void drawShadowText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.drawString(text, x + 1, y, anchor);
    }

    /**
     * Receives InputBox results, where type 0 means the text was accepted. Row 0 sets the user
     * name, row 1 the password, and any other row the phone. Other types leave every field
     * unchanged.
     */
    public final void onInputResult(int type, String input) {
        if (type == 0) {
            if (selectedIndex == 0) {
                userName = input;
            } else if (selectedIndex == 1) {
                password = input;
            } else {
                phone = input;
            }
        }
    }
}
