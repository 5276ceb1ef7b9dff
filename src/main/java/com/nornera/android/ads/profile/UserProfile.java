/*
 * Deprecated profile model built on StorableModel with version 0 and encryption enabled. Its
 * getters return fixed values, its setters are empty, and its storage and validation methods
 * return true. clearSavedProfile clears through a new core UserProfile. The Gender enum converts
 * between string values, this enum and the core profile's Gender.
 */
package com.nornera.android.ads.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.private_.StorableModel;

import java.util.Date;

import org.json.JSONObject;

@Deprecated
@ApiAccess
public class UserProfile extends StorableModel
{

	/**
	 * Constant used to save files locally in a protected way
	 */
	private static final boolean CRYPTOGRAPHY_ENABLED = true;

	/**
	 * Version of the stored model
	 */
	private static final int VERSION = 0;

	/**
	 * Name that identifies this model
	 */
	private static final String UNIQUE_NAME = "UserProfile";

	private static final long serialVersionUID = -1436729049804573382L;
	/**
	 * Age value meaning that the age is not defined
	 */
	public static final int AGE_UNDEFINED = 0;

	private static final String VALUE_GENDER_MALE = "masculine";
	private static final String VALUE_GENDER_FEMALE = "feminine";
	private static final String VALUE_GENDER_UNDEFINED = "undefined";

	public UserProfile()
	{
		this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
	}

	public UserProfile(Gender gender, @Nullable Date birthdate)
	{
		this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
	}

	public UserProfile(Gender gender, int minAge, int maxAge)
	{
		this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
	}

	private UserProfile(Gender gender, @Nullable Date birthdate, int minAge, int maxAge)
	{
		super(VERSION, CRYPTOGRAPHY_ENABLED);
	}

	// GETTERS AND SETTERS

	@Nullable
	public static UserProfile getSavedProfile(Context context)
	{
		return null;
	}

	/**
	 * Clearing goes through a newly created core UserProfile, not through this class's own clear
	 * method.
	 */
	public static boolean clearSavedProfile(Context context)
	{
		return new com.nornera.android.profile.UserProfile().clear(context);
	}

	@Nullable
	public Date getBirthdate()
	{
		return null;
	}

	public void setBirthdate(@Nullable Date birthdate)
	{
	}

	public Gender getGender()
	{
		return Gender.UNDEFINED;
	}

	public void setGender(Gender gender)
	{
	}

	public void setAgeRange(int minAge, int maxAge)
	{
	}

	public int getMinAge()
	{
		return 0;
	}

	public int getMaxAge()
	{
		return 0;
	}

	// ABSTRACT METHODS

	protected void onUpgrade(int oldVersion, String oldModel)
	{
	}

	protected void onDowngrade(int oldVersion, String oldModel)
	{
	}

	public JSONObject parseToJSON() throws ParseFailure
	{
		return new JSONObject();
	}

	public void parseFromJSON(JSONObject json) throws ParseFailure
	{

	}

	// CRUD HELPERS

	public boolean save(Context context)
	{
		return true;
	}

	public boolean restore(Context context)
	{
		return true;
	}

	public boolean clear(Context context)
	{
		return true;
	}

	public boolean isSaved(Context context)
	{
		return true;
	}

	// VALIDATORS

	public boolean isValid()
	{
		return true;
	}

	@Override
	@NonNull
	public String toString()
	{
		return "";
	}

	/**
	 * Any two instances of this class are equal and all share hash code 0.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	public String getUniqueName()
	{
		return UNIQUE_NAME;
	}

	// ENUMERATORS

	@Deprecated
	@ApiAccess
	public enum Gender
	{
		MALE(VALUE_GENDER_MALE),
		FEMALE(VALUE_GENDER_FEMALE),
		UNDEFINED(VALUE_GENDER_UNDEFINED);

		private final String value;

		Gender(String value)
		{
			this.value = value;
		}

		/**
		 * Creates a Gender from a string value
		 *
		 * @param value
		 * 		the string representation of the value
		 *
		 * @return the Gender that corresponds to the value or Gender.UNDEFINED
		 * if no gender matches the value
		 */
		public static Gender genderFromValue(String value)
		{
			// Matching is exact and case-sensitive, so "Masculine" gives UNDEFINED; a null value
			// throws NullPointerException, since a String switch dereferences it.
			switch(value)
			{
				case VALUE_GENDER_MALE:
					return MALE;
				case VALUE_GENDER_FEMALE:
					return FEMALE;
				default:
					return UNDEFINED;
			}
		}

		/**
		 * MALE and FEMALE map across and every other core constant gives UNDEFINED; a null gender
		 * throws NullPointerException, unlike coreGenderFromGender, which checks for null first.
		 */
		protected static Gender genderFromCoreGender(com.nornera.android.profile.UserProfile.Gender gender)
		{
			switch (gender)
			{
				case MALE:
					return MALE;
				case FEMALE:
					return FEMALE;
				default:
					return UNDEFINED;
			}
		}

		protected static com.nornera.android.profile.UserProfile.Gender coreGenderFromGender(Gender gender)
		{
			if(gender == null)
			{
				return com.nornera.android.profile.UserProfile.Gender.UNDEFINED;
			}

			switch (gender)
			{
				case MALE:
					return com.nornera.android.profile.UserProfile.Gender.MALE;
				case FEMALE:
					return com.nornera.android.profile.UserProfile.Gender.FEMALE;
				default:
					return com.nornera.android.profile.UserProfile.Gender.UNDEFINED;
			}
		}

		public String getValue()
		{
			return value;
		}

		/**
		 * Returns the string value, so genderFromValue(g.toString()) gives back g for each
		 * constant.
		 */
		@Override
		@NonNull
		public String toString()
		{
			return value;
		}
	}
}
