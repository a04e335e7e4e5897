/*
 * Runs one HTTP POST on a new thread and sends the payload bytes to the URL from the application
 * property. The body of a 200 answer is read as a result code and a UTF string. On success and on
 * any caught exception alike, it ends in a single call to the owner that carries the request code.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 在自己的线程里把 payload POST 到应用属性 payUrl，应答为 int 结果码 + writeUTF 文字，
 * 结果交给 owner.onNetResult。
 */
public final class NetTask implements Runnable {
    NetPayScreen owner;
    int requestCode;
    byte[] payload;

    public NetTask(NetPayScreen screen) {
        owner = screen;
    }

    public void execute() {
        // payload and requestCode must be set before execute, because run reads them on the new
        // thread.
        new Thread(this).start();
    }

    public void run() {
        int result;
        String message;
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(Main.self.getAppProperty("payUrl"));
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.openOutputStream();
            out.write(payload);
            out.close();
            // Any status other than 200 becomes an IOException, so it reports as a network
            // failure.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            DataInputStream in = conn.openDataInputStream();
            result = in.readInt();
            message = in.readUTF();
            in.close();
        } catch (SecurityException e) {
            result = -1;
            message = "用户拒绝联网";
        } catch (IOException e) {
            result = -1;
            message = "联网失败";
        } catch (Exception e) {
            result = -1;
            message = "其他异常";
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The callback runs on this worker thread, not the UI thread.
        owner.onNetResult(requestCode, result, message);
    }
}
