// Stand-in for Minecraft's SimpleContainer, which no registry serves: a fixed number of item slots.
package net.minecraft.world;

import java.util.Arrays;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final ItemStack[] items;

	public SimpleContainer(int size) {
		items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	/**
	 * Puts the stack into the first empty slot; a full container keeps it out.
	 */
	public void addItem(ItemStack stack) {
		IntStream.range(0, items.length).filter(slot -> items[slot].isEmpty()).findFirst().ifPresent(slot -> items[slot] = stack);
	}

	/**
	 * The non-empty slots, as SLOT: COUNT ITEM.
	 */
	@Override
	public String toString() {
		return IntStream.range(0, items.length).filter(slot -> !items[slot].isEmpty()).mapToObj(slot -> slot + ": " + items[slot]).toList().toString();
	}
}
