// Stand-in for Minecraft's KeyMapping: counts presses of its key until they are consumed.
package net.minecraft.client;

public class KeyMapping {
    private final int key;
    private int clickCount;

    /**
     * Drops name and category, which Minecraft keeps.
     */
    public KeyMapping(String name, int key, String category) { this.key = key; }

    public int getKey() { return key; }

    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
