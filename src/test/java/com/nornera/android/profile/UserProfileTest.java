/*
 * Tests how a user profile is persisted, read back and cleared through UserProfile's static
 * helpers, and what the ad request body says about the app, SDK and device. The profile tests read
 * the raw stored preferences string to check that it shows neither the gender word nor the date in
 * plain text. One test writes a StorableModel under the same unique name with a badly formatted
 * date to check that the loader rejects it, and another checks that equality and hashing go by
 * birth day. All tests use the shared Robolectric application context, so stored state lives in
 * its preferences.
 */
package com.nornera.android.profile;

import static com.nornera.android.ads.TestSupport.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.private_.StorableModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * J13: a profile is saved encrypted, read back equal and cleared.
   */
  @Test
  public void profileIsSavedEncryptedReadBackAndCleared() throws Exception
  {
    // Parsed in the default time zone; saving and loading must return an equal Date.
    Date birthdate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse("07/21/1990");
    UserProfile profile = new UserProfile(UserProfile.Gender.FEMALE, birthdate);

    assertTrue(profile.save(context));

    UserProfile saved = UserProfile.getSavedProfile(context);
    assertNotNull(saved);
    // Equality goes by gender and birth day, as the next test shows.
    assertEquals(profile, saved);
    assertEquals(UserProfile.Gender.FEMALE, saved.getGender());
    assertEquals(birthdate, saved.getBirthdate());
    assertTrue(profile.isSaved(context));

    String stored = storedText();
    assertNotNull(stored);
    // Neither the stored gender word nor the MM/dd/yyyy date appears in the raw value, so it is
    // not stored as plain JSON.
    assertFalse(stored.contains("feminine"));
    assertFalse(stored.contains("07/21/1990"));

    assertTrue(UserProfile.clearSavedProfile(context));
    // Clearing removes the key outright rather than storing an empty value.
    assertNull(storedText());
    assertNull(UserProfile.getSavedProfile(context));
    assertFalse(profile.isSaved(context));
  }

  /**
   * Birth dates are compared by day: profiles equal by that rule also hash alike.
   */
  @Test
  public void profilesBornOnTheSameDayAreEqualAndHashAlike() throws Exception
  {
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
    // Both times fall on the same date, 08:00 and 20:30, so only the time of day differs.
    UserProfile morning = new UserProfile(UserProfile.Gender.MALE, format.parse("07/21/1990 08:00"));
    UserProfile evening = new UserProfile(UserProfile.Gender.MALE, format.parse("07/21/1990 20:30"));

    assertEquals(morning, evening);
    // equals ignores the time of day, so hashCode must as well, or equal profiles would hash
    // apart.
    assertEquals(morning.hashCode(), evening.hashCode());
  }

  @Test
  public void negativeAgesAreStoredAsUndefined()
  {
    // This constructor takes an age range instead of a birth date, and a minimum of -5 still
    // saves.
    assertTrue(new UserProfile(UserProfile.Gender.MALE, -5, 30).save(context));

    UserProfile saved = UserProfile.getSavedProfile(context);
    assertNotNull(saved);
    // The negative minimum reads back as AGE_UNDEFINED while the valid maximum is kept.
    assertEquals(UserProfile.AGE_UNDEFINED, saved.getMinAge());
    assertEquals(30, saved.getMaxAge());
    assertEquals(UserProfile.Gender.MALE, saved.getGender());
  }

  /**
   * A stored profile whose birth date is not MM/dd/yyyy is not read back.
   */
  @Test
  public void malformedStoredBirthdateGivesNoProfile() throws Exception
  {
    // Its unique name, UserProfile, puts this JSON where UserProfile's loader reads, with a
    // yyyy-MM-dd date instead of MM/dd/yyyy.
    StorableModel malformed = new StorableModel(0, true)
    {
      @Override public String getUniqueName() { return "UserProfile"; }
      @Override protected void onUpgrade(int oldVersion, String oldModel) { }
      @Override protected void onDowngrade(int oldVersion, String oldModel) { }
      @Override public void parseFromJSON(JSONObject json) { }

      @Override public JSONObject parseToJSON()
      {
        try
        {
          return new JSONObject().put("gender", "masculine").put("birthdate", "1990-07-21");
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    };
    assertTrue(malformed.save(context));

    // The loader returns null rather than throwing when the stored date does not parse.
    assertNull(UserProfile.getSavedProfile(context));
  }

  /**
   * The environment part of an ad request body: app, SDK and device, screen size included.
   */
  @Test
  public void adRequestCarriesTheAppSdkAndDeviceProfile() throws Exception
  {
    // initSdk sets up the shared services, including the profile manager passed to toJson below.
    initSdk();

    JSONObject json = new AdRequestParams(AdType.DISPLAY_BANNER_SMALL, new AdRequest())
        .toJson(context, CommonServices.getProfileManager());

    assertEquals(context.getPackageName(), json.getString("app_package_name"));
    assertEquals("5.6.2", json.getJSONObject("sdk").getString("sdk_version_name"));
    // The SDK's own user id must be present and non-empty.
    assertTrue(json.getJSONObject("user_identifiers").getString("ilm_id").length() > 0);
    JSONObject device = json.getJSONObject("device");
    assertEquals(Build.MODEL, device.getString("device_model"));
    // Screen size comes from the Robolectric display, so only positive values are checked.
    assertTrue(device.getInt("screen_width") > 0);
    assertTrue(device.getInt("screen_height") > 0);
  }

  private String storedText()
  {
    // The file name and key must match where StorableModel stores UserProfile, or storedText finds
    // nothing.
    return context.getSharedPreferences("com.nornera.android.core.StorableModel", Context.MODE_PRIVATE)
        .getString("UserProfile", null);
  }
}
