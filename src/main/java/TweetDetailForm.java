/**
 * A focusable, selectable row that shows an image label on the West side and a text label in the
 * centre. When key code -5 or 8 is pressed, it passes its text to the listener set through
 * setListener.
 */
public final class TweetDetailForm extends ListPanel
    implements ListEntry
{

    private AbstractImage title;
    private String text;
    private TextSelectionListener listener;

    public TweetDetailForm(AbstractImage component, String s)
    {
        title = component;
        text = s;
        TweetDetailForm tweetdetailform = this;
        setLayout(new HeaderBar());
        Component component1 = new TextLabel(tweetdetailform.title);
        tweetdetailform.addComponent("West", component1);
        Component component2 = new TextLabel(tweetdetailform.text);
        // Margins are zeroed so the two labels sit flush against each other.
        component1.getStyle().setMargin(0);
        component2.getStyle().setMargin(0);
        tweetdetailform.addComponent("Center", component2);
        tweetdetailform.setStyleName("TweetDetail");
        tweetdetailform.setFocusable(true);
        tweetdetailform.setSelectable(true);
        tweetdetailform.getSelectedStyle().setBgColor(12307677);
    }

    public final void setListener(TextSelectionListener selectionListener)
    {
        listener = selectionListener;
    }

    public final void keyPressed(int i)
    {
        super.keyPressed(i);
        // setListener must have been called before either key arrives, because listener is used
        // without a null check.
        if(i == -5 || i == 8)
            listener.onTextSelected(text);
    }

}
