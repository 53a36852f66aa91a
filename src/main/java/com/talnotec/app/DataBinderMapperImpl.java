/*
 * Turns an inflated Android layout into its data-binding object by matching the layout resource id
 * against a table of local numbers and then checking the root view's tag. getDataBinder converts a
 * resource id to a local number through INTERNAL_LAYOUT_ID_LOOKUP, and a switch on that number
 * checks the tag string and constructs the matching binding class. getLayoutId runs the reverse
 * path, from tag string to resource id, through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. All tables are static and filled once in static initializers, so a layout must be
 * added in each of them consistently for lookups in both directions to agree. collectDependencies
 * hands over one further mapper from the data binding base adapters library.
 */
package com.talnotec.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.databinding.AccountDeletionBannerBindingImpl;
import com.talnotec.app.databinding.ActivityMainBindingImpl;
import com.talnotec.app.databinding.AvatarBottomsheetBindingImpl;
import com.talnotec.app.databinding.AvatarBottomsheetBindingLandImpl;
import com.talnotec.app.databinding.AvatarViewBindingImpl;
import com.talnotec.app.databinding.CountdownTimerBindingImpl;
import com.talnotec.app.databinding.ErrorDialogLayoutBindingImpl;
import com.talnotec.app.databinding.FragmentEmailCodeConfirmationBindingImpl;
import com.talnotec.app.databinding.FragmentEmbeddedWalletBindingImpl;
import com.talnotec.app.databinding.FragmentGiftsBindingImpl;
import com.talnotec.app.databinding.FragmentGigsBindingImpl;
import com.talnotec.app.databinding.FragmentHelpBindingImpl;
import com.talnotec.app.databinding.FragmentHomeFeedBindingImpl;
import com.talnotec.app.databinding.FragmentLoginWithEmailBindingImpl;
import com.talnotec.app.databinding.FragmentMakeAPostBindingImpl;
import com.talnotec.app.databinding.FragmentNotificationsBindingImpl;
import com.talnotec.app.databinding.FragmentSelectedAlbumBindingImpl;
import com.talnotec.app.databinding.FragmentSettingsPagerBindingImpl;
import com.talnotec.app.databinding.FragmentSignUpEmailValidationBindingImpl;
import com.talnotec.app.databinding.FragmentSignUpUserDetailsBindingImpl;
import com.talnotec.app.databinding.FragmentSubscriptionBindingImpl;
import com.talnotec.app.databinding.FragmentUserSettingsBindingImpl;
import com.talnotec.app.databinding.GiftItemBindingImpl;
import com.talnotec.app.databinding.HelpNotificationsFragmentBindingImpl;
import com.talnotec.app.databinding.IncludeErrorMessageBindingImpl;
import com.talnotec.app.databinding.ItemCommentsTextInputBindingImpl;
import com.talnotec.app.databinding.ItemFeedHeaderBindingImpl;
import com.talnotec.app.databinding.ItemNoContentBindingImpl;
import com.talnotec.app.databinding.ItemYoutubeLayoutBindingImpl;
import com.talnotec.app.databinding.LayoutPostItemBindingImpl;
import com.talnotec.app.databinding.LiveFeedBroadcastActivityBindingImpl;
import com.talnotec.app.databinding.NoInternetConnectionBindingImpl;
import com.talnotec.app.databinding.PremiumContentOverlayBindingImpl;
import com.talnotec.app.databinding.ToolTipsBottomSheetBindingImpl;
import com.talnotec.app.databinding.ToolTipsTextFragmentBindingImpl;
import com.talnotec.app.databinding.ToolbarBindingImpl;
import com.talnotec.app.databinding.WalletFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every layout the app can bind appears here four times: a local-number constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder switch, and one or more tag
 * entries in InnerLayoutIdLookup. Adding or renaming a layout means touching all four, or the two
 * lookup directions will disagree.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 36 with no repeats, and none is 0. Zero is reserved because
   * SparseIntArray.get returns 0 for a key it does not hold, which getDataBinder reads as "not one
   * of ours".
   */
  private static final int LAYOUT_ACCOUNTDELETIONBANNER = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final int LAYOUT_AVATARBOTTOMSHEET = 3;

  private static final int LAYOUT_AVATARVIEW = 4;

  private static final int LAYOUT_COUNTDOWNTIMER = 5;

  private static final int LAYOUT_ERRORDIALOGLAYOUT = 6;

  private static final int LAYOUT_FRAGMENTEMAILCODECONFIRMATION = 7;

  private static final int LAYOUT_FRAGMENTEMBEDDEDWALLET = 8;

  private static final int LAYOUT_FRAGMENTGIFTS = 9;

  private static final int LAYOUT_FRAGMENTGIGS = 10;

  private static final int LAYOUT_FRAGMENTHELP = 11;

  private static final int LAYOUT_FRAGMENTHOMEFEED = 12;

  private static final int LAYOUT_FRAGMENTLOGINWITHEMAIL = 13;

  private static final int LAYOUT_FRAGMENTMAKEAPOST = 14;

  private static final int LAYOUT_FRAGMENTNOTIFICATIONS = 15;

  private static final int LAYOUT_FRAGMENTSELECTEDALBUM = 16;

  private static final int LAYOUT_FRAGMENTSETTINGSPAGER = 17;

  private static final int LAYOUT_FRAGMENTSIGNUPEMAILVALIDATION = 18;

  private static final int LAYOUT_FRAGMENTSIGNUPUSERDETAILS = 19;

  private static final int LAYOUT_FRAGMENTSUBSCRIPTION = 20;

  private static final int LAYOUT_FRAGMENTUSERSETTINGS = 21;

  private static final int LAYOUT_GIFTITEM = 22;

  private static final int LAYOUT_HELPNOTIFICATIONSFRAGMENT = 23;

  private static final int LAYOUT_INCLUDEERRORMESSAGE = 24;

  private static final int LAYOUT_ITEMCOMMENTSTEXTINPUT = 25;

  private static final int LAYOUT_ITEMFEEDHEADER = 26;

  private static final int LAYOUT_ITEMNOCONTENT = 27;

  private static final int LAYOUT_ITEMYOUTUBELAYOUT = 28;

  private static final int LAYOUT_LAYOUTPOSTITEM = 29;

  private static final int LAYOUT_LIVEFEEDBROADCASTACTIVITY = 30;

  private static final int LAYOUT_NOINTERNETCONNECTION = 31;

  private static final int LAYOUT_PREMIUMCONTENTOVERLAY = 32;

  /**
   * This constant is declared out of numeric order: toolbar is 35, while the two tool-tips layouts
   * declared after it are 33 and 34. Only uniqueness and being above zero matter, so declaration
   * order has no effect on lookups.
   */
  private static final int LAYOUT_TOOLBAR = 35;

  private static final int LAYOUT_TOOLTIPSBOTTOMSHEET = 33;

  private static final int LAYOUT_TOOLTIPSTEXTFRAGMENT = 34;

  private static final int LAYOUT_WALLETFRAGMENT = 36;

  /**
   * Maps R.layout resource ids to the local numbers above. The initial capacity of 36 matches the
   * 36 layouts put into it below. Any resource id missing from it reads back as 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // Filled once when the class is initialised. After that the table is only read, by both
    // getDataBinder overloads.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_deletion_banner, LAYOUT_ACCOUNTDELETIONBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.avatar_bottomsheet, LAYOUT_AVATARBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.avatar_view, LAYOUT_AVATARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.countdown_timer, LAYOUT_COUNTDOWNTIMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.error_dialog_layout, LAYOUT_ERRORDIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_email_code_confirmation, LAYOUT_FRAGMENTEMAILCODECONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_embedded_wallet, LAYOUT_FRAGMENTEMBEDDEDWALLET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gifts, LAYOUT_FRAGMENTGIFTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gigs, LAYOUT_FRAGMENTGIGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_help, LAYOUT_FRAGMENTHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_feed, LAYOUT_FRAGMENTHOMEFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_with_email, LAYOUT_FRAGMENTLOGINWITHEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_make_a_post, LAYOUT_FRAGMENTMAKEAPOST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notifications, LAYOUT_FRAGMENTNOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_selected_album, LAYOUT_FRAGMENTSELECTEDALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_pager, LAYOUT_FRAGMENTSETTINGSPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_email_validation, LAYOUT_FRAGMENTSIGNUPEMAILVALIDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_user_details, LAYOUT_FRAGMENTSIGNUPUSERDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_subscription, LAYOUT_FRAGMENTSUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_settings, LAYOUT_FRAGMENTUSERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gift_item, LAYOUT_GIFTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.help_notifications_fragment, LAYOUT_HELPNOTIFICATIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_error_message, LAYOUT_INCLUDEERRORMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comments_text_input, LAYOUT_ITEMCOMMENTSTEXTINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_feed_header, LAYOUT_ITEMFEEDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_no_content, LAYOUT_ITEMNOCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_youtube_layout, LAYOUT_ITEMYOUTUBELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_post_item, LAYOUT_LAYOUTPOSTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_feed_broadcast_activity, LAYOUT_LIVEFEEDBROADCASTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.no_internet_connection, LAYOUT_NOINTERNETCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.premium_content_overlay, LAYOUT_PREMIUMCONTENTOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tool_tips_bottom_sheet, LAYOUT_TOOLTIPSBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tool_tips_text_fragment, LAYOUT_TOOLTIPSTEXTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.wallet_fragment, LAYOUT_WALLETFRAGMENT);
  }

  /**
   * Builds the binding for a single root view. It first checks whether the layout belongs to this
   * table, then requires the root view's tag to be the exact string for that layout. The result is
   * a binding, null for a layout not listed here, or an exception for a listed layout whose view
   * carries a missing or wrong tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.gift_item gives 22, while an id from another module's layout gives 0
    // and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive values are real entries, because SparseIntArray yields 0 for unknown keys and
    // no local number is 0.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be ours, so views from unrelated layouts
      // never reach the null-tag exception.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with equals on the literal, so a tag of any other type or text
      // fails the match. For example, layout 22 with tag "layout/gift_item_0" returns a
      // GiftItemBindingImpl. The same layout with tag "layout/toolbar_0" throws an
      // IllegalArgumentException naming gift_item.
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTDELETIONBANNER: {
          if ("layout/account_deletion_banner_0".equals(tag)) {
            return new AccountDeletionBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_deletion_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        // avatar_bottomsheet is the only layout with two accepted tags. The landscape tag is
        // tested first and yields a different binding class than the default tag. Both tags share
        // one local number and one resource id.
        case  LAYOUT_AVATARBOTTOMSHEET: {
          // A root view inflated from the landscape variant carries
          // "layout-land/avatar_bottomsheet_0" and gets AvatarBottomsheetBindingLandImpl. The
          // plain "layout/..." tag on the next test gets AvatarBottomsheetBindingImpl.
          if ("layout-land/avatar_bottomsheet_0".equals(tag)) {
            return new AvatarBottomsheetBindingLandImpl(component, view);
          }
          if ("layout/avatar_bottomsheet_0".equals(tag)) {
            return new AvatarBottomsheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for avatar_bottomsheet is invalid. Received: " + tag);
        }
        case  LAYOUT_AVATARVIEW: {
          if ("layout/avatar_view_0".equals(tag)) {
            return new AvatarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for avatar_view is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTDOWNTIMER: {
          if ("layout/countdown_timer_0".equals(tag)) {
            return new CountdownTimerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for countdown_timer is invalid. Received: " + tag);
        }
        case  LAYOUT_ERRORDIALOGLAYOUT: {
          if ("layout/error_dialog_layout_0".equals(tag)) {
            return new ErrorDialogLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for error_dialog_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEMAILCODECONFIRMATION: {
          if ("layout/fragment_email_code_confirmation_0".equals(tag)) {
            return new FragmentEmailCodeConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_email_code_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEMBEDDEDWALLET: {
          if ("layout/fragment_embedded_wallet_0".equals(tag)) {
            return new FragmentEmbeddedWalletBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_embedded_wallet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGIFTS: {
          if ("layout/fragment_gifts_0".equals(tag)) {
            return new FragmentGiftsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gifts is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGIGS: {
          if ("layout/fragment_gigs_0".equals(tag)) {
            return new FragmentGigsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gigs is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHELP: {
          if ("layout/fragment_help_0".equals(tag)) {
            return new FragmentHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_help is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEFEED: {
          if ("layout/fragment_home_feed_0".equals(tag)) {
            return new FragmentHomeFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINWITHEMAIL: {
          if ("layout/fragment_login_with_email_0".equals(tag)) {
            return new FragmentLoginWithEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_with_email is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAKEAPOST: {
          if ("layout/fragment_make_a_post_0".equals(tag)) {
            return new FragmentMakeAPostBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_make_a_post is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTIFICATIONS: {
          if ("layout/fragment_notifications_0".equals(tag)) {
            return new FragmentNotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notifications is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTEDALBUM: {
          if ("layout/fragment_selected_album_0".equals(tag)) {
            return new FragmentSelectedAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_selected_album is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGSPAGER: {
          if ("layout/fragment_settings_pager_0".equals(tag)) {
            return new FragmentSettingsPagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNUPEMAILVALIDATION: {
          if ("layout/fragment_sign_up_email_validation_0".equals(tag)) {
            return new FragmentSignUpEmailValidationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_up_email_validation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNUPUSERDETAILS: {
          if ("layout/fragment_sign_up_user_details_0".equals(tag)) {
            return new FragmentSignUpUserDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_up_user_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBSCRIPTION: {
          if ("layout/fragment_subscription_0".equals(tag)) {
            return new FragmentSubscriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscription is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERSETTINGS: {
          if ("layout/fragment_user_settings_0".equals(tag)) {
            return new FragmentUserSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_GIFTITEM: {
          if ("layout/gift_item_0".equals(tag)) {
            return new GiftItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gift_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HELPNOTIFICATIONSFRAGMENT: {
          if ("layout/help_notifications_fragment_0".equals(tag)) {
            return new HelpNotificationsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for help_notifications_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEERRORMESSAGE: {
          if ("layout/include_error_message_0".equals(tag)) {
            return new IncludeErrorMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_error_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMENTSTEXTINPUT: {
          if ("layout/item_comments_text_input_0".equals(tag)) {
            return new ItemCommentsTextInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comments_text_input is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFEEDHEADER: {
          if ("layout/item_feed_header_0".equals(tag)) {
            return new ItemFeedHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_feed_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOCONTENT: {
          if ("layout/item_no_content_0".equals(tag)) {
            return new ItemNoContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_no_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMYOUTUBELAYOUT: {
          if ("layout/item_youtube_layout_0".equals(tag)) {
            return new ItemYoutubeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_youtube_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOSTITEM: {
          if ("layout/layout_post_item_0".equals(tag)) {
            return new LayoutPostItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_post_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVEFEEDBROADCASTACTIVITY: {
          if ("layout/live_feed_broadcast_activity_0".equals(tag)) {
            return new LiveFeedBroadcastActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_feed_broadcast_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_NOINTERNETCONNECTION: {
          if ("layout/no_internet_connection_0".equals(tag)) {
            return new NoInternetConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for no_internet_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_PREMIUMCONTENTOVERLAY: {
          if ("layout/premium_content_overlay_0".equals(tag)) {
            return new PremiumContentOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for premium_content_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLTIPSBOTTOMSHEET: {
          if ("layout/tool_tips_bottom_sheet_0".equals(tag)) {
            return new ToolTipsBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tool_tips_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLTIPSTEXTFRAGMENT: {
          if ("layout/tool_tips_text_fragment_0".equals(tag)) {
            return new ToolTipsTextFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tool_tips_text_fragment is invalid. Received: " + tag);
        }
        // Toolbar's case sits between the tool-tips cases and wallet, following the order of the
        // switch rather than its local number 35. Case order does not affect which case is chosen.
        case  LAYOUT_TOOLBAR: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_WALLETFRAGMENT: {
          if ("layout/wallet_fragment_0".equals(tag)) {
            return new WalletFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wallet_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local number is 0, that is, for a resource id this mapper does not
    // know. Every known layout either returns a binding or throws inside the switch.
    return null;
  }

  /**
   * Overload for a layout whose root produces several views. It returns null for a null or empty
   * array. For a layout listed here, it checks only that the first view has a tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before indexing views[0], so an empty array returns null instead of raising an
    // out-of-bounds error.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same resource-id to local-number table and the same 0-means-unknown rule as the
    // single-view overload.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected. The other elements of the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload returns null for all inputs,
    // known layouts included.
    return null;
  }

  /**
   * Reverse lookup from a tag string to its R.layout resource id, returning 0 for a null or
   * unknown tag. Both avatar_bottomsheet tags resolve to the same id, so the landscape variant is
   * not distinguishable from the result.
   */
  @Override
  public int getLayoutId(String tag) {
    // Handled explicitly so a null tag returns 0 without being passed to the map lookup.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup here is what first runs its static initializer, because nested
    // classes are initialised on first use. The map therefore costs nothing until a tag lookup is
    // made.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check avoids unboxing a missing entry, which would throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name for a local binding-variable id in InnerBrLookup. Only id 0 has an entry,
   * "_all". Any other id returns null, because SparseArray.get gives null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Creates a fresh list and a fresh base-adapters mapper on each call. Nothing is cached, so
   * repeated calls return distinct instances. The list's capacity of 1 matches its single element.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because that class shares the simple name
    // DataBinderMapperImpl with this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the single mapping from binding-variable id 0 to "_all". It is initialised on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Tag-to-resource-id table used only by getLayoutId. It holds 37 entries for 36 layouts, because
   * avatar_bottomsheet is listed under both its landscape and default tags.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that the getDataBinder switch compares against. A tag accepted
     * there but absent here would bind correctly yet report 0 from getLayoutId.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(37);

    static {
      sKeys.put("layout/account_deletion_banner_0", R.layout.account_deletion_banner);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      // Both avatar_bottomsheet entries store the same resource id. The landscape-versus-default
      // distinction exists only in getDataBinder, where it selects between two binding classes.
      sKeys.put("layout-land/avatar_bottomsheet_0", R.layout.avatar_bottomsheet);
      sKeys.put("layout/avatar_bottomsheet_0", R.layout.avatar_bottomsheet);
      sKeys.put("layout/avatar_view_0", R.layout.avatar_view);
      sKeys.put("layout/countdown_timer_0", R.layout.countdown_timer);
      sKeys.put("layout/error_dialog_layout_0", R.layout.error_dialog_layout);
      sKeys.put("layout/fragment_email_code_confirmation_0", R.layout.fragment_email_code_confirmation);
      sKeys.put("layout/fragment_embedded_wallet_0", R.layout.fragment_embedded_wallet);
      sKeys.put("layout/fragment_gifts_0", R.layout.fragment_gifts);
      sKeys.put("layout/fragment_gigs_0", R.layout.fragment_gigs);
      sKeys.put("layout/fragment_help_0", R.layout.fragment_help);
      sKeys.put("layout/fragment_home_feed_0", R.layout.fragment_home_feed);
      sKeys.put("layout/fragment_login_with_email_0", R.layout.fragment_login_with_email);
      sKeys.put("layout/fragment_make_a_post_0", R.layout.fragment_make_a_post);
      sKeys.put("layout/fragment_notifications_0", R.layout.fragment_notifications);
      sKeys.put("layout/fragment_selected_album_0", R.layout.fragment_selected_album);
      sKeys.put("layout/fragment_settings_pager_0", R.layout.fragment_settings_pager);
      sKeys.put("layout/fragment_sign_up_email_validation_0", R.layout.fragment_sign_up_email_validation);
      sKeys.put("layout/fragment_sign_up_user_details_0", R.layout.fragment_sign_up_user_details);
      sKeys.put("layout/fragment_subscription_0", R.layout.fragment_subscription);
      sKeys.put("layout/fragment_user_settings_0", R.layout.fragment_user_settings);
      sKeys.put("layout/gift_item_0", R.layout.gift_item);
      sKeys.put("layout/help_notifications_fragment_0", R.layout.help_notifications_fragment);
      sKeys.put("layout/include_error_message_0", R.layout.include_error_message);
      sKeys.put("layout/item_comments_text_input_0", R.layout.item_comments_text_input);
      sKeys.put("layout/item_feed_header_0", R.layout.item_feed_header);
      sKeys.put("layout/item_no_content_0", R.layout.item_no_content);
      sKeys.put("layout/item_youtube_layout_0", R.layout.item_youtube_layout);
      sKeys.put("layout/layout_post_item_0", R.layout.layout_post_item);
      sKeys.put("layout/live_feed_broadcast_activity_0", R.layout.live_feed_broadcast_activity);
      sKeys.put("layout/no_internet_connection_0", R.layout.no_internet_connection);
      sKeys.put("layout/premium_content_overlay_0", R.layout.premium_content_overlay);
      sKeys.put("layout/tool_tips_bottom_sheet_0", R.layout.tool_tips_bottom_sheet);
      sKeys.put("layout/tool_tips_text_fragment_0", R.layout.tool_tips_text_fragment);
      // As with every other layout, the key is "layout/<name>_0", matching the literal the toolbar
      // case in getDataBinder tests.
      sKeys.put("layout/toolbar_0", R.layout.toolbar);
      // The last entry: wallet_fragment pairs with local number 36 in INTERNAL_LAYOUT_ID_LOOKUP
      // and with WalletFragmentBindingImpl in the switch.
      sKeys.put("layout/wallet_fragment_0", R.layout.wallet_fragment);
    }
  }
}
