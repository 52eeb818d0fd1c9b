/*
 * Platform-neutral drawing layer: subclasses supply the native image, font, clip and primitive
 * calls, and this class adds repaint queuing, rotation, triangle fill, gradients and drag
 * filtering on top of them. Repaint requests go into queueA under the static lock set by setLock.
 * flushQueue swaps the queues under that lock, paints each item outside it into the event given to
 * setClip, and pushes the union of painted areas through flushGraphics. Pointer events go on to
 * DisplayInfo, and drags are held back until the pointer has moved far enough. setLock and setClip
 * must be called before enqueue or flushQueue.
 */
import java.io.InputStream;

public abstract class GraphicsContext
{
  /**
   * Counts drag events since the last release: 0 means no drag has begun, and 8 or more means
   * every further drag is reported.
   */
  private int drawState = 0;
  /**
   * Start point of the current drag, against which later points are measured.
   */
  private int lastX = 0;
  private int lastY = 0;
  /**
   * Drag threshold as a percentage of the display width or height.
   */
  private int padding = 3;
  private BaseScreen host;
  /**
   * Shared by all instances. enqueue and flushQueue synchronize on it, and enqueue notifies it
   * when it adds a new item.
   */
  private static Object lock;
  /**
   * Requests are added to queueA. flushQueue swaps the two arrays and paints from queueB, so new
   * requests can arrive while painting runs. Each array holds at most 50 entries.
   */
  private Paintable[] queueA = new Paintable[50];
  private Paintable[] queueB = new Paintable[50];
  private int queueSize = 0;
  /**
   * Drawing target used by flushQueue; its translation and clip are reset before each item.
   */
  private Event clip;
  /**
   * One-element arrays reused for every pointer event, so the arrays passed to DisplayInfo are
   * overwritten by the next event.
   */
  private int[] xs = new int[1];
  private int[] ys = new int[1];

  public abstract void initialize(Object paramObject);

  public void setStroke(int paramInt)
  {
  }

  public abstract int getDisplayWidth();

  public abstract int getDisplayHeight();

  public abstract void editText(Component paramComponent, int paramInt1, int paramInt2, String paramString);

  /**
   * True while requests wait in queueA. The size is read without taking the lock.
   */
  public final boolean hasPending()
  {
    return this.queueSize != 0;
  }

  /**
   * Default text limit that subclasses can override.
   */
  public int getMaxTextLength()
  {
    return 65536;
  }

  public final void flushQueue()
  {
    int i;
    synchronized (lock)
    {
      // Only the swap is done under the lock, so enqueue waits for the swap and not for painting.
      i = this.queueSize;
      Paintable[] arrayOfPaintable = this.queueA;
      this.queueA = this.queueB;
      this.queueB = arrayOfPaintable;
      this.queueSize = 0;
    }
    if (i > 0)
    {
      Event localEvent = this.clip;
      // Bounds start inverted, with the minimum at the display size and the maximum at 0, so the
      // first painted component sets them.
      int minX = getDisplayWidth();
      int minY = getDisplayHeight();
      int maxX = 0;
      int maxY = 0;
      for (int i1 = 0; i1 < i; i1++)
      {
        Paintable localPaintable = this.queueB[i1];
        // Clearing the slot drops the reference, so the spare array does not keep painted items
        // alive.
        this.queueB[i1] = null;
        // Translation and clip are reset to the whole display for each item, so one item's
        // settings never carry over to the next.
        localEvent.translate(-localEvent.getTranslateX(), -localEvent.getTranslateY());
        localEvent.setClip(0, 0, getDisplayWidth(), getDisplayHeight());
        if ((localPaintable instanceof Component))
        {
          Component localComponent = (Component)localPaintable;
          EventContext localEventContext = localComponent.getDirtyRegion();
          // A component with a dirty region is painted clipped to that region, and the region is
          // then cleared. Without one, the component is painted with the full-display clip.
          if (localEventContext != null)
          {
            localEvent.setClip(localEventContext.getX(), localEventContext.getY(), localEventContext.getSize().getWidth(), localEventContext.getSize().getHeight());
            localComponent.setDirtyRegion(null);
          }
          localComponent.paintComponent(localEvent);
          // The pushed area covers the whole component at its absolute position plus its scroll
          // offset, even when painting was clipped. Example: components at x 10 width 20 and x 50
          // width 30 give minX 10 and maxX 80, so the width is 70.
          int left = localComponent.getAbsoluteX() + localComponent.getScrollX();
          minX = Math.min(left, minX);
          maxX = Math.max(left + localComponent.getWidth(), maxX);
          int top = localComponent.getAbsoluteY() + localComponent.getScrollY();
          minY = Math.min(top, minY);
          maxY = Math.max(top + localComponent.getHeight(), maxY);
        }
        else
        {
          // A non-component item can draw anywhere, so the bounds widen to the full display.
          maxX = getDisplayWidth();
          maxY = getDisplayHeight();
          minX = 0;
          minY = 0;
          localPaintable.paint(localEvent);
        }
      }
      flushGraphics(minX, minY, maxX - minX, maxY - minY);
    }
  }

