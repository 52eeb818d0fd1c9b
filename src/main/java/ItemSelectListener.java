final class ItemSelectListener
{

    public final void selectionChanged(int i, int j)
    {
        // The model is indexed by the new position j; the old position i only decides the
        // transition direction.
        Component component = (Component)ListScreen2.getList(view).getModel().getItemAt(j);
        // the command stays null in both directions, so the item is always swapped in directly
        Command command = null;
        if(i < j)
        {
            command = null;
        }
        if(component != null)
        {
            // With a command and a non-empty container the item is animated in over the current
            // first child.
            if(command != null && ListScreen2.getContainer(view).size() != 0)
            {
                ListScreen2.getContainer(view).layoutContainer();
                ListScreen2.getContainer(view).replace(ListScreen2.getContainer(view).getComponentAt(0), (Component)ListScreen2.getItemMap(view).get(component), command);
            } else
            {
                // Otherwise the container is emptied and the mapped component placed at "Center"
                // immediately.
                ListScreen2.getContainer(view).clear();
                ListScreen2.getContainer(view).add("Center", (Component)ListScreen2.getItemMap(view).get(component));
                view.refreshLayout();
            }
        } else
        {
            // A null item at the new position leaves the displayed content unchanged.
            return;
        }
    }

    ItemSelectListener(ListScreen2 view)
    {
        this.view = view;
    }

    private final ListScreen2 view;
}
