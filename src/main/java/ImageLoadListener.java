/**
 * Adds a loaded image to a ResultItem at most once: a non-null image is scaled to height 40,
 * wrapped in a TextLabel and submitted at index 1, then imageLoaded blocks any later images.
 */
final class ImageLoadListener implements CommandListener {

    private ResultItem target;

    ImageLoadListener(ResultItem resultItem) {
        this.target = resultItem;
    }

    public final void onImage(AbstractImage img) {

        if (!this.target.imageLoaded && img != null) {

            AbstractImage image = img.scale(-1, 40);
            TextLabel imageComponent = new TextLabel(image);
            imageComponent.setAnchor(4);
            imageComponent.getStyle().setAlignment(0);
            UrlUtil.submitWithIndex(this.target, 1, imageComponent);
            this.target.imageLoaded = true;
        }
    }
}
