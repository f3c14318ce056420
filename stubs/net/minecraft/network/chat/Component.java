// Stand-in for Minecraft's Component, which no registry serves: a plain text message.
package net.minecraft.network.chat;

public record Component(String text) {
	public static Component literal(String text) {
		return new Component(text);
	}

	public String getString() {
		return text;
	}
}
