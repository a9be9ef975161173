package com.raltarel;

/**
 * HomeScreen implements this to move its city spinner to the given index.
 */
interface SpinnerChangeListner {

	/**
	 * set selected position on spiner which is changed from other activity
	 */
	public void onChangeSpinerItem(int index);
}
