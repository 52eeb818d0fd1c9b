/**
 * Runnable that sleeps 500 ms and then calls App.startLoading; if interrupted, it prints the stack
 * trace instead.
 */
final class RefreshTask implements Runnable {

    RefreshTask(LogoScreen screen) { /* empty */ }

    public final void run() {

        try {

            Thread.sleep(500L);
            App.getInstance().startLoading();
        } catch (InterruptedException ex) {

            ex.printStackTrace();
        }
    }
}
