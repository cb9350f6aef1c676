package unnamed;

public interface SceneListener {
    /**
     * Called for each softkey cell with its index and whether it is selected.
     */
    void paintSoftkey(Canvas2 g, int key, boolean selected);
    /**
     * Called once painting of a frame has finished.
     */
    void onPainted(Canvas2 g);
}
