/*
 * Hosts the main screen of a status saver: a two-tab pager of new and saved statuses, a navigation
 * drawer that picks the app variant, a floating-widget toggle, a panel showing text captured by
 * the accessibility service, and ads for non-premium users. onCreate loads Settings2 from
 * SettingsStore, builds the UI and starts services; onResume reloads the settings and re-syncs the
 * floating widget and the captured-text panel with system state. Changes to settings are written
 * straight back through SettingsStore.saveSettings. Results from the overlay-permission screen,
 * the premium screen and the share flow arrive in onActivityResult, which may restart the activity
 * so premium status takes effect.
 */
package com.lanvelin.statussaver.downloadstatus;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvelin.statussaver.downloadstatus.adapter.TabsPagerAdapter;
import com.lanvelin.statussaver.downloadstatus.dialogs.AccessibilityDialog;
import com.lanvelin.statussaver.downloadstatus.dialogs.FeedbackDialog;
import com.lanvelin.statussaver.downloadstatus.dialogs.FreeEndDialog;
import com.lanvelin.statussaver.downloadstatus.dialogs.GetPremiumDialog;
import com.lanvelin.statussaver.downloadstatus.dialogs.NativeAdBottomSheet;
import com.lanvelin.statussaver.downloadstatus.dialogs.RateDialog;
import com.lanvelin.statussaver.downloadstatus.dialogs.TopToastDialog;
import com.lanvelin.statussaver.downloadstatus.model.StyleOption;
import com.lanvelin.statussaver.downloadstatus.model.WhatsAppVariant;
import com.lanvelin.statussaver.downloadstatus.preferences.Settings2;
import com.lanvelin.statussaver.downloadstatus.preferences.SettingsStore;
import com.lanvelin.statussaver.downloadstatus.saved.NewStatusFragment;
import com.lanvelin.statussaver.downloadstatus.saved.SavedFragment;
import com.lanvelin.statussaver.downloadstatus.saved.StatusLoader;
import com.lanvelin.statussaver.downloadstatus.service.AutoSaveService;
import com.lanvelin.statussaver.downloadstatus.service.FloatingWidgetService;
import com.lanvelin.statussaver.downloadstatus.service.MyAccessibilityService;
import com.lanvelin.statussaver.downloadstatus.uma_activities.AccessibilityInfoActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.ConfigActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.DirectWhatsChatActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.EditTextActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.GetPremiumActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.HelpActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.HelpToAccessibilityActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.InfoActivity;
import com.lanvelin.statussaver.downloadstatus.uma_activities.LoadWebs;
import com.lanvelin.statussaver.downloadstatus.utils.AdManager;
import com.lanvelin.statussaver.downloadstatus.utils.BackPressListener;
import com.lanvelin.statussaver.downloadstatus.utils.FileHelper;
import com.lanvelin.statussaver.downloadstatus.utils.NativeAdHelper;
import com.lanvelin.statussaver.downloadstatus.utils.ServiceChecker;

public class MainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, VisibilityListener
{
	public static int defaultSomething = 20;
	public static int savedSelectionRequestCode = 80;
	private DrawerLayout drawerLayout;
	private View drawerAdsView;
	/**
	 * Current settings snapshot; replaced by a fresh load in onResume and after a premium result,
	 * and mutated in place then saved wherever a toggle changes.
	 */
	private Settings2 settings;
	private TabsPagerAdapter pagerAdapter;
	/**
	 * Index of the selected pager tab, updated by the page-change listener in setupStatusPager;
	 * onBackPressed uses it to offer the back press to that tab's fragment first.
	 */
	public int currentTabPosition = 0;
	private ImageView floatingIcon;
	private TextView floatingStatusText;
	private AdView bannerAdView;
	private UpdateManager updateManager;
	private FrameLayout textFrame ;
	public static int lastRequestCode ;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Passing null instead of savedInstanceState means the base class restores no saved state;
		// the pager fragments are built fresh by setupStatusPager below.
		super.onCreate(null);
		// Load settings
		settings = SettingsStore.getInstance(getApplicationContext())
				.loadSettings();
		// Apply theme based on settings
		setTheme(
				settings.isDarkMode()
						? R.style.DarkTheme
						: R.style.LightTheme
		);
		// Set layout
		setContentView(R.layout.activity_main);

		// Firebase topic subscribe
		subscribeToTopic ();

		// UI references
		textFrame = findViewById(R.id.text_frame);

