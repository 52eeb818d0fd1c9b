/**
 * The quick "New Tweet" box the digit keys open: the phone's own text box with Send and Back.
 * Send posts the text as a status and Back leaves it unsent; both lead back to the screen it was
 * opened from (App's history).
 */
public final class TextBoxForm extends javax.microedition.lcdui.TextBox
        implements javax.microedition.lcdui.CommandListener, ResponseCallback {

    private final javax.microedition.lcdui.Command sendCommand =
            new javax.microedition.lcdui.Command("Send", javax.microedition.lcdui.Command.OK, 1);
    private final javax.microedition.lcdui.Command backCommand =
            new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 2);

    /**
     * @param title the box's title
     * @param text the text it starts with
     * @param maxSize the most characters it takes
     * @param constraints MIDP TextField constraints (0 any text)
     */
    public TextBoxForm(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(javax.microedition.lcdui.Command c,
            javax.microedition.lcdui.Displayable d) {
        // The text is read before goBack leaves the box. Blank or whitespace-only text is never
        // posted, even on Send.
        String text = getString().trim();
        // Both commands leave the box first, so the request runs with the previous screen showing.
        App.getInstance().goBack();
        if (c == sendCommand && text.length() > 0) {
            App.getInstance().refreshLayout();
            // This box is the callback, so success or failure refreshes the main form.
            TwitterApi.getInstance().updateStatus(text, 0L, null, null, this);
        }
    }

    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
    }

    public final void onError(Exception e, String message) {
        // The main form is refreshed before the message is shown.
        App.getInstance().refreshMainForm();
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
    }
}
