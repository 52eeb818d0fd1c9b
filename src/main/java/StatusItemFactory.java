final class StatusItemFactory
    implements ItemBinder
{

    private final TabPanel screen;

    StatusItemFactory(TabPanel listscreen)
    {
        screen = listscreen;
    }

    /**
     * Wraps anything that is not an ActionButton, null included, in one whose text is the value's
     * string form; null becomes the text "null".
     */
    public final Component bindItem(ChoiceList choicelist, Object obj, int i, boolean flag)
    {
        if(obj == null || !(obj instanceof ActionButton))
            obj = new ActionButton((new StringBuffer()).append("").append(obj).toString());
        return RendererRegistry.getInstance().getItemRenderer().createItem(screen, ((ActionButton) (obj)).getText(), ((ActionButton) (obj)).getIcon(), flag, choicelist.getPressedState(), choicelist.getStyle(), choicelist.getSelectedStyle(), screen.getStyle(), choicelist.getItemWidth(), choicelist.getItemHeight(), choicelist.hasFocus(), screen.getStyle().getFont());
    }

    public final Component createNull()
    {
        return null;
    }
}
