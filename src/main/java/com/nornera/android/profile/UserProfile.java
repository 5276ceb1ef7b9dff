package com.nornera.android.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.private_.StorableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a user profile.
 * <p>
 * You may define user profile data such as {@link #getBirthdate()}, {@link #getGender() gender} and other.
 */
public class UserProfile extends StorableModel
{

    /**
     * Changing this breaks Java deserialization of instances written earlier.
     */
    private static final long serialVersionUID = -1436729049804573382L;

    /**
     * Used to parse and build preferences saved in device and JSON object String representation for
     * communication with server.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy",
            Locale.ENGLISH);

    /**
     * Passed to the persistence layer to enable encryption of the saved model.
     */
    private static final boolean CRYPTOGRAPHY_ENABLED = true;

    /**
     * Default preference version.
     */
    private static final int VERSION = 0;

    /**
     * The unique name used to identify UserProfile preferences.
     */
    private static final String UNIQUE_NAME = "UserProfile";

    /**
     * Value indicating the age is undefined (0).
     */
    public static final int AGE_UNDEFINED = 0;

    /**
     * Class attributes.
     */
    private Date mBirthdate;
    /**
     * Never null after construction or parsing; setGender maps null to UNDEFINED.
     */
    private Gender mGender;
    /**
     * Both ages are 0 or greater; negative input is raised to AGE_UNDEFINED.
     */
    private int mMinAge;
    private int mMaxAge;

    public UserProfile()
    {
        // Empty profile: no birth date, UNDEFINED gender, both ages 0, so isValid returns false.
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    /**
     * Creates a user profile based on a birth date and a gender.
     *
     * @param gender The {@link Gender gender} of the user or {@link
     * Gender#UNDEFINED}
     * @param birthdate The birth date of the user.
     */
    public UserProfile(Gender gender, @Nullable Date birthdate)
    {
        this(gender, birthdate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    /**
     * Creates a user profile based on a age range and a gender.
     *
     * @param gender The {@link Gender gender} of the user or {@link
     * Gender#UNDEFINED}
     * @param minAge The minimum user age.
     * @param maxAge The maximum user age.
     */
    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    /**
     * Internal {@link UserProfile} {@link #UserProfile(Gender, Date)} constructor.
     *
     * @param gender The {@link Gender gender} of the user or {@link
     * Gender#UNDEFINED}
     * @param birthdate The birth date of the user.
     * @param minAge The minimum user age.
     * @param maxAge The maximum user age.
     */
    private UserProfile(Gender gender, @Nullable Date birthdate, int minAge, int maxAge)
    {
        // Setters run after super so their normalisation (future date, null gender, negative age)
        // also applies to constructor arguments.
        super(VERSION, CRYPTOGRAPHY_ENABLED);
        setGender(gender);
        setBirthdate(birthdate);
        setAgeRange(minAge, maxAge);
    }

    /**
     * Retrieves a {@link UserProfile} from the device's disk storage. You can change the saved
     * profile using {@link #save(Context)}.
     *
     * @param context The {@link Context context}.
     * @return The saved {@link UserProfile} in the device's disk storage or {@code null} if it
     * could not be restored.
     */
    @Nullable
    public static UserProfile getSavedProfile(Context context)
    {
        // A temporary empty profile is filled by restore; null is returned when restore reports
        // failure.
        UserProfile profile = new UserProfile();
        if (profile.restore(context))
        {
            return profile;
        }
        return null;
    }

    /**
     * Removes the current saved {@link UserProfile}.
     *
     * @param context The {@link Context context}.
     * @return {@code true} if the profile was removed successfully, {@code false}
     * otherwise.
     */
    public static boolean clearSavedProfile(Context context)
    {
        // Uses a fresh instance only to reach the stored entry named UNIQUE_NAME.
        return new UserProfile().clear(context);
    }

    /**
     * Returns the birth date or {@code null} if was not defined.
     *
     * @return The birth date or {@code null} if was not defined.
     */
    @Nullable
    public Date getBirthdate()
    {
        return mBirthdate;
    }

    /**
     * Sets the birth date or {@code null} to keep undefined.
     * <p>
     * The {@link #getBirthdate() birth date} is ignored if it represents a future date.
     *
     * @param birthdate The birth date of the user.
     */
    public void setBirthdate(@Nullable Date birthdate)
    {
        // A date later than the current time is stored as null, so getBirthdate may return null
        // even after a non-null argument.
        if (birthdate != null && birthdate.getTime() > System.currentTimeMillis())
        {
            // Reseting the birth date because it was set with a future date.
            mBirthdate = null;
        }
        else
        {
            mBirthdate = birthdate;
        }
    }

    /**
     * Gets the {@link Gender gender} of the user or {@link Gender#UNDEFINED}.
     *
     * @return The {@link Gender gender} of the user or {@link Gender#UNDEFINED}.
     */
    public Gender getGender()
    {
        return mGender;
    }

    /**
     * Sets the {@link Gender gender} of the user.
     *
     * @param gender The {@link Gender gender} of the user or {@link Gender#UNDEFINED}.
     */
    public void setGender(Gender gender)
    {
        mGender = gender == null ? Gender.UNDEFINED : gender;
    }

    /**
     * Defines the user age range. Negative values are replaced by {@link #AGE_UNDEFINED}.
     *
     * @param minAge The minimum user age.
     * @param maxAge The maximum user age.
     */
    public void setAgeRange(int minAge, int maxAge)
    {
        // No ordering is enforced; minAge may be greater than maxAge. Example: (-5, 30) stores 0
        // and 30.
        mMinAge = Math.max(AGE_UNDEFINED, minAge);
        mMaxAge = Math.max(AGE_UNDEFINED, maxAge);
    }

    /**
     * The minimum user age, or {@link #AGE_UNDEFINED}.
     *
     * @return The minimum user age, or {@link #AGE_UNDEFINED}.
     */
    public int getMinAge()
    {
        return mMinAge;
    }

    /**
     * The maximum user age, or {@link #AGE_UNDEFINED}.
     *
     * @return The maximum user age, or {@link #AGE_UNDEFINED}.
     */
    public int getMaxAge()
    {
        return mMaxAge;
    }

    /**
     * Gets the {@link UserProfile} as a {@link JSONObject}.
     *
     * @return The {@link UserProfile} as a {@link JSONObject}.
     * @throws ParseFailure A conversion error has occurred.
     */
    public JSONObject parseToJSON() throws ParseFailure
    {
        return parseToJSON(null);
    }

    /**
     * Translate current {@link UserProfile} values to a {@link JSONObject}
     * version.
     *
     * @param jsonObject Json Object where the data will be added
     * @return The complete version of the {@link JSONObject}.
     * @throws ParseFailure A conversion error has occurred.
     */
    public JSONObject parseToJSON(JSONObject jsonObject) throws ParseFailure
    {
        // When a caller passes an object its own keys are kept and ours are added or overwritten.
        JSONObject object = (jsonObject == null) ? new JSONObject() : jsonObject;

        try
        {
            // Birthday
            if (mBirthdate != null)
            {
                // Written as MM/dd/yyyy in English, so only the day is kept; the time of day is
                // lost.
                object.put("birthdate", sDateFormat.format(mBirthdate));
            }

            // Gender
            if (mGender != null && mGender != Gender.UNDEFINED)
            {
                // UNDEFINED and 0 ages are left out, so an empty profile gives an empty object.
                object.put("gender", mGender.getValue());
            }

            // Age range needs to be valid in order to be added
            if (mMinAge > AGE_UNDEFINED)
            {
                object.put("min_age", mMinAge);
            }

            if (mMaxAge > AGE_UNDEFINED)
            {
                object.put("max_age", mMaxAge);
            }

            return object;
        }
        catch (JSONException e)
        {
            throw new ParseFailure("UserProfile mapping has failed", e);
        }
    }

    // PERSISTENCY METHODS

    /**
     * Loads all local variables from the {@link org.json.JSONObject}.
     *
     * @param json The {@link JSONObject} to load the data from.
     * @throws ParseFailure Error to convert the {@link org.json.JSONObject} to a {@link UserProfile}.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws ParseFailure
    {
        try
        {
            // Convert the Age:
            mMinAge = json.optInt("min_age", AGE_UNDEFINED);
            mMaxAge = json.optInt("max_age", AGE_UNDEFINED);

            // Convert the Birthday:
            if (json.has("birthdate"))
            {
                // The parsed date is not checked against the current time, unlike setBirthdate.
                mBirthdate = sDateFormat.parse(json.getString("birthdate"));
            }
            else
            {
                mBirthdate = null;
            }

            // Convert the Gender:
            if (json.has("gender"))
            {
                // An unknown string maps to UNDEFINED instead of failing.
                mGender = Gender.genderFromValue(json.getString("gender"));
            }
            else
            {
                mGender = Gender.UNDEFINED;
            }

        }
        catch (JSONException | ParseException e)
        {
            // Both a malformed JSON value and an unparseable date end up as
            // ParseFailure.
            throw new ParseFailure(e.getMessage(), e);
        }
    }

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    @Override
    public boolean clear(Context context)
    {
        // Fields are reset only when the stored data was removed; on failure this instance keeps
        // its values.
        boolean cleared = super.clear(context);
        if (cleared)
        {
            mBirthdate = null;
            mGender = Gender.UNDEFINED;
            mMinAge = AGE_UNDEFINED;
            mMaxAge = AGE_UNDEFINED;
        }
        return cleared;
    }

    /**
     * Compares if this instance is equals to a saved state.
     *
     * @param context The application {@link Context}
     * @return If this instance is equals to a saved state.
     */
    public boolean isSaved(Context context)
    {
        // A null saved profile makes equals return false, so nothing saved means not saved.
        UserProfile savedProfile = getSavedProfile(context);
        return equals(savedProfile);
    }

    /**
     * Check if this preference model has at least one valid parameter (birthdate, gender or age range).
     *
     * @return Validity of preference model.
     */
    public boolean isValid()
    {
        // One age bound alone does not count; both must be above 0. Example: (0, 30) with no date
        // or gender is not valid.
        return mBirthdate != null ||
                mGender != Gender.UNDEFINED ||
                ((mMinAge > AGE_UNDEFINED) && (mMaxAge > AGE_UNDEFINED));
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
                mBirthdate != null ? sDateFormat.format(mBirthdate) : null, mGender, mMinAge, mMaxAge);
    }

    /**
     * Compares two dates for equality using the specified {@link SimpleDateFormat} format.
     *
     * @param d1 The first {@link Date}
     * @param d2 The second {@link Date}
     * @return Whether the two dates match in the specified format.
     */
    private boolean compareDates(Date d1, Date d2)
    {
        // Dates count as equal when they fall on the same day, so two times on the same day match.
        return sDateFormat.format(d1).equals(sDateFormat.format(d2));
    }

    /**
     * Compares another object with this instance for equality.
     *
     * @param o The {@link Object} to compare
     * @return {@code true} if this object is equivalent to the {@code Object} specified in the
     * {@code obj} parameter, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        UserProfile that = (UserProfile) o;

        // Birth dates are compared by formatted day, consistent with what is persisted.
        if (mBirthdate != null
                ? (that.mBirthdate == null || !compareDates(mBirthdate, that.mBirthdate))
                : that.mBirthdate != null)
        {
            return false;
        }

        if (mGender != that.mGender)
        {
            return false;
        }

        if (mMinAge != that.mMinAge)
        {
            return false;
        }

        return mMaxAge == that.mMaxAge;

    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted day, as equals compares birth dates by day.
        int result = mBirthdate != null ? sDateFormat.format(mBirthdate).hashCode() : 0;
        result = 31 * result + mMinAge;
        result = 31 * result + mMaxAge;
        result = 31 * result + (mGender != null ? mGender.hashCode() : 0);
        return result;
    }

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

    @Override
    protected void onUpgrade(int oldVersion, String jsonString)
    {
        // Not needed.
    }

    @Override
    protected void onDowngrade(int oldVersion, String jsonString)
    {
        // Not needed.
    }

    /**
     * An {@link Enum} containing possible user genders.
     */
    public enum Gender
    {

        /**
         * {@link Gender} value for masculine.
         */
        MALE("masculine"),

        /**
         * {@link Gender} value for feminine.
         */
        FEMALE("feminine"),

        /**
         * {@link Gender} value for undefined gender.
         */
        UNDEFINED("undefined");

        /**
         * The string representation for the network requests.
         */
        private final String value;

        /**
         * Default {@link Gender} constructor.
         *
         * @param value The string representation for the network requests.
         */
        Gender(String value)
        {
            this.value = value;
        }

        /**
         * Gets the {@link Gender} from its string representation.
         *
         * @param value The string representation value of the {@link Gender}.
         * @return The {@link Gender} {@code value} on its enum form.
         */
        public static Gender genderFromValue(String value)
        {
            // Null and any unrecognised string both give UNDEFINED, so this never returns null.
            if (value == null || value.equals("undefined"))
            {
                return UNDEFINED;
            }
            else if (value.equals("masculine"))
            {
                return MALE;
            }
            else if (value.equals("feminine"))
            {
                return FEMALE;
            }
            else
            {
                return UNDEFINED;
            }
        }

        /**
         * Gets the string representation of the {@link Gender}.
         *
         * @return The string representation of the {@link Gender}.
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Gets the string representation of the {@link Gender}.
         *
         * @return The string representation of the {@link Gender}.
         */
        @Override
        public String toString()
        {
            // Returns the network value ("masculine", "feminine" or "undefined") instead of the
            // constant name, so toString output of the profile shows these strings.
            return value;
        }
    }

}
