// Stand-in for Minecraft's ChatFormatting (1.20.1).
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
