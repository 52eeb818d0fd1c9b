public final class CenteredIconLabel extends TextLabel
{

    public CenteredIconLabel()
    {
    }

    public CenteredIconLabel(String s)
    {
        super(s);
    }

    // Draws the busy image centred over the label
    public final void paint(Event event)
    {
        super.paint(event);
        // Offsets of 18 centre an image that is assumed to be 36 pixels square.
        int x = getWidth() / 2 - 18;
        int y = getHeight() / 2 - 18;
        event.drawImage(Service.getInstance().getForeImage(), x, y);
    }
}
