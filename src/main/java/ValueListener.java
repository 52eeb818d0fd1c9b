/**
 * Receives the value a user picked from a list of values (for example a path in a file list).
 */
public abstract class ValueListener {

    /**
     * @param item the value that was picked
     */
    public abstract void onItemSelected(Object item);
}
