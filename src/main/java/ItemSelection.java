/**
 * This is an internal class that manages the selection status for a 
list item.
 */
final class ItemSelection 
{
	private Component item;
	private boolean selected=false;
	private BaseScreen owner;
	public ItemSelection(final BaseScreen owner,final Component item)
	{
		this.owner=owner;
		this.item=item;
		// The item is bound to the owner screen right away, even before it is selected.
		item.setScreen(owner);
	}
	public final void setSelected(final boolean selected)
	{
		// Only a real change acts, so repeated calls do not add the same selection twice.
		if (this.selected!=selected)
		{
			this.selected=selected;
			if (selected)
			{
				item.setScreen(owner);
				owner.addSelection(this);					
			}
			else
			{
				// Deselecting detaches the item from its parent and refreshes the screen.
				item.setParent((ListPanel)null);
				owner.refresh();
			}
		}
	}
    public final Component getItem()
    {
        return item;
    }
}
