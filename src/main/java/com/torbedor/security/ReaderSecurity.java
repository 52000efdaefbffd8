package com.torbedor.security;

/**
 * The reader apps' key arrays, a sandbox and a release one each, as in OVERSEA; JNISecurity.hash picks one by edition.
 */
public class ReaderSecurity {

	public static byte[] KEY_HAIWAI_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_HAIWAI=new byte[]{/* key bytes */};

	public static byte[] KEY_OPPO_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_OPPO=new byte[]{/* key bytes */};

	public static byte[] KEY_DAISUDIANDIAN_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_DAISUDIANDIAN=new byte[]{/* key bytes */};

	public static byte[] KEY_DEJIAN_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_DEJIAN=new byte[]{/* key bytes */};

	public static byte[] KEY_VIVO_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_VIVO=new byte[]{/* key bytes */};

	public static byte[] KEY_SHICHANG_SANDBOX=new byte[]{/* key bytes */};

	public static byte[] KEY_SHICHANG=new byte[]{/* key bytes */};
}
