// Stand-in for Minecraft's ItemStack, which no registry serves: a count of one item.
package net.minecraft.world.item;

public record ItemStack(String item, int count) {
	public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

	public boolean isEmpty() {
		return count <= 0;
	}

	public ItemStack copy() {
		return new ItemStack(item, count);
	}

	@Override
	public String toString() {
		return count + " " + item;
	}
}
