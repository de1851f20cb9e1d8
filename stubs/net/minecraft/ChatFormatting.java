// Stand-in for Minecraft's ChatFormatting (1.20.1).
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, WHITE, RED, GOLD, YELLOW, GREEN, AQUA, ITALIC
}
