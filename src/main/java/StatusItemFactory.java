/**
 * Binds each item of a choice list to a component made by the registry's item renderer, taking
 * text and icon from an ActionButton and the styles, size, focus and font from the list and the
 * tab panel.
 */
final class StatusItemFactory
    implements ItemBinder
{

    private final TabPanel screen;

    StatusItemFactory(TabPanel screen)
    {
        this.screen = screen;
    }

    public final Component bindItem(ChoiceList list, Object item, int index, boolean selected)
    {
        // Any other item, null included, is wrapped in an ActionButton labelled with its string
        // form; for example, null gives the label null.
        if(item == null || !(item instanceof ActionButton))
            item = new ActionButton("" + item);
        return RendererRegistry.getInstance().getItemRenderer().createItem(screen, ((ActionButton) item).getText(), ((ActionButton) item).getIcon(), selected, list.getPressedState(), list.getStyle(), list.getSelectedStyle(), screen.getStyle(), list.getItemWidth(), list.getItemHeight(), list.hasFocus(), screen.getStyle().getFont());
    }

    public final Component createNull()
    {
        return null;
    }
}
