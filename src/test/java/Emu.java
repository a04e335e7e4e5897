import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's window-less runner and drives it through the canvas.
 */
final class Emu {
    static void start() throws Exception {
        Main.self = null;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Main"});
        waitFor("Main started", new Cond() { public boolean ok() { return Main.self != null && GameCanvas.canvasState == 2; } });
    }

    interface Cond {
        boolean ok();
    }

    static void waitFor(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void key(int code) {
        GameCanvas.gameCanvas.keyPressed(code);
    }
}