  public abstract void flushGraphics(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void flushGraphics();

  public final void setClip(Event paramEvent)
  {
    this.clip = paramEvent;
  }

  public static void setLock(Object paramObject)
  {
    lock = paramObject;
  }

  public static Object getLock()
  {
    return lock;
  }

  public final void enqueue(Paintable paramPaintable)
  {
    synchronized (lock)
    {
      // A request for an object already queued moves it behind the others, so it is painted over
      // what was queued after its first request (a screen shown again after a dialog over it).
      for (int i = 0; i < this.queueSize; i++)
        if (this.queueA[i] == paramPaintable)
        {
          // Example: with queue [A,B,C] and A requested again, B and C shift left and A goes last,
          // giving [B,C,A].
          System.arraycopy(this.queueA, i + 1, this.queueA, i, this.queueSize - i - 1);
          this.queueA[this.queueSize - 1] = paramPaintable;
          return;
        }
      // When the queue is full the request is dropped after the warning, and it is not painted
      // until it is requested again.
      if (this.queueSize >= this.queueA.length)
      {
        System.out.println("Warning paint queue size exceeded, please watch the amount of repaint calls");
        return;
      }
      this.queueA[this.queueSize] = paramPaintable;
      this.queueSize += 1;
      // Wakes one thread waiting on the lock. Moving an item that is already queued returns
      // earlier, without notifying.
      lock.notify();
    }
  }

  public abstract void getRGB(Object paramObject, int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  public abstract Object createImage(int[] paramArrayOfInt, int paramInt1, int paramInt2);

  public abstract Object createImage(String paramString);

  public abstract Object createImage(InputStream paramInputStream);

  public abstract Object createMutableImage(int paramInt1, int paramInt2, int paramInt3);

  public abstract Object createImage(byte[] paramArrayOfByte, int paramInt1, int paramInt2);

  public abstract int getImageWidth(Object paramObject);

  public abstract int getImageHeight(Object paramObject);

  public abstract Object scaleImage(Object paramObject, int paramInt1, int paramInt2);

  /**
   * Rounds to the nearer integer, and an exact half goes down: 2.5 gives 2 and -2.5 gives -3.
   */
  private static int round(double paramDouble)
  {
    double d1 = Math.floor(paramDouble);
    double d2 = Math.ceil(paramDouble);
    if (d2 - paramDouble < paramDouble - d1)
      return (int)d2;
    return (int)d1;
  }

  /**
   * Rotates the pixels by paramInt degrees about the centre into a new image of the same size.
   * Target pixels whose source falls outside the image stay 0, so corners are cut off.
   */
  public final Object rotate(Object paramObject, int paramInt)
  {
    int i = getImageWidth(paramObject);
    int j = getImageHeight(paramObject);
    int[] arrayOfInt1 = new int[i * j];
    int[] arrayOfInt2 = new int[arrayOfInt1.length];
    getRGB(paramObject, arrayOfInt1, 0, 0, 0, i, j);
    // The centre uses integer division, so a 5-pixel-wide image turns about x 2.
    int k = i / 2;
    int m = j / 2;
    // The angle is negated because each target pixel is mapped back to its source, which takes the
    // inverse rotation.
    double d1 = Math.toRadians(-paramInt);
    double d2 = Math.cos(d1);
    double d3 = Math.sin(d1);
    // each target pixel takes the source pixel rotated back around the centre
    for (int n = 0; n < i; n++)
      for (int i1 = 0; i1 < j; i1++)
      {
        int i2 = round(d2 * (n - k) - d3 * (i1 - m) + k);
        int i3 = round(d3 * (n - k) + d2 * (i1 - m) + m);
        int i4;
        // Only sources inside the image are copied; every other target keeps the array's initial
        // 0.
        if ((i2 >= 0) && (i3 >= 0) && (i2 < i) && (i3 < j) && ((i4 = i2 + i3 * i) >= 0) && (i4 < arrayOfInt2.length))
          arrayOfInt2[(n + i1 * i)] = arrayOfInt1[i4];
      }
    return createImage(arrayOfInt2, i, j);
  }

  public abstract int[] getKeyCodes(int paramInt);

  public abstract int getSoftkeyCount();

  public abstract int getClearKeyCode();

  public abstract int getBackKeyCode();

  public abstract int getGameAction(int paramInt);

  public abstract boolean isTouchDevice();

  public final void setHost(BaseScreen paramBaseScreen)
  {
    this.host = paramBaseScreen;
  }

  public void resetState()
  {
  }

  public final BaseScreen getHost()
  {
    return this.host;
  }

  public abstract int getColor(Object paramObject);

  public abstract void setColor(Object paramObject, int paramInt);

  public abstract void setMode(int paramInt);

  public abstract int getMode();

  public abstract void setFont(Object paramObject1, Object paramObject2);

  public abstract int getClipX(Object paramObject);

  public abstract int getClipY(Object paramObject);

  public abstract int getClipWidth(Object paramObject);

  public abstract int getClipHeight(Object paramObject);

  public abstract void setClipRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void clipRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void drawLine(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void fillRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void drawRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void drawRoundRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);

  public abstract void fillRoundRect(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);

  public abstract void fillArc(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);

  public abstract void drawString(Object paramObject, String paramString, int paramInt1, int paramInt2);

  public abstract void drawImage(Object paramObject1, Object paramObject2, int paramInt1, int paramInt2);

  public void drawImageAnchored(Object paramObject1, Object paramObject2, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public boolean isNativeFillSupported()
  {
    return false;
  }

  // scanline fill: per row, collect edge crossings, sort them and draw spans between pairs
  public void fillTriangle(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Vertex x and y are held in parallel arrays, and arrayOfInt3 collects the x crossings of the
    // current row.
    int[] arrayOfInt1 = { paramInt1, paramInt3, paramInt5 };
    int[] arrayOfInt2 = { paramInt2, paramInt4, paramInt6 };
    int[] arrayOfInt3 = new int[3];
    // i ends as the largest y and j as the smallest, and every row from j to i is scanned.
    int i = arrayOfInt2[0];
    int j = arrayOfInt2[0];
    for (int k = 0; k < 3; k++)
    {
      i = Math.max(i, arrayOfInt2[k]);
      j = Math.min(j, arrayOfInt2[k]);
    }
    for (int k = j; k <= i; k++)
    {
      int m = 0;
      // Edges 0-1 and 1-2 are tested in this loop and edge 2-0 after it. Only rows strictly
      // between an edge's end rows produce a crossing, so rows through a vertex are handled below.
      for (int n = 1; n < 3; n++)
        if (addIntersection(paramObject, k, arrayOfInt1[(n - 1)], arrayOfInt1[n], arrayOfInt2[(n - 1)], arrayOfInt2[n], arrayOfInt3, m))
          m++;
      if (addIntersection(paramObject, k, arrayOfInt1[2], arrayOfInt1[0], arrayOfInt2[2], arrayOfInt2[0], arrayOfInt3, m))
        m++;
      for (int n = 0; n < 3; n++)
        if (k == arrayOfInt2[n])
        {
          arrayOfInt3[m] = arrayOfInt1[n];
          int i1;
          // When both neighbours lie on the same side of the row (positive product), the vertex is
          // a peak or valley and is stored twice, forming a one-pixel span. Otherwise it is stored
          // once as the row passes through. Example: vertices at y 0, 10, 10 give
          // (0-10)*(0-10)=100 on row 0, so vertex 0's x is stored twice.
          if ((arrayOfInt2[n] - arrayOfInt2[((n + 1) % 3)]) * (arrayOfInt2[n] - arrayOfInt2[((n + 3 - 1) % 3)]) > 0)
          {
            arrayOfInt3[(m + 1)] = arrayOfInt1[n];
            i1 = 2;
          }
          else if (arrayOfInt2[n] == arrayOfInt2[((n + 1) % 3)])
          {
            // A horizontal edge on this row is drawn directly. The third vertex is both
            // next-but-one and previous, so the product is a square and each end counts once;
            // three vertices on one row give three crossings, the drawn edges covering the row.
            drawLine(paramObject, arrayOfInt1[n], arrayOfInt2[n], arrayOfInt1[((n + 1) % 3)], arrayOfInt2[((n + 1) % 3)]);
            if ((arrayOfInt2[((n + 1) % 3)] - arrayOfInt2[((n + 2) % 3)]) * (arrayOfInt2[n] - arrayOfInt2[((n + 3 - 1) % 3)]) < 0)
            {
              arrayOfInt3[(m + 1)] = arrayOfInt1[n];
              i1 = 2;
            }
            else
              i1 = 1;
          }
          else
            i1 = 1;
          m += i1;
        }
      // Sorts the row's few crossings into ascending x by swapping in place.
      for (int n = 0; n < m; n++)
        for (int i1 = n; i1 < m; i1++)
          if (arrayOfInt3[i1] < arrayOfInt3[n])
          {
            int i2 = arrayOfInt3[n];
            arrayOfInt3[n] = arrayOfInt3[i1];
            arrayOfInt3[i1] = i2;
          }
      // After sorting, consecutive pairs bound the spans to fill, and an odd last crossing stays
      // unpaired. Example: crossings 12 and 4 sort to 4 and 12, giving one line from x 4 to x 12.
      for (int n = 1; n < m; n += 2)
        drawLine(paramObject, arrayOfInt3[(n - 1)], k, arrayOfInt3[n], k);
    }
  }

  public abstract void drawRGB(Object paramObject, int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean);

  public abstract Object getNativeGraphics();

  public abstract Object getGraphics(Object paramObject);

  public abstract int charsWidth(Object paramObject, char[] paramArrayOfChar, int paramInt1, int paramInt2);

  public abstract int stringWidth(Object paramObject, String paramString);

  public abstract int charWidth(Object paramObject, char paramChar);

  public abstract int getFontHeight(Object paramObject);

  public abstract Object createFont(int paramInt1, int paramInt2, int paramInt3);

  // a drag is reported only after 8 moves or a move of padding percent of the screen
  protected final void pointerDragged(int paramInt1, int paramInt2)
  {
    this.xs[0] = paramInt1;
    this.ys[0] = paramInt2;
    int[] arrayOfInt1 = this.xs;
    int[] arrayOfInt2 = this.ys;
    boolean report = false;
    // The first drag after a release only records the start point and is never reported.
    if (this.drawState == 0)
    {
      this.lastX = arrayOfInt1[0];
      this.lastY = arrayOfInt2[0];
      this.drawState += 1;
      report = false;
    }
    else
    {
      this.drawState += 1;
      // Example: on a 240-pixel-wide display, padding 3 gives a threshold of 7.2, so a move of 8
      // pixels is reported at once. Setting drawState to 8 then makes every later drag in this
      // gesture report.
      if (this.drawState > 7)
      {
        report = true;
      }
      else
      {
        float f = getDisplayWidth() / 100.0F;
        if (f * this.padding <= Math.abs(this.lastX - arrayOfInt1[0]))
        {
          this.drawState = 8;
          report = true;
        }
        else
        {
          f = getDisplayHeight() / 100.0F;
          if (f * this.padding <= Math.abs(this.lastY - arrayOfInt2[0]))
          {
            this.drawState = 8;
            report = true;
          }
        }
      }
    }
    if (report)
      DisplayInfo.getInstance().pointerDragged(arrayOfInt1, arrayOfInt2);
  }

  protected final void pointerPressed(int paramInt1, int paramInt2)
  {
    this.xs[0] = paramInt1;
    this.ys[0] = paramInt2;
    DisplayInfo.getInstance().pointerPressed(this.xs, this.ys);
  }

  protected final void pointerReleased(int paramInt1, int paramInt2)
  {
    this.xs[0] = paramInt1;
    this.ys[0] = paramInt2;
    // Resetting drawState on release makes the next drag start a new gesture.
    this.drawState = 0;
    DisplayInfo.getInstance().pointerReleased(this.xs, this.ys);
  }

  /**
   * Fills concentric ellipses, each 2 pixels smaller and moved 1 pixel in. The outermost ellipse
   * gets paramInt2, and each inner one steps toward paramInt1 in proportion to its shrinking
   * height. The caller's colour is restored afterwards. Example: height 10 and a red channel going
   * from 0 to 200 give 200, 160, 120, 80 and 40.
   */
  public final void fillRadialGradient(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    int i = paramInt1 >> 16 & 0xFF;
    int j = paramInt1 >> 8 & 0xFF;
    int k = paramInt1 & 0xFF;
    int m = paramInt2 >> 16 & 0xFF;
    int n = paramInt2 >> 8 & 0xFF;
    int i1 = paramInt2 & 0xFF;
    int i2 = getColor(paramObject);
    int i3 = paramInt6;
    // Stops as soon as the width or the height reaches 0 or below.
    while ((paramInt5 > 0) && (paramInt6 > 0))
    {
      setGradientColor(paramObject, i, j, k, m, n, i1, i3, paramInt6);
      fillArc(paramObject, paramInt3, paramInt4, paramInt5, paramInt6, 0, 360);
      paramInt3++;
      paramInt4++;
      paramInt5 -= 2;
      paramInt6 -= 2;
    }
    setColor(paramObject, i2);
  }

  /**
   * Blends each RGB channel separately and packs them as 0xRRGGBB with zero alpha bits before
   * setting the colour.
   */
  private void setGradientColor(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    setColor(paramObject, blendChannel(paramInt1, paramInt4, paramInt7, paramInt8) << 16 & 0xFF0000 | blendChannel(paramInt2, paramInt5, paramInt7, paramInt8) << 8 & 0xFF00 | blendChannel(paramInt3, paramInt6, paramInt7, paramInt8) & 0xFF);
  }

  /**
   * Moves from toward to by the fraction cur/total of their difference, truncated. Example: from 0
   * to 200 with total 10 and cur 3 gives 60; from 200 to 0 it gives 140.
   */
  private static int blendChannel(int from, int to, int total, int cur)
  {
    if (from == to)
      return from;
    int delta = (int)(Math.abs(from - to) * ((float)cur / total));
    if (from > to)
      return from - delta;
    return from + delta;
  }

  /**
   * When paramBoolean is true, vertical lines are drawn across the width so the colour changes
   * left to right; when false, horizontal lines go down the height. The first line gets paramInt1
   * and later lines step toward paramInt2 without reaching it, since cur runs only up to total-1.
   */
  public final void fillLinearGradient(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean)
  {
    int i = paramInt1 >> 16 & 0xFF;
    int j = paramInt1 >> 8 & 0xFF;
    int k = paramInt1 & 0xFF;
    int m = paramInt2 >> 16 & 0xFF;
    int n = paramInt2 >> 8 & 0xFF;
    int i1 = paramInt2 & 0xFF;
    int i2 = getColor(paramObject);
    if (paramBoolean)
      for (int i3 = 0; i3 < paramInt5; i3++)
      {
        setGradientColor(paramObject, i, j, k, m, n, i1, paramInt5, i3);
        drawLine(paramObject, paramInt3 + i3, paramInt4, paramInt3 + i3, paramInt4 + paramInt6);
      }
    else
      for (int i3 = 0; i3 < paramInt6; i3++)
      {
        setGradientColor(paramObject, i, j, k, m, n, i1, paramInt6, i3);
        drawLine(paramObject, paramInt3, paramInt4 + i3, paramInt3 + paramInt5, paramInt4 + i3);
      }
    setColor(paramObject, i2);
  }

  /**
   * Stores the x where the edge crosses the row, found by linear interpolation with integer
   * division. Example: edge (0,0)-(10,10) at row 5 gives 0 + 5*10/10 = 5.
   */
  private boolean addIntersection(Object paramObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int[] paramArrayOfInt, int paramInt6)
  {
    if (((paramInt1 > paramInt4) && (paramInt1 < paramInt5)) || ((paramInt1 > paramInt5) && (paramInt1 < paramInt4)))
    {
      if (paramInt4 == paramInt5)
      {
        drawLine(paramObject, paramInt2, paramInt1, paramInt3, paramInt1);
        return false;
      }
      paramArrayOfInt[paramInt6] = (paramInt2 + (paramInt1 - paramInt4) * (paramInt3 - paramInt2) / (paramInt5 - paramInt4));
      return true;
    }
    return false;
  }
}
