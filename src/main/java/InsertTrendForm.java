/*
 * Lets the user pick a trend to insert. setTrends stores the trend Vector, and buildForm turns it
 * into a ChoiceList followed by Cancel and Insert buttons. getInsertedTrend then reads the
 * selection once a command has been chosen.
 */
import java.util.Vector;

public final class InsertTrendForm extends MenuForm {

    private Vector trends = null;
    private ChoiceList trendList;
    private ResponseCallback listener = new InsertTrendCallback(this);

    public InsertTrendForm(Vector trends) {

        super("Insert Trend");
    }

    /**
     * Requests the current trends and returns the trend chosen with the
     * Insert command.
     * @return The chosen trend, or an empty string.
     */
    public final String getInsertedTrend() {

        // A current-trends request is started through InsertTrendCallback; then any command other
        // than Insert, Cancel included, yields the empty string, and Insert returns the selected
        // item's name.
        TwitterApi.getInstance().getCurrentTrends(this.listener);
        ButtonCommand cmd = getSelectedCommand();

        String result = "";
        if (cmd.getLabel().equals("Insert")) {
            ItemModel item = (ItemModel) this.trendList.getSelectedItem();
            result = item.name;
        }
        return result;
    }

    static void setTrends(InsertTrendForm form, Vector v) {
        form.trends = v;
    }

    static void buildForm(InsertTrendForm form) {

        final InsertTrendForm cachedScreen = form;
        cachedScreen.setLayout(new LayoutSpacing(2));
        cachedScreen.setScrollable(false);
        // buildForm reads the stored trends, so setTrends must run before it, and getInsertedTrend
        // needs buildForm to have created trendList.
        cachedScreen.trendList = new ChoiceList(cachedScreen.trends);

        cachedScreen.add(cachedScreen.trendList);

        ButtonCommand cmd = new ButtonCommand("Cancel");
        cachedScreen.add(cmd);

        ButtonCommand cmd2 = new ButtonCommand("Insert");
        cachedScreen.add(cmd2);
    }
}
