// Stand-in for Minecraft's block position; asLong packs it into one key.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
	public long asLong() {
		return ((long) x << 42) ^ ((long) y << 21) ^ z;
	}
}
