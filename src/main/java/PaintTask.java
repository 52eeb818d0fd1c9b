final class PaintTask
  implements Runnable
{
  private final ListPanel target;
  private final int x;
  private final Component dirty;

  PaintTask(ListPanel paramListPanel, int paramInt, Component paramComponent)
  {
    this.target = paramListPanel;
    this.x = paramInt;
    this.dirty = paramComponent;
  }

  public final void run()
  {
    // Inserts at index x before revalidating, so the layout pass sees the new component.
    this.target.addComponent(this.x, this.dirty);
    this.target.revalidate();
  }
}
