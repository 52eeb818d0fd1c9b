final class ToggleListener implements ResponseCallback{
	private ToggleOwner owner;
        ToggleListener(ToggleOwner param){
		owner = param;
	}
	public final void onSuccess(final Object callback){
		// Each success flips the enabled flag once and then pushes the new state to the owner.
		ToggleOwner.resolve(owner).enabled=(!ToggleOwner.resolve(owner).enabled);
		ToggleOwner.update(owner, ToggleOwner.resolve(owner));
	}

    /**
     * On error the flag is left as it was.
     */
    public final void onError(Exception ex, String result) {

    }
}
