// Stand-in for Minecraft's client: the members the mod binds and hooks, and the scene's parts.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final ClientLevel level = new ClientLevel();
	public final LocalPlayer player = new LocalPlayer(0);
	public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
	private final ClientPacketListener connection = new ClientPacketListener(level);
	public Entity crosshairPickEntity;
	public int rightClickDelay;

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/**
	 * Unlike the real client tick, which runs the whole game, this only counts rightClickDelay
	 * down to zero.
	 */
	public void tick() {
		if (rightClickDelay > 0) {
			rightClickDelay--;
		}
	}
}
