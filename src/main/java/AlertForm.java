/**
 * An alert: a centred dialog showing a text. It closes when one of its commands is chosen; one
 * given no commands gets an OK command.
 */
public class AlertForm extends MenuForm {

    private final TextField body = new TextField("");

    public AlertForm() {
        super("");
        // The text is not focusable, so focus never lands on it.
        body.setFocusable(false);
        body.setStyleName("Label");
        addComponent(body);
        setCentred();
    }

    /**
     * @param text the alert's text; shown as String.valueOf(text)
     */
    public final void setText(Object text) {
        body.setText(String.valueOf(text));
    }

    /**
     * true shows the alert (without waiting), false closes it.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // getItemCount counts commands here, so OK is added only to an alert that has none.
            // Showing it again adds no second OK.
            if (getItemCount() == 0) {
                addCommand(new ButtonCommand("OK"));
            }
            show();
        } else {
            dismiss();
        }
    }
}
