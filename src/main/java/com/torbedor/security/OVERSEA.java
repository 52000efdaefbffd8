package com.torbedor.security;

/**
 * Holds one pair of key arrays per app: a sandbox (test) array and a release array, to be chosen
 * to match the build. The fields are static and not final, so reassigning one or writing into its
 * bytes changes what every later reader in the process gets.
 */
public class OVERSEA {
	
	/***
	 * 阅读远程扫描证书海外测试版
	 */
	public static byte[] KEY_SCAN_SANDBOX=new byte[]{/* key bytes */};
	
	/***
	 * 阅读远程扫描证书海外正式版
	 */
	public static byte[] KEY_SCAN_RELEASE=new byte[]{/* key bytes */};
	
	/***
	 * 订阅证书正式版
	 */
	public static byte[] KEY_OVERSEA_SUBSCRIBE_RELEASE=new byte[]{/* key bytes */};
	
	/***
	 * 订阅证书测试版
	 */
	public static byte[] KEY_OVERSEA_SUBSCRIBE_SANDBOX=new byte[]{/* key bytes */};
	
	/***
	 * MY证书测试版
	 */
	public static byte[] KEY_MY_SANDBOX=new byte[]{/* key bytes */};
	
	/***
	 * MY证书正式版
	 */
	public static byte[] KEY_MY_RELEASE=new byte[]{/* key bytes */};
	/***
	 * 海外版无忧小说阅读器 正式版
	 */
	public static byte[] KEY_OVERSEA_FATEDNOVEL_RELEASE=new byte[]{/* key bytes */};
	/***
	 * 海外版无忧小说阅读器 测试版
	 */
	public static byte[] KEY_OVERSEA_FATEDNOVEL_SANDBOX=new byte[]{/* key bytes */};
	/***
	 * 海外版我的小说海外版 正式版
	 */
	public static byte[] KEY_OVERSEA_NOVELPACK_RELEASE=new byte[]{/* key bytes */};
	

	/***
	 * 海外版我的小说海外版 测试版
	 */
	public static byte[] KEY_OVERSEA_NOVELPACK_SANDBOX=new byte[]{/* key bytes */};

	/***
	 * 海外版MoonStories 测试版
	 */
	public static byte[] KEY_OVERSEA_MOONSTORIES_SANDBOX=new byte[]{/* key bytes */};

	/***
	 * 海外版MoonStories 正式版
	 */
	public static byte[] KEY_OVERSEA_MOONSTORIES_RELEASE=new byte[]{/* key bytes */};

	/***
	 * 海外版TasteNovel 测试版
	 */
	public static byte[] KEY_OVERSEA_TasteNovel_SANDBOX=new byte[]{/* key bytes */};

	/***
	 * 海外版TasteNovel 正式版
	 */
	public static byte[] KEY_OVERSEA_TasteNovel_RELEASE=new byte[]{/* key bytes */};

	/***
	 * 海外版SUKAN 测试版
	 */
	public static byte[] KEY_OVERSEA_SUKAN_SANDBOX=new byte[]{/* key bytes */};

	/***
	 * 海外版SUKAN 正式版
	 */
	public static byte[] KEY_OVERSEA_SUKAN_RELEASE=new byte[]{/* key bytes */};
}
