package com.fenrero.pfclient.module.directory.data;

/**
 * One choice of the sort dialog: the label it shows and the Sort mode it stands for
 * (1 = A-Z, 2 = date, 3 = distance; see Sort.SORT_*).
 */
public class SortOption {

	public String label;

	public int val;

	public SortOption(String label, int val) {
		this.label = label;
		this.val = val;
	}

	/**
	 * The dialog's ArrayAdapter shows this text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
