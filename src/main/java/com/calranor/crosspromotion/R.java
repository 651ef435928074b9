package com.calranor.crosspromotion;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837562;
	}

	public static final class id {
		public static final int btnClose = 2131034149;
		public static final int frameLayout = 2131034145;
		public static final int imageUrl = 2131034147;
		public static final int imageUrlDlg = 2131034146;
		public static final int relativeLayout1 = 2131034148;
		public static final int textView1 = 2131034150;
		public static final int webView1 = 2131034151;
	}

	public static final class layout {
		public static final int test = 2130903055;
		public static final int urgentnews = 2130903056;
		public static final int webnews = 2130903057;
	}

	public static final class string {
		public static final int app_name = 2131099695;
		public static final int hello = 2131099694;
	}
}
