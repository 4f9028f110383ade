// Stand-in for the Facebook SDK's resource class. The code names two ids through it; as in a
// library built into the app, they are the app's own ids of the same names.
package com.facebook;

public final class R {

	private R() {
	}

	public static final class id {

		private id() {
		}

		public static final int button = com.talmeria.mainChina.R.id.button;
		public static final int page = com.talmeria.mainChina.R.id.page;
	}
}
