// Stand-in for Minecraft's CameraType: the three vanilla views, cycled by F5.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public CameraType cycle() { return values()[(ordinal() + 1) % values().length]; }
}
