/**
 * Receives the selection changes of a component fired through EventDispatcher.fireItem.
 */
public interface ItemListener {

    /**
     * Called with the component that became selected.
     */
    public void onItemSelected(Component item);

    /**
     * Called with the component that lost its selection.
     */
    public void onItemDeselected(Component item);
}
