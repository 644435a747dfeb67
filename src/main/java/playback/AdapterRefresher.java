/*
 * Runnable that makes the shared station list's adapter rebind every row, so adapterHolder must
 * already be set.
 */
package playback;

public class AdapterRefresher implements Runnable {

    public final StationList state;

    @Override
    public void run() {
        state.adapterHolder.notifyDataSetChanged();
    }

    public AdapterRefresher(StationList state) {
        this.state = state;
    }
}
