/**
 * Gives the component that paints one cell of a ChoiceList. The list asks it for every cell it
 * paints, so a binder may hand back the same component each time, filled with the cell's data.
 */
public interface ItemBinder {

    /**
     * @param list the list being painted
     * @param data the item of the list's model for this cell
     * @param index the cell's index in the model
     * @param selected true for the selected cell
     * @return the component to paint for the cell
     */
    public Component bindItem(ChoiceList list, Object data, int index, boolean selected);
}
