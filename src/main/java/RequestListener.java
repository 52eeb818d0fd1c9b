final class RequestListener implements EventHandler {

	private final ListScreen2 owner;

	RequestListener(ListScreen2 owner) {
		this.owner = owner;
	}

	/**
	 * Paints the owner's list through the look and feel, using the model, selection, item count,
	 * renderer, item gap and fixed selection setting that ListScreen2 holds.
	 */
	public final void onRequest(Event event, EventContext context) {
		AppContext.getInstance().getLookAndFeel().paintList(this.owner, event, context, ListScreen2.getItemList(this.owner).getModel(), ListScreen2.getItemList(this.owner).getSelectedIndex(), ListScreen2.getItemList(this.owner).getItemCount(), ListScreen2.getItemList(this.owner).getCellRenderer(true), ListScreen2.getItemList(this.owner).getItemGap(), ListScreen2.getItemList(this.owner).getFixedSelection());
	}
}
