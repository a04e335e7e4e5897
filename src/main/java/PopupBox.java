/*
 * Shows a panel with the note, price and progress, and on confirm sends one text message per
 * number on its own thread. Each message is tried up to retries + 1 times, with delay milliseconds
 * between numbers. The first number that keeps failing ends the run. Keys are ignored while
 * sending, and each run reports once, on the worker thread. The long start builds the bodies and
 * then overrides values the short start resets.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费框：先询问一次，确认后逐条发送短信(每个号码一条)。
 * 全部发送成功回调 0，发送失败或按返回回调 1。
 */
public final class PopupBox implements Runnable {
    private int background;
    private int width;
    private int height;
    /**
     * Opaque by default; the long start replaces it.
     */
    private int alpha = 0xFF;
    private int price;
    private String[] numbers;
    private String[] bodies;
    private String[] labels;
    private String note;
    private int delay;
    private int retries;
    private PayCallback callback;
    /**
     * Number of messages sent in the current run. The panel shows it, and start resets it.
     */
    private int sent;
    private boolean sending;

    public void setBackground(int colour) {
        background = colour;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    // 指令短信：正文为 前缀 + 计费代码 + 子代码 + 渠道号
    public void start(int priceTotal, String[] nums, String[] prefixes, String[] titles, int sendDelay, int retryCount,
                      int dialogAlpha, String code, String subCode, String channel, String sureNote, PayCallback cb) {
        String[] texts = null;
        for (int i = 0; nums != null && i < nums.length; i++) {
            // The body for number i joins prefix i with the three codes; for example, prefix "A"
            // with codes "1", "2" and "3" gives "A123". prefixes needs at least as many entries as
            // nums.
            texts = BinParser.append(texts, prefixes[i] + code + subCode + channel);
        }
        // The short start has to run first, because it resets price and the values set below would
        // otherwise be lost.
        start(nums, texts, titles, sureNote, cb);
        price = priceTotal;
        delay = sendDelay;
        retries = retryCount;
        alpha = dialogAlpha;
    }

    public void start(String[] nums, String[] texts, String[] titles, String sureNote, PayCallback cb) {
        numbers = nums;
        bodies = texts;
        labels = titles;
        note = sureNote;
        callback = cb;
        // Price is in hundredths and integer division drops the rest, so 200 shows as 2 yuan and
        // 250 also shows 2.
        price = 200;
        sent = 0;
        sending = false;
    }

    public void draw(Graphics g) {
        // One row of ARGB pixels, with alpha in the top byte, is drawn once per line to tint a
        // width by height area from the origin. background must fit in 24 bits.
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = (alpha << 24) | background;
        }
        for (int y = 0; y < height; y++) {
            g.drawRGB(row, 0, width, 0, y, width, 1, true);
        }
        int total = numbers == null ? 0 : numbers.length;
        // Text wraps to width minus 20 so the 10-pixel margins stay clear. With 3 numbers and 1
        // sent, it reports 2 still to go.
        String[] text = BinParser.wrapText(note + "\n资费" + price / 100 + "元，" + (labels != null && labels.length > 0 ? labels[0] : "")
                + "\n已成功发送" + sent + "条，还需发送" + (total - sent) + "条。" + (sending ? "发送中..." : "是否发送？"), width - 20);
        g.setColor(0x1A1918);
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], 10, 10 + i * (BinParser.lineHeight + 1), Graphics.LEFT | Graphics.TOP);
        }
        // Soft-key labels show only while idle, matching onKey, which ignores keys during a send.
        if (!sending) {
            g.drawString("确定", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("返回", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public void onKey(int key) {
        if (sending) {
            return;
        }
        if (key == GameKeys.fire || key == Canvas.FIRE) {
            // sending is set before the thread starts, so a second fire press cannot start another
            // run.
            sending = true;
            new Thread(this).start();
        } else if (key == GameKeys.back) {
            // Back reports result 1 and leaves the panel's own fields unchanged.
            callback.onInputResult(1, "用户取消发送");
        }
    }

    public void run() {
        for (int i = 0; numbers != null && i < numbers.length; i++) {
            // The delay comes only between messages, never before the first.
            if (i > 0) {
                sleep(delay);
            }
            boolean ok = false;
            // The condition attempt <= retries gives retries + 1 tries, for example 3 tries for
            // retries 2, and stops at the first success.
            for (int attempt = 0; !ok && attempt <= retries; attempt++) {
                ok = send(numbers[i], bodies[i]);
            }
            if (!ok) {
                // sending is cleared before the callback, so the panel accepts keys again.
                sending = false;
                callback.onInputResult(1, "短信发送失败");
                return;
            }
            // sent rises only after a successful send.
            sent++;
        }
        sending = false;
        callback.onInputResult(0, "短信发送成功");
    }

    private static boolean send(String number, String body) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(body);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            System.out.println("短信发送失败: " + e);
            return false;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
