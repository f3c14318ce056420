// Stand-in for Fabric Loader's DedicatedServerModInitializer, which no registry serves: a mod's server entrypoint.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
	void onInitializeServer();
}
