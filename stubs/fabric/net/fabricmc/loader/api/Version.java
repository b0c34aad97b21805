// Stand-in for Fabric Loader's Version, with the one member the mod calls.
package net.fabricmc.loader.api;

public interface Version {
	String getFriendlyString();
}
