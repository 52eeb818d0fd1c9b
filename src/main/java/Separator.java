/**
 * A thin horizontal line between parts of a form.
 */
public class Separator extends Component {

    public Separator() {
        setStyleName("Separator");
    }

    protected Renderer calcPreferredSize() {
        // Asks for no width and a height of 2; the line is drawn along the top edge.
        return new Renderer(0, 2);
    }

    public void onBindView(Event g) {
        g.setColor(getStyle().getFgColor());
        g.drawLine(0, 0, getWidth(), 0);
    }
}
