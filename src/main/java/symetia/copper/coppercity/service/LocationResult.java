/*
 * Parcelable outcome of a location request: a SUCCESS or FAILURE type plus an optional
 * LocationInfo. The parcel holds the type code first and then the fields written by
 * LocationInfo.writeToParcel. The parcel constructor reads them back in that order through
 * fromCode and LocationInfo.fromParcel, and CREATOR routes unparceling to that constructor.
 */
package symetia.copper.coppercity.service;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationResult implements Parcelable {
	public enum ResultType {
		SUCCESS(0), FAILURE(1);

		private int mCode;

		private ResultType(int code) {
			this.mCode = code;
		}

		/**
		 * Linear search over the two values; an unknown code returns null, so fromCode(2) gives
		 * null.
		 */
		public static ResultType fromCode(int code) {
			ResultType result = null;
			for (ResultType type : values()) {
				if (type.mCode == code) {
					result = type;
					break;
				}
			}
			return result;
		}
	};

	private final ResultType mType;

	private LocationInfo mLocation;

	LocationResult(Parcel in) {
		int resultType = in.readInt();
		this.mType = ResultType.fromCode(resultType);
		this.mLocation = LocationInfo.fromParcel(in);
	}

	public LocationResult(ResultType type) {
		this.mType = type;
	}

	public final void setLocationInfo(LocationInfo location) {
		this.mLocation = location;
	}

	public final LocationInfo getLocation() {
		return this.mLocation;
	}

	/**
	 * False for FAILURE and also for a null type decoded from an unknown code.
	 */
	public final boolean isSuccess() {
		return mType == ResultType.SUCCESS;
	}

	public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
		public LocationResult createFromParcel(Parcel in) {
			return new LocationResult(in);
		}

		public LocationResult[] newArray(int size) {
			return new LocationResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.mType.mCode);
		if (null != this.mLocation) {
			this.mLocation.writeToParcel(parcel, flags);
		}
	}

	public void readFromParcel(Parcel parcel) {
		System.out.println();
	}
}
