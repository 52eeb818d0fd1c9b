/**
 * A no-operation callback.
 */
final class NoOpCallback implements ResponseCallback {
    
    /**
     * The loader argument is not kept.
     */
    NoOpCallback(PageLoader loader) {
    }
	/**
	 * Both outcomes are discarded.
	 */
	public final void onSuccess(final Object result) {
	}
	public final void onError(final Exception e, final String statusText) {
	}
}
