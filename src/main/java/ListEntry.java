/**
 * A list entry that hands its text to a TextSelectionListener when it is selected.
 */
public interface ListEntry {

    public void setListener(TextSelectionListener listener);
}
