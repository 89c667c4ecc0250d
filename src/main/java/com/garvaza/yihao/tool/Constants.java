package com.garvaza.yihao.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * App-wide settings: the server address and the image display options.
 */
public class Constants
{
	/** Base address of the server; every operation is posted to SERVER_URL + its name. */
	public static String SERVER_URL = "http://127.0.0.1:8090/";

	/** Avatars. */
	public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** Full photos. */
	public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** Thumbnails in lists. */
	public static DisplayImageOptions options3 = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
