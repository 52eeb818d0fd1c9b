/**
 * Hears the changes of a style (ResponseData): the name of the changed attribute ("fgColor",
 * "bgColor", "transparency", "font", "margin", "padding", "align") and the style.
 * EventDispatcher.fireMessage delivers the same call.
 */
public interface MessageListener
{
    /**
     * The property names are the exact strings listed above; compare them with equals.
     */
    public void onMessage(String property, ResponseData style);
}
