// Stand-in for Blaze3D's InputConstants: the GLFW key code this mod names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_F6 = 295;
}