		drawerLayout = findViewById(R.id.drawer_layout);
		drawerAdsView = findViewById(R.id.drawer_ads);
		floatingIcon = findViewById(R.id.floating_ic);
		floatingStatusText = findViewById(R.id.floating_status);
		View menuButton = findViewById(R.id.menu);
		// Starts each launch with the same filter value that onStatusFilterSelected sets for the
		// action_all item.
		StatusLoader.filterMode = 11;
		// Navigation view
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Prompts / toasts
		showStartupPrompts();

		// Initialize floating UI state
		createFloatingNotificationChannel();
		// Both notification channels are created before AutoSaveService may be started further
		// down, so its notifications have a channel on API 26 and later.
		refreshFloatingStatus();

		// Drawer open
		menuButton.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));

		// Floating toggle
		findViewById(R.id.floating).setOnClickListener(v -> {
			// Turning on stores true only when requestOverlayPermission could start the widget at
			// once; if the permission screen was opened instead, false is stored and
			// onActivityResult (code 1222) finishes the job.
			if (!settings.isFloating()) {
				settings.setFloating(requestOverlayPermission());
			} else {
				settings.setFloating(false);
				stopService(new Intent(this, FloatingWidgetService.class));
			}
			SettingsStore.getInstance(getApplicationContext())
					.saveSettings(settings);
			refreshFloatingStatus();
		});

		// WhatsApp type selection
		int checkedId = settings.getWaType() == WhatsAppVariant.WA
				? R.id.nav_wa
				: settings.getWaType() == WhatsAppVariant.WB
				? R.id.nav_wb
				: settings.getWaType() == WhatsAppVariant.GB
				? R.id.nav_gb
				: settings.getWaType() == WhatsAppVariant.FM
				? R.id.nav_fm
				: 0;

		if (checkedId != 0) {
			navigationView.setCheckedItem(checkedId);
		}
		if (!settings.isPremium())
		{

			findViewById(R.id.menu_premium)
					.setVisibility(View.VISIBLE);
			// Request code 20 routes the result to the premium branch of onActivityResult.
			findViewById(R.id.menu_premium)
					.setOnClickListener(v -> startActivityForResult(
							new Intent(this, GetPremiumActivity.class),
							20
					));
			initDrawerAds();
		}
		else
		{
			findViewById(R.id.menu_premium)
					.setVisibility(View.GONE);
			// Hides whatever item sits at index 5 of the navigation menu, so this depends on the
			// item order in the menu resource.
			navigationView.getMenu()
					.getItem(5)
					.setVisible(false);

			drawerAdsView.setVisibility(View.GONE);
		}
		// Other menu items
		findViewById(R.id.menu_help).setOnClickListener(v ->
				startActivity(new Intent(this, HelpActivity.class))
		);

		findViewById(R.id.menu_config).setOnClickListener(v ->
				startActivity(new Intent(this, ConfigActivity.class))
		);

		// Pager
		setupStatusPager();
		// Ads
		if (!settings.isPremium())
		{
			loadNativeBannerAd(this);
			loadInterstitialIfNeeded();
		}

		// Auto-save
		if (settings.isAutoSave())
		{
			AutoSaveService.startService(this);
		}

		// Premium dialog
		showPremiumDialogIfNeeded();


		// An intent launched with IntentKeys.actionKey set to true opens the accessibility dialog
		// straight away.
		if(getIntent().getBooleanExtra(IntentKeys.actionKey,false))
		{
			AccessibilityDialog dialog = new AccessibilityDialog(this);
			dialog.show();
		}

		TextView titleView = findViewById(R.id.title);
		// The filter popup is built once and reused; each choice goes through
		// onStatusFilterSelected, which also updates the title text.
		PopupMenu popupMenu = new PopupMenu(this, titleView, Gravity.TOP );
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.menu_status_filter, popupMenu.getMenu());

		popupMenu.setOnMenuItemClickListener(item -> onStatusFilterSelected(titleView,item));
		titleView.setOnClickListener(v -> popupMenu.show());

		// The activity registers itself as the VisibilityListener; onShow and onHide below are its
		// callbacks.
		updateManager = new UpdateManager(this);
		// Register listener
		updateManager.register(this);
	}



	@Override
	public void onDestroy()
	{
		// The banner is detached from its listener and container before destroy so no callback or
		// view keeps a reference past this activity.
		AdManager.destroy();
		if (bannerAdView != null)
		{
			bannerAdView.setAdListener(null);

			ViewGroup adContainer =
					findViewById(R.id.adContainerView);

			adContainer.removeAllViews();

			bannerAdView.destroy();
			bannerAdView = null;
		}
		super.onDestroy();
	}
	@Override
	public void onResume()

	{
		super.onResume();
		// Settings are reloaded on every resume so values saved elsewhere while the activity was
		// paused are used here.
		settings = SettingsStore.getInstance(getApplicationContext()).loadSettings();
		// Picks a new background for the captured-text frame on every resume.
		textFrame.setBackgroundResource(StyleOption.randomTextBackground());
		initCapturedZone();
		refreshFloatingStatus();
		// Sync floating service state
		if (settings.isFloating())
		{
			// If overlay permission was revoked while floating was on, the flag is turned off and
			// saved rather than starting a widget that cannot draw.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !Settings.canDrawOverlays(this))
			{
				settings.setFloating(false);
				SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);
			}
			else
			{
				FileHelper.startFloatingWidget(this);
			}
		} else if (FloatingWidgetService.running)
		{
			FloatingWidgetService.running = false;
			stopService(new Intent(this, FloatingWidgetService.class));
		}

		// Service callbacks
		FloatingWidgetService.listener =
				this::refreshAfterFloatingToggle;

		// Resume InAppUpdate
		if (updateManager != null)
		{
			updateManager.resume();
		}
	}
	/**
	 * Shows exactly one of three states: captured text when the accessibility service is enabled
	 * and holds text, an empty view when it is enabled with no text, or an activation prompt when
	 * it is disabled. All three start hidden so a state left over from the previous resume does
	 * not remain visible.
	 */
	private void initCapturedZone() {
		View capturedView = findViewById(R.id.captured_text_content);
		View emptyView = findViewById(R.id.captured_text_empty);
		View disabled = findViewById(R.id.accessibility_disabled);
		View accInfo = findViewById(R.id.acc_info);

		capturedView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		disabled.setVisibility(View.GONE);

		View.OnClickListener popupListener;
		if (ServiceChecker.isServiceEnabled(this, MyAccessibilityService.class))
		{
			if (!TextUtils.isEmpty(MyAccessibilityService.lastText))
			{
				capturedView.setVisibility(View.VISIBLE);
				TextView content = findViewById(R.id.content);
				View copy = findViewById(R.id.copy);
				View repost = findViewById(R.id.repost);
				View edit = findViewById(R.id.edit);
				content.setText(MyAccessibilityService.lastText);
				copy.setOnClickListener(view -> copyStatusText(content, view));
				edit.setOnClickListener(view -> editStatusText(content, view));
				repost.setOnClickListener(view -> repostStatusText(content, view));
				// In both enabled states the info button opens the same popup menu; only the
				// disabled state sends it to the help screen instead.
				popupListener = (view) -> showCapturedPopupFromAccessibility(accInfo, view);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				popupListener = (view) -> showCapturedPopupFromEmpty(accInfo, view);
			}
		} else {
			disabled.setVisibility(View.VISIBLE);
			disabled.setOnClickListener(view -> new AccessibilityDialog(this).show());
			findViewById(R.id.acc_activation_button).setOnClickListener(view -> new AccessibilityDialog(this).show());
			popupListener = (view) -> startActivity(new Intent(this, HelpToAccessibilityActivity.class));
		}

		accInfo.setOnClickListener(popupListener);
	}



	public void showCapturedPopupFromAccessibility(View anchor, View view)
	{
		showCapturedPopupMenu(anchor);
	}

	public void showCapturedPopupFromEmpty(View anchor, View view)
	{
		showCapturedPopupMenu(anchor);
	}

	/**
	 * Menu choices go to onActivityMenuItemClick, which handles action_how and action_what and
	 * treats any other item as consumed.
	 */
	private void showCapturedPopupMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor, Gravity.TOP | Gravity.END);
		popup.getMenuInflater().inflate(R.menu.acc_info_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(this::onActionMenuItemClick);
		popup.show();
	}

	/**
	 * Shown only for non-premium users; each item opens a store listing through an ACTION_VIEW
	 * intent.
	 */
	private void initDrawerAds()
	{
		drawerAdsView.setVisibility(View.VISIBLE);

		findViewById(R.id.whatsweb_ad).setOnClickListener(
				view -> startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.whatsweb")
				))
		);

		findViewById(R.id.vpn_ad).setOnClickListener(
				view -> startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.vpn")
				))
		);
	}

	/**
	 * The selected state of the icon switches its look between on and off along with the label
	 * text.
	 */
	private void refreshFloatingStatus()
	{
		if (settings.isFloating())
		{
			floatingIcon.setSelected(true);
			floatingStatusText.setText(R.string.enabled);
		}
		else
		{
			floatingIcon.setSelected(false);
			floatingStatusText.setText(R.string.disqbled);
		}
	}

	/**
	 * Notification channels exist only from API 26, so on older versions nothing is created here;
	 * the auto-save channel is created on the same path.
	 */
	private void createFloatingNotificationChannel()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel =
					new NotificationChannel(
							getString(R.string.default_floatingview_channel_id),
							getString(R.string.copieuse_flotante),
							NotificationManager.IMPORTANCE_MIN
					);

			NotificationManager manager =
					(NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE
					);

			if (manager != null)
			{
				manager.createNotificationChannel(channel);
			}
		}
		createAutoSaveNotificationChannel();
	}


	/**
	 * Returns true only after the floating widget has been started. On API 23 and later without
	 * overlay permission it opens the system settings page with request code 1222 and returns
	 * false; below API 23 it always starts the widget.
	 */
	public boolean requestOverlayPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(this))
			{
				String packageName = getPackageName();

				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + packageName)
				);

				startActivityForResult(
						intent,
						1222
				);

				return false;
			}
		}
		FileHelper.startFloatingWidget(this);
		return true;
	}

	/**
	 * Invoked by FloatingWidgetService through the listener set in onResume; it always records
	 * floating as off.
	 */
	public void refreshAfterFloatingToggle()
	{
		settings.setFloating(false);
		SettingsStore.getInstance(getApplicationContext())
				.saveSettings(settings);
		refreshFloatingStatus();
	}

	private void createAutoSaveNotificationChannel()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel autoSaveChannel =
					new NotificationChannel(
							getString(R.string.auto_save_channel_id),
							getString(R.string.auto_save),
							NotificationManager.IMPORTANCE_MIN
					);

			NotificationManager manager =
					(NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE
					);

			if (manager != null)
			{
				manager.createNotificationChannel(autoSaveChannel);
			}
		}
	}

	/**
	 * Several independent checks run in turn, one per request code, so a single result can match
	 * more than one of them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Overlay permission result
		if (requestCode == 1222)
		{
			// Permission still missing after the settings screen: the user is told and the
			// floating flag is left as it was.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !Settings.canDrawOverlays(this)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.draw_other_app_permission_denied),
						Toast.LENGTH_SHORT
				).show();
			} else {
				// Permission now granted, so requestOverlayPermission starts the widget and
				// returns true, which is stored.
				settings.setFloating(requestOverlayPermission());
				SettingsStore.getInstance(getApplicationContext())
						.saveSettings(settings);

				refreshFloatingStatus();
			}
		}

		// Result from GetPremiumActivity
		if (requestCode == 20
				&& resultCode == RESULT_OK)
		{
			settings = SettingsStore.getInstance(getApplicationContext())
							.loadSettings();

			// Settings are reloaded because the premium screen saves its own changes; if premium
			// is now on, the activity restarts with no animation so onCreate rebuilds it without
			// ads and premium entry points.
			if (!settings.isPremium()) {
				findViewById(R.id.menu_premium).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_premium).setOnClickListener(view -> startActivityForResult(new Intent(this, GetPremiumActivity.class), 20));
			} else {

				Intent intent = new Intent(this, MainActivity.class);

				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}

		// Two or more shares unlock premium and record the time it was granted; showStartupPrompts
		// later ends it once 24 hours have passed.
		if (requestCode == 100
				&& settings.getShareCount() >= 2)
		{
			settings.setPremium(true);
			settings.setSharedTime(
					System.currentTimeMillis()
			);

			SettingsStore.getInstance(getApplicationContext())
					.saveSettings(settings);

			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(0, 0);
			finish();
		}

		String text = "InAppUpdateManager MainActivity.onActivityResult ";
		// This check runs for every request code, so any result other than RESULT_OK, whichever
		// screen it came from, cancels the pending update through updateManager.
		if(resultCode != RESULT_OK)
		{
			updateManager.cancelUpdate();
			text+= "RESULT_CANCELED ";
			onHide();
		} else
		{
			text+= "RESULT_OK ";
		}
		System.out.println( text + resultCode);
	}

	/**
	 * Back handling runs in order: close an open drawer, let the current tab's fragment consume
	 * the press, then show the rate dialog, the native ad sheet, or simply finish.
	 */
	@Override
	public void onBackPressed() {

		if (drawerLayout.isDrawerOpen(
				Gravity.START))
		{
			drawerLayout.closeDrawer(Gravity.START);
			return;
		}

		Fragment currentFragment =
				pagerAdapter.getFragmentAt(currentTabPosition);

		if (currentFragment instanceof BackPressListener)
		{
			boolean handled = ((BackPressListener)currentFragment).onBackPressed();
			if (handled) {
				return;
			}
		}

		// getRateRequest can be null, so it is checked before being unboxed.
		if (settings.getRateRequest() != null
				&& settings.getRateRequest()) {
			RateDialog rateDialog = new RateDialog(this);
			// Finishing is deferred until the rate dialog is dismissed.
			rateDialog.setOnDismissListener(dialogInterface -> finish());
			rateDialog.show();
		} else if (usePremiumNative()) {
			loadBottomNativeAd();
		} else {
			finish();
		}

		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
	}
	/**
	 * True only for a non-premium user when AdManager already holds an interstitial ad, which is
	 * handed to the bottom sheet.
	 */
	private boolean usePremiumNative() {
		return settings != null && !settings.isPremium() && AdManager.interstitialAd != null;
	}

	private void loadBottomNativeAd() {
		try {
			NativeAdBottomSheet bottomSheetDialog = NativeAdBottomSheet.newInstance(new NativeAdBottomSheet.DismissListener() {
				@Override
				public void onDismiss() {
					finish();
				}
			}, AdManager.interstitialAd);
			// The sheet finishes the activity on dismiss; if building or showing it throws, the
			// activity finishes anyway so back never gets stuck.
			bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	public boolean onActionMenuItemClick(MenuItem item)
	{
		if (item.getItemId() == R.id.action_how)
		{
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra(IntentKeys.onlyTextKey, true);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.action_what)
		{
			startActivity(new Intent(this, AccessibilityInfoActivity.class));
		}
		return true;
	}
	/**
	 * The toast appears only when a clipboard service is available; otherwise nothing happens.
	 */
	public void copyStatusText(TextView status, View view) {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = ClipData.newPlainText("WA Status", status.getText());
		if (clipboardManager != null) {
			clipboardManager.setPrimaryClip(data);
			Toast.makeText(this, R.string.copy_to_cli, Toast.LENGTH_SHORT).show();
		}
	}

	public void editStatusText(TextView statusText, View view) {
		Intent intent = new Intent(this, EditTextActivity.class);
		intent.putExtra(IntentKeys.dataKey, statusText.getText());
		startActivity(intent);
	}

	/**
	 * When an installed variant package is found the share goes straight to it; with null the
	 * system picks among all apps that accept plain-text SEND.
	 */
	public void repostStatusText(TextView statusText, View view) {
		String packageName = WhatsAppVariant.findInstalledPackage(getApplicationContext());
		Intent shareIntent = new Intent();
		shareIntent.setAction("android.intent.action.SEND");
		shareIntent.putExtra("android.intent.extra.TEXT", statusText.getText());
		if (packageName != null) {
			shareIntent.setPackage(packageName);
		}
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	/**
	 * The four variant items return true so the drawer shows them as checked; every other item
	 * breaks out, closes the drawer and returns false, leaving the check on the current variant.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.nav_wa:
				// Saving the variant and then rebuilding the pager makes the new fragments read
				// the new variant; auto-save is restarted for it too.
				settings.setWaType(WhatsAppVariant.WA);
				SettingsStore.getInstance(getApplicationContext())
						.saveSettings(settings);

				setupStatusPager();
				drawerLayout.closeDrawer(Gravity.START);

				if (settings.isAutoSave())
				{
					AutoSaveService.startService(this);
				}
				AdManager.showAd(getApplicationContext());
				return true;

			case R.id.nav_wb:
				settings.setWaType(WhatsAppVariant.WB);
				SettingsStore.getInstance(getApplicationContext())
						.saveSettings(settings);

				setupStatusPager();
				drawerLayout.closeDrawer(Gravity.START);

				if (settings.isAutoSave())
				{
					AutoSaveService.startService(this);
				}
				AdManager.showAd(getApplicationContext());
				return true;

			case R.id.nav_gb:
				settings.setWaType(WhatsAppVariant.GB);
				SettingsStore.getInstance(getApplicationContext())
						.saveSettings(settings);

				setupStatusPager();
				drawerLayout.closeDrawer(Gravity.START);

				if (settings.isAutoSave())
				{
					AutoSaveService.startService(this);
				}
				AdManager.showAd(getApplicationContext());
				return true;

			case R.id.nav_fm:
				settings.setWaType(WhatsAppVariant.FM);
				SettingsStore.getInstance(getApplicationContext())
						.saveSettings(settings);

				setupStatusPager();
				drawerLayout.closeDrawer(Gravity.START);

				if (settings.isAutoSave())
				{
					AutoSaveService.startService(this);
				}
				AdManager.showAd(getApplicationContext());
				return true;

			case R.id.nav_make_status:
				AdManager.showAd(getApplicationContext());
				startActivity(new Intent(this, EditTextActivity.class));
				break;
			case R.id.nav_direct_chat:
				AdManager.showAd(getApplicationContext());
				startActivity(new Intent(this, DirectWhatsChatActivity.class));
				break;
			case R.id.nav_whats_web:
				AdManager.showAd(getApplicationContext());
				startActivity(new Intent(this, LoadWebs.class));
				break;
			case R.id.nav_rate:
				RateDialog rateDialog = new RateDialog(this);
				rateDialog.show();
				break;
			case R.id.nav_premium:
				AdManager.showAd(getApplicationContext());
				startActivityForResult(new Intent(this, GetPremiumActivity.class), 20);
				break;

			case R.id.nav_feedback:
				FeedbackDialog feedbackDialog = new FeedbackDialog(this);
				feedbackDialog.show();
				break;
			case R.id.nav_share:

				String msg = getString(R.string.share_app_string);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(shareIntent);


				break;

			case R.id.nav_more_app:
				// The market scheme fails when no app can open it; the same listing is then opened
				// as a web address.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://dev?id=DEVELOPER_ID")));

				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));

				}
				break;
			case R.id.nav_info:
				startActivity(new Intent(this, InfoActivity.class));
				break;
		}
		drawerLayout.closeDrawer(Gravity.START);
		return false;
	}

	/**
	 * Called again whenever the variant or filter changes: each call builds a new adapter with
	 * fresh fragments and clears the old tabs, so both tabs reload with the current settings.
	 */
	private void setupStatusPager() {
		ViewPager viewPager = findViewById(R.id.viewPager);
		TabLayout tabLayout = findViewById(R.id.tabLayout);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().commit();

		pagerAdapter = new TabsPagerAdapter(fragmentManager);
		viewPager.removeAllViews();
		tabLayout.removeAllTabs();

		pagerAdapter.addFragment(NewStatusFragment.newInstance(), getString(R.string.new_satus));
		pagerAdapter.addFragment(SavedFragment.newInstance(), getString(R.string.saved_satatus));

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageSelected(int position) {
				MainActivity.this.currentTabPosition = position;
			}
		});

		// setupWithViewPager has to come after setAdapter so the tabs are created from the
		// adapter's page titles.
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}


	/**
	 * The adaptive banner width is in dp: the screen width in pixels divided by the density. For
	 * example 1080 px at density 2.75 gives 392.7, cast down to 392.
	 */
	private AdSize createAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		float density = displayMetrics.density;
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / density));
	}

	/**
	 * Used only as a fallback when the native banner fails to load; the created view is kept in
	 * bannerAdView so onDestroy and onBackPressed can destroy it.
	 */
	private void loadBannerAd() {
		FrameLayout frameLayout = findViewById(R.id.adContainerView);
		bannerAdView = new AdView(getApplicationContext());
		bannerAdView.setAdUnitId(getString(R.string.BANNER_HOME));
		frameLayout.addView(bannerAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.setAdSize(createAdSize());
		bannerAdView.loadAd(adRequest);
		bannerAdView.setAdListener(new AdListener() {
			public void onAdFailedToLoad(LoadAdError loadAdError) {
			}

			public void onAdLoaded() {
			}

			public void onAdClosed() {
			}

			public void onAdClicked() {
			}

			public void onAdOpened() {
			}
		});
	}
	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	/**
	 * Loads a native banner into its container and makes it visible on success; a load error falls
	 * back to loadBannerAd. Exceptions while setting up are only printed, so the container stays
	 * as it was.
	 */
	public void loadNativeBannerAd(final Activity activity) {
		try {
			final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, getString(R.string.face_native_banner));
			final NativeAdLayout container = activity.findViewById(R.id.native_banner_ad_container);
			NativeAdListener listener = new NativeAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					loadBannerAd();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Ignores callbacks for any ad other than the one created here.
					if (nativeBannerAd == null || nativeBannerAd != ad) {
						return;
					}
					container.setVisibility(View.VISIBLE);
					NativeAdHelper.bind(nativeBannerAd, container, activity);
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onMediaDownloaded(Ad ad) {

				}
			};
			nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The static StatusLoader.filterMode is changed before setupStatusPager so the rebuilt
	 * fragments load with the new filter. An unknown item returns true without rebuilding
	 * anything.
	 */
	public boolean onStatusFilterSelected(TextView titleView, MenuItem item)
	{

		if (item.getItemId() == R.id.action_all)
		{
			StatusLoader.filterMode =
					11;
			titleView.setText(R.string.all_status);
		}
		else if (item.getItemId() == R.id.action_images)
		{
			titleView.setText(R.string.images);
			StatusLoader.filterMode =
					22 ;

		}
		else if (item.getItemId() == R.id.action_videos)
		{
			titleView.setText(R.string.videos);
			StatusLoader.filterMode =
					33;

		}
		else
		{
			return true;
		}

		setupStatusPager();

		return true;
	}

	private void subscribeToTopic ()
	{
		FirebaseMessaging.getInstance().subscribeToTopic( "appWebStatusNoti");
	}

	/**
	 * Premium is read again from the store rather than from the settings field.
	 */
	private void loadInterstitialIfNeeded()
	{
		if (!SettingsStore.getInstance(getApplicationContext()).loadSettings().isPremium())
		{
			AdManager.loadInterstitial(this);
		}
	}

	/**
	 * The top banner appears for non-premium users who have opened it at least twice and shared at
	 * most once. Closing it sets the share count to 99, which hides the banner from then on (99 is
	 * over 1) and also blocks showPremiumDialogIfNeeded.
	 */
	private void showStartupPrompts() {
		if (!settings.isPremium() && settings.getCount() >= 2 && settings.getShareCount() <= 1) {
			findViewById(R.id.top_toast).setVisibility(View.VISIBLE);
			findViewById(R.id.top_toast).setOnClickListener(view -> {
				TopToastDialog topToastDialog = new TopToastDialog(MainActivity.this);
				topToastDialog.setOnOptionSelectedListener(MainActivity.this::onTopToastOptionSelected);
				topToastDialog.show();
			});
			findViewById(R.id.close_toast).setOnClickListener(view -> {
				findViewById(R.id.top_toast).setVisibility(View.GONE);
				settings.setShareCount(99);
				SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);
			});
		}
		// Ends share-granted premium: a grant time in the future, or one that is at least
		// 86,400,000 ms (24 h) in the past, turns premium off and shows FreeEndDialog. For
		// example, granted at T, at T plus 23 h nothing changes; at T plus 24 h premium ends and
		// the time is reset to 0, so this runs only once.
		if (settings.getSharedTime() > 0) {
			long currentTimeMillis = System.currentTimeMillis();
			if (settings.getSharedTime() > currentTimeMillis) {
				settings.setPremium(false);
				SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);
				new FreeEndDialog(this).show();
			} else if (currentTimeMillis - settings.getSharedTime() >= 86400000L) {
				settings.setSharedTime(0);
				settings.setPremium(false);
				SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);
				new FreeEndDialog(this).show();
			}
		}
	}

	/**
	 * Only the share option counts; each share raises the share count by one, and at 2 the request
	 * code 100 branch of onActivityResult grants premium.
	 */
	public void onTopToastOptionSelected(int i) {
		if (i == TopToastDialog.SHARE_OPTION) {
			FileHelper.shareAppImage(this);
			settings.setShareCount(settings.getShareCount() + 1);
			SettingsStore.getInstance(getApplicationContext()).saveSettings(settings);
		}
	}
	/**
	 * Shown only when the count is exactly 16, so it appears on that single value and not after
	 * it.
	 */
	private void showPremiumDialogIfNeeded() {
		if (settings.getCount() == 16 && !settings.isPremium() && settings.getShareCount() != 99) {
			new GetPremiumDialog(this).show();
		}
	}


}
