/*
 * Position of one list row: a section, a block inside that section and an index inside that block.
 * Block -1 marks a section header row.
 */
package com.pritatra.qtaiwan.common;

public class GSIndexPath {

	public int section;
	public int block;
	public int index;

	/**
	 * The parameters are in the order index, block, section.
	 */
	public GSIndexPath(int index, int block, int section){
		this.section = section;
		this.block = block;
		this.index = index;
	}

	public boolean isSectionHeader(){
		boolean isSectionHeader = false;
		if(block < 0){
			isSectionHeader = true;
		}
		return isSectionHeader;
	}
}
