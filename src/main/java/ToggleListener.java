/**
 * On success, flips the following flag of the owner screen's relation object, then applies that
 * relation back to the screen.
 */
final class ToggleListener implements ResponseCallback{
	private ProfileScreen owner;
        ToggleListener(ProfileScreen screen){
		owner = screen;
	}
	public final void onSuccess(final Object result){
		ProfileScreen.getRelation(owner).following=(!ProfileScreen.getRelation(owner).following);
		ProfileScreen.applyRelation(owner, ProfileScreen.getRelation(owner));
	}

    public final void onError(Exception e, String message) {

    }
}
