package unnamed;

public interface SceneListener {
    /**
     * Layer and area are passed through for each drawing pass.
     */
    void paint2(Canvas2 g, int layer, boolean area);
    /**
     * Called once painting of a frame has finished.
     */
    void onPainted(Canvas2 g);
}
