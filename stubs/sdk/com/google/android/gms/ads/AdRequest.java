// Stand-in for the AdMob SDK's ad request: it is sent nowhere, so the targeting is dropped.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {
		public Builder addTestDevice(String device) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
