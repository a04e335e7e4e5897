/*
 * Stand-in for the coin (逍遥币) server, a sign-in and billing service that is not rebuilt here.
 * A small HTTP server on this machine: it reads NetPayScreen's payload (a short request code,
 * then writeUTF strings, then for payment an int) and answers an int result (0 = success) and a
 * writeUTF message. Users register and log in for real, in memory, with balance 0; a taken name
 * is refused; every payment is refused.
 * Run: java -cp target/classes CoinServer [port]   (default 8090, the jar's payUrl)
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class CoinServer implements HttpHandler {
    private final Hashtable passwords = new Hashtable();
    private final Hashtable balances = new Hashtable();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("coin server stand-in listening on localhost");
    }

    public static CoinServer start(int port) throws IOException {
        CoinServer coins = new CoinServer();
        coins.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        coins.server.createContext("/", coins);
        coins.server.start();
        return coins;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        int code = in.readShort();
        String name = in.readUTF();
        String password = in.readUTF();
        int result = 1;
        String message;
        synchronized (this) {
            if (code == 4) {
                in.readUTF(); // 手机号码
                if (passwords.containsKey(name)) {
                    message = "用户名已存在";
                } else {
                    passwords.put(name, password);
                    balances.put(name, new Integer(0));
                    result = 0;
                    message = balanceText(name);
                }
            } else if (code == 3) {
                if (password.equals(passwords.get(name))) {
                    result = 0;
                    message = balanceText(name);
                } else {
                    message = "用户名或密码不正确";
                }
            } else {
                message = "余额不足，支付失败";
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(result);
        out.writeUTF(message);
        exchange.sendResponseHeaders(200, bytes.size());
        OutputStream body = exchange.getResponseBody();
        body.write(bytes.toByteArray());
        body.close();
    }

    private String balanceText(String name) {
        return String.valueOf(balances.get(name));
    }
}
