final class ItemSelectListener
{

    public final void selectionChanged(int oldIndex, int newIndex)
    {
        // The model is indexed by the new position; the old position only decides the
        // transition direction.
        Component component = (Component)TabPanel.getList(view).getModel().getItemAt(newIndex);
        // the command stays null in both directions, so the item is always swapped in directly
        Command command = null;
        if(oldIndex < newIndex)
        {
            command = null;
        }
        if(component != null)
        {
            // With a command and a non-empty container the item is animated in over the current
            // first child.
            if(command != null && TabPanel.getContainer(view).size() != 0)
            {
                TabPanel.getContainer(view).layoutContainer();
                TabPanel.getContainer(view).replace(TabPanel.getContainer(view).getComponentAt(0), (Component)TabPanel.getItemMap(view).get(component), command);
            } else
            {
                // Otherwise the container is emptied and the mapped component placed at "Center"
                // immediately.
                TabPanel.getContainer(view).clear();
                TabPanel.getContainer(view).add("Center", (Component)TabPanel.getItemMap(view).get(component));
                view.refreshLayout();
            }
        } else
        {
            // A null item at the new position leaves the displayed content unchanged.
            return;
        }
    }

    ItemSelectListener(TabPanel view)
    {
        this.view = view;
    }

    private final TabPanel view;
}
