/**
 * Sets a received image as the owner's icon, makes the owner focusable and selectable, and
 * relayouts its parent; a null image changes nothing.
 */
final class SelectionListener implements CommandListener {

	private SearchWidget owner;

	SelectionListener(SearchWidget owner) {
		this.owner = owner;
	}

	public final void onImage(AbstractImage image) {
		if(image != null) {
			owner.setIcon(image);
			owner.setFocusable(true);
			owner.setSelectable(true);
			owner.getParent().revalidate();
		}
	}
}
