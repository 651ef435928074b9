package com.calranor.apprater;

public final class R {
	public static final class bool {
		public static final int apprater_test_mode = 2131361792;
	}

	public static final class color {
		public static final int apprater_button_end_color = 2130968592;
		public static final int apprater_button_start_color = 2130968591;
		public static final int apprater_button_text_color = 2130968593;
	}

	public static final class drawable {
		public static final int button_apprater = 2130837506;
	}

	public static final class id {
		public static final int cancel = 2131034122;
		public static final int message = 2131034119;
		public static final int rate = 2131034120;
		public static final int rateLater = 2131034121;
	}

	public static final class integer {
		public static final int apprater_days_before_reminding = 2131296258;
		public static final int apprater_days_until_prompt = 2131296256;
		public static final int apprater_launches_until_prompt = 2131296257;
	}

	public static final class layout {
		public static final int apprater = 2130903040;
	}

	public static final class string {
		public static final int apprater_app_title = 2131099696;
		public static final int apprater_market_url = 2131099697;
		public static final int rate = 2131099700;
		public static final int rate_cancel = 2131099702;
		public static final int rate_later = 2131099701;
		public static final int rate_message = 2131099699;
		public static final int rate_title = 2131099698;
	}

	public static final class style {
		public static final int appraterButton = 2131230722;
	}
}
