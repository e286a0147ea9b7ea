// Stand-in for Minecraft's ChatFormatting: text colours.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, RED, GREEN, YELLOW
}
