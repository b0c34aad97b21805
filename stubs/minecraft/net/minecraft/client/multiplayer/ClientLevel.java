// Stand-in for Minecraft's client level: the entities it holds, by id.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class ClientLevel {
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	public void addEntity(Entity entity) {
		entity.setLevel(this);
		entities.put(entity.getId(), entity);
	}

	/**
	 * Unlike the real method, takes no removal reason and only unmaps the id.
	 */
	public void removeEntity(int id) {
		entities.remove(id);
	}

	public Collection<Entity> entitiesForRendering() {
		return entities.values();
	}
}
