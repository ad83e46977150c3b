/*
 * Single-method callback; implementers react when notifyGetMap is called, with no arguments.
 */
package com.veldevel.sanlink.entity;

public interface IGetPositionMapListener {
	void notifyGetMap();
}
