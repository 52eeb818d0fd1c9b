import java.util.Hashtable;
import java.util.Vector;

/**
 * Lazy singleton for downloads. enqueue starts one at once, and enqueueWith queues named downloads
 * that the worker runs one after another.
 */
public final class Service
  implements Runnable
{
  private Vector threads = new Vector();
  private Vector names = new Vector();
  private static Service instance = null;
  private Thread worker = null;
  private AbstractImage defaultImage;
  private AbstractImage foreImage;
  public static boolean running = false;
  private Hashtable pending = new Hashtable();

  private Service()
  {
    this.defaultImage = App.getInstance().getTheme().getImage("default");
    this.foreImage = App.getInstance().getTheme().getImage("fore");
  }

  public static Service getInstance()
  {
    if (instance == null)
      instance = new Service();
    return instance;
  }

  public final void enqueue(String url, CommandListener listener)
  {
    // Starts right away, outside the queue and without the name check.
    Thread localThread = new Thread(new HttpDownloader(this, url, listener));
    localThread.setPriority(1);
    localThread.start();
  }

  public final void enqueueDefault(String url, CommandListener listener)
  {
    enqueueWith(url, listener, false);
  }

  /**
   * Stops the worker after its current download and forgets every queued name and listener.
   */
  public final void clear()
  {
    running = false;
    this.threads.removeAllElements();
    this.names.removeAllElements();
    this.pending.clear();
  }

  // a name already queued only gets the extra listener
  public final void enqueueWith(String url, CommandListener listener, boolean resolve)
  {
    if (!this.names.contains(url))
    {
      this.names.addElement(url);
      PendingDownload download = new PendingDownload(this);
      download.addListener(listener);
      this.pending.put(url, download);
      // The thread is created here but started only by the worker in run.
      Thread localThread = new Thread(new DownloadTask(this, url, download, resolve));
      localThread.setPriority(1);
      this.threads.addElement(localThread);
    }
    else
    {
      PendingDownload download = (PendingDownload)this.pending.get(url);
      download.addListener(listener);
    }
  }

  public final void start()
  {
    // A new worker is made only when none is alive or the live one was told to stop by clear, so
    // repeated calls do not run the queue twice at once; a stopping worker sees it was replaced.
    if ((this.worker == null) || (!this.worker.isAlive()) || (!running))
    {
      this.worker = new Thread(this);
      running = true;
      this.worker.setPriority(1);
      Thread.yield();
      this.worker.start();
    }
  }

  public final void run()
  {
    while ((this.threads.size() > 0) && (running) && (Thread.currentThread() == this.worker))
    {
      // Always takes the head and busy-waits with yield until it finishes, so queued downloads
      // never overlap.
      Thread localThread = (Thread)this.threads.elementAt(0);
      localThread.setPriority(1);
      localThread.start();
      while (localThread.isAlive())
        Thread.yield();
      this.threads.removeElement(localThread);
    }
    // Names are cleared once the queue drains, so the same name can be queued again later; a
    // replaced worker leaves the new worker's queue alone.
    if (Thread.currentThread() == this.worker)
    {
      this.names.removeAllElements();
      this.threads.removeAllElements();
    }
  }

  public final AbstractImage getDefaultImage()
  {
    return this.defaultImage;
  }

  public final AbstractImage getForeImage()
  {
    return this.foreImage;
  }
}
