package com.almero.app.touchMonitor;

/**
 * One register of a chip's key table: the two keys that address it, its name, and the last value
 * read from the device.
 */
public class ConfigKey {
	public int key1;
	public int key2;
	public String name;
	/**
	 * The constructor sets only the keys and name; data starts at 0.
	 */
	public int data;

	public ConfigKey(int key1, int key2, String name) {
		this.key1 = key1;
		this.key2 = key2;
		this.name = name;
	}
}
