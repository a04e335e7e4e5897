/*
 * A Form that open fills with a title and one text field and then makes current. The form is its
 * own command listener, so the canvas is shown again before the callback runs, and any screen the
 * callback sets afterwards wins.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 文字输入框：确定回调 0 和输入的文字，返回回调 1；之后重新显示画布。
 */
public final class InputBox extends Form implements CommandListener {
    Command ok = new Command("确定", Command.OK, 1);
    Command back = new Command("返回", Command.BACK, 1);
    private TextField field;
    private PayCallback callback;

    public InputBox() {
        super("");
    }

    public void open(String title, String hint, int constraints, int max, PayCallback cb) {
        callback = cb;
        setTitle(title);
        // Each open builds a new field with empty starting text, and max limits its length.
        field = new TextField(hint, "", max, constraints);
        append(field);
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
        Main.disp.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        Main.disp.setCurrent(GameCanvas.gameCanvas);
        if (c == ok) {
            callback.onInputResult(0, field.getString());
        } else {
            callback.onInputResult(1, null);
        }
    }
}
