final class StatusItemFactory
    implements ItemBinder
{

    private final ListScreen2 screen;

    StatusItemFactory(ListScreen2 listscreen)
    {
        screen = listscreen;
    }

    /**
     * Wraps anything that is not an ActionButton, null included, in one whose text is the value's
     * string form; null becomes the text "null".
     */
    public final Component createItem(ChoiceList choicelist, Object obj, int i, boolean flag)
    {
        if(obj == null || !(obj instanceof ActionButton))
            obj = new ActionButton((new StringBuffer()).append("").append(obj).toString());
        return RendererRegistry.getInstance().getItemRenderer().createItem(screen, ((ActionButton) (obj)).getText(), ((ActionButton) (obj)).getIcon(), flag, choicelist.getPressedStyle(), choicelist.getStyle(), choicelist.getSelectedStyle(), screen.getStyle(), choicelist.getItemWidth(), choicelist.getItemHeight(), choicelist.hasFocus(), ListScreen2.ownerOf(screen).getTheme().getFont());
    }

    public final Component createNull()
    {
        return null;
    }
}
