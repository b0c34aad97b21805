// Stand-in for Fabric Loader's FabricLoader: it knows only the game's own container.
package net.fabricmc.loader.api;

import java.util.Optional;

public interface FabricLoader {
	static FabricLoader getInstance() {
		// The game version is a setting here, so that one JVM can play any version the mod lists;
		// by default it is the named version that the game stand-in models. ModContainer,
		// ModMetadata and Version each have one method, hence the nested lambdas.
		return id -> "minecraft".equals(id)
				? Optional.of(() -> () -> () -> System.getProperty("fabric.gameVersion", "26.2"))
				: Optional.empty();
	}

	Optional<ModContainer> getModContainer(String id);
}
