package com.garvaza.yihao.model;

/**
 * Result of one shake draw: Level 0 means no prize, Left the draws left today.
 */
public class WinModel
{
	private boolean success;
	private String error;
	private int Level;
	private int Left;

	public boolean Success()
	{
		return success;
	}
	public String Error()
	{
		return error;
	}
	public int getLevel()
	{
		return Level;
	}
	public int getLeft()
	{
		return Left;
	}
}
