// Stand-in for Blaze3D's InputConstants: GLFW key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_F5 = 294;
    public static final int KEY_F6 = 295;
    public static final int PRESS = 1;
}
