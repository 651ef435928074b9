package com.calranor.crosspromotion;

/**
 * Handed in by the caller: the edge an animated image comes from.
 */
public interface AnimationSource {
	/** 1 top, 2 left, 3 bottom, 4 right. */
	int getAlignment();
}
