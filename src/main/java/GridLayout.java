/**
 * The GridLayout manages elements in rows and columns. The elements in the grid
 * cells are equally spaced horizontally and vertically. Each element is
 * resized to fit into column and row fields.
 */
public final class GridLayout extends Layout
{
	/** The number of rows in the grid*/
	private int rows;

	/** The number of columns in the grid */
	private int columns;

	/**
	 * Constructs a GridLayout with the specified number of rows and columns
	 * @param rows The number of rows in the grid
	 * @param columns The number of columns in the grid
	 */
	public GridLayout(final int rows, final int columns)
	{
		// The fields are set before validation, but a bad value still fails construction.
		this.rows = rows;
		this.columns = columns;
		if (rows <= 0 || columns <= 0)
		{
			throw new IllegalArgumentException(
				"rows and columns must be greater then zero");
		}
	}
	
	/**
	 * Lays out the components in the specified ListPanel. 
	 * @param panel The ListPanel which contains components to be laid out.
	 */
	public final void layoutChildren(final ListPanel panel)
	{
		// margin sides: 0 top, 1 left, 2 bottom, 3 right
		final int width = panel.getWidth()-
		panel.getHorizontalPadding()-
		panel.getMargins().getOuter(
		3)-
		panel.getMargins().getOuter(
		1);
		final int height = panel.getHeight()-
		panel.getVerticalPadding()-
		panel.getMargins().getOuter(
		2)-
		panel.getMargins().getOuter(
		0);
		final int startX = panel.getMargins().getOuter(1);
		final int startY = panel.getMargins().getOuter(0);
		final int count = panel.size();
		// Integer division can leave a few pixels unused. For example, width 100 with 3 columns
		// gives 33 per cell.
		final int sectionWidth = width / columns;
		final int fixedCount = rows * columns;
		int sectionHeight;
		// With more items than cells, rows grow to fit the items. For example, 7 items in 3
		// columns gives 3 rows.
		if (count > fixedCount)
		{
			sectionHeight =(height
			/ (
			count / columns + (count % columns == 0 ? 0 : 1)));
		}
		else
		{
			sectionHeight = height / rows;
		}
		int sectionX;
		int rowIndex = 0;
		for (int i = 0; i < count; ++i)
		{
			final Component component = panel.getComponent(i);
			final Margins margins = component.getMargins();
			// Inner margins shrink each component inside its cell without moving the grid.
			sectionX = margins.getInner(1);

			final int sectionY = margins.getInner(0);
			int nx = startX + (i % columns) * sectionWidth + sectionX;
			int ny = startY + rowIndex * sectionHeight + sectionY;
			component.setWidth(sectionWidth - sectionX -
			margins.getInner(3));
			component.setHeight(sectionHeight - sectionY -
			margins.getInner(2));		
			component.setX(nx);
			component.setY(ny);
			// Move to the next row after each full set of columns.
			if ((i + 1) % columns == 0)
			{
				rowIndex++;
			}
		}
	}
	
	/**
	 * Computes the preferred width and height of the ListPanel
	 * @param panel ListPanel containing elements to be laid out.
	 */
	public final Dimension preferredSize(final ListPanel panel)
	{
		int maxWidth=0;
		int maxHeight=0;
		final int count = panel.size();
		for (int i=0;i<count;i++)
		{
			final Component component = panel.getComponent(i);
			maxWidth = Math.max(maxWidth, component.getPreferredWidth()+
			component.getMargins().getInner(1)+
			component.getMargins().getInner(3));
			maxHeight = Math.max(maxHeight,component.getPreferredHeight()+
			component.getMargins().getInner(0)+
			component.getMargins().getInner(2));
		}
		// Every cell is sized to the largest preferred child, then multiplied out by columns and
		// rows.
		if (columns>1)
		{
			maxWidth = maxWidth*columns;
		}
		if (rows>1 || count>columns)
		{
			// This matches the overflow row count used in layoutChildren.
			if (count>rows*columns)
			{
				maxHeight*=((count/columns)
				+(count%columns==0?0:1));
			}
			else
			{
				maxHeight = maxHeight*rows;				
			}
		}
		return new Dimension(maxWidth+
		panel.getMargins().getOuter(1)+
		panel.getMargins().getOuter(3),maxHeight+
		panel.getMargins().getOuter(0)+
		panel.getMargins().getOuter(2));
	}
}
