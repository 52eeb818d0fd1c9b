final class RequestListener implements EventHandler {

	private final TabPanel owner;

	RequestListener(TabPanel owner) {
		this.owner = owner;
	}

	/**
	 * Paints the owner's list through the look and feel, using the model, selection, item count,
	 * renderer, item gap and fixed selection setting that TabPanel holds.
	 */
	public final void onRequest(Event event, EventContext context) {
		AppContext.getInstance().getLookAndFeel().paintList(this.owner, event, context, TabPanel.getItemList(this.owner).getModel(), TabPanel.getItemList(this.owner).getSelectedIndex(), TabPanel.getItemList(this.owner).getItemCount(), TabPanel.getItemList(this.owner).getCellRenderer(true), TabPanel.getItemList(this.owner).getItemGap(), TabPanel.getItemList(this.owner).getFixedSelection());
	}
}
