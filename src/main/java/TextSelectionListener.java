/**
 * Receives the text of a list entry when the user selects it (TweetDetailForm on FIRE).
 */
public interface TextSelectionListener {

    /**
     * @param text the text of the selected entry
     */
    public void onTextSelected(String text);
}
