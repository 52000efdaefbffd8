package com.torbedor.security;

/**
 * The video apps' key arrays, a sandbox and a release one each, as in OVERSEA; JNISecurity.hash picks one by edition.
 */
public class VedioSecurity {

	public static byte[] KEY_YIMI_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_YIMI=new byte[]{/* key bytes */};

	public static byte[] KEY_SUKAN_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_SUKAN=new byte[]{/* key bytes */};

	public static byte[] KEY_EVA_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_EVA=new byte[]{/* key bytes */};

	public static byte[] KEY_YIKAN_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_YIKAN=new byte[]{/* key bytes */};

	public static byte[] KEY_FENGYI_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_FENGYI=new byte[]{/* key bytes */};
}
