/*
 * Full-screen detail page for one store material. onStart picks a data source from the launch
 * intent, and refreshUi renders the header, description, preview grid and bottom button from it.
 * Depending on status and action code, the button starts a download, an in-app purchase, a
 * third-party app launch or install, or the feedback panel. Billing setup starts in onCreate, and
 * its result is kept and checked before any purchase. A change subscription lives from onStart to
 * onStop and refreshes the page. The static needsResult flag set during refresh decides whether
 * finish reports result code 1.
 */
package com.LorreLio.potobase.shop.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AndroidException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.shop.model.PackageMaterialItem;
import com.LorreLio.potobase.shop.model.SpecialMaterialItem;
import com.LorreLio.potobase.shop.model.StoreMaterialItem;
import com.LorreLio.potobase.shop.model.SubscriptionFlags;
import com.LorreLio.potobase.utils.Analytics;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.PackageUtils;
import com.LorreLio.potobase.utils.FileUtils;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.source_thirdparty.ThirdPartyAppUtils;
import com.LorreLio.potobase.utils.in_app_billing.util.IabBroadcastReceiver;
import com.LorreLio.potobase.utils.in_app_billing.util.IabHelper;
import com.LorreLio.potobase.utils.in_app_billing.util.IabResult;
import com.LorreLio.potobase.utils.in_app_billing.util.Inventory;
import com.LorreLio.potobase.utils.in_app_billing.util.Purchase;

import java.util.List;

import rx.Subscription;
import rx.Observer;

public class StoreMaterialDetailActivity extends BaseActivity implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Static, so it is shared by every instance; refreshUi sets it true only when the current item
     * is downloaded, and finish reads it.
     */
    public static boolean needsResult = false;
    private ViewGroup headLayout;
    private ImageView closeButton;
    private ImageView closeBlackButton;
    private TextView titleView;
    private RelativeLayout descLayout;
    private TextView descView;
    private ImageView newIcon;
    private ViewGroup rootLayout;

    private ShopButton bottomButton;

    private StoreMaterialItem dataSource;
    /**
     * Exists only between onStart and onStop.
     */
    private Subscription dataSubscription;

    // feedback views
    private int materialId;
    private String fromSource;
    private View bottomLayout;
    private View shadowView;
    private View closeFeedbackButton;
    private TextView dontKnowButton;
    private TextView loveItButton;
    private TextView feedbackTitle;
    private TextView feedbackContent;
    private ValueAnimator panelAnimator;
    /**
     * Last animated value of the feedback panel: 0 is fully hidden, 1 fully shown. New animations
     * start from it, so reversing mid-way continues from the current position.
     */
    private float panelProgress = 0f;

    private MaterialPreviewFragment materialFragment;

    // IAB
    IabBroadcastReceiver billingReceiver;
    private IabHelper billingHelper;
    /**
     * Holds the billing setup result, not an inventory; it stays null until the setup callback
     * runs.
     */
    private IabResult ownedInventory;

    /**
     * Opens the page without waiting for a result; context must be an Activity because it is cast
     * to one to set the transition.
     */
    public static void start(Context context, String type, int resId, String source) {
        Intent intent = new Intent(context, StoreMaterialDetailActivity.class);
        intent.putExtra("extra_id", resId);
        if (type != null) intent.putExtra("extra_type", type);
        // The source is only passed when non-empty; it is later logged with each download event.
        if (!StringUtil.isEmpty(source)) intent.putExtra("extra_from", source);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.fast_fade_out);
    }

    public static void start(Context context, int resId, String source) {
        start(context, null, resId, source);
    }

    /**
     * Launches for a result. Target must be a support Fragment or a BaseActivity so the result
     * returns there; any other or null target starts nothing. No type extra is set, so this path
     * always gets a special or ordinary store item.
     */
    public static void startForResult(Context context, Object target, int resId, int requestId, String source) {
        Intent intent = new Intent(context, StoreMaterialDetailActivity.class);
        intent.putExtra("extra_id", resId);
        if (!StringUtil.isEmpty(source)) intent.putExtra("extra_from", source);
        if (target != null) {
            if (target instanceof Fragment) {
                ((Fragment) target).startActivityForResult(intent, requestId);
                ((Fragment) target).getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            } else if (target instanceof BaseActivity) {
                ((BaseActivity) target).startActivityForResult(intent, requestId);
                ((BaseActivity) target).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String base64 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new IabHelper(this, base64);
        billingHelper.enableDebugLogging(PotoApplication.isDebug());
        // Setup is asynchronous; until this callback runs, ownedInventory and billingReceiver stay
        // null.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Stored before the success check so a failed setup's message can be shown when
                // the user later tries to buy.
                ownedInventory = result;
                if (!result.isSuccess() || billingHelper == null) {
                    return;
                }
                // The purchases-updated receiver is registered only after successful setup; it
                // calls back into onBillingBroadcast.
                billingReceiver = new IabBroadcastReceiver(StoreMaterialDetailActivity.this);
                IntentFilter iabFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(billingReceiver, iabFilter);
            }
        });

        Intent intent = getIntent();
        // Only the source is read here; the id and type are read when the data source is built in
        // onStart.
        fromSource = intent.getStringExtra("extra_from");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if billing setup succeeded, hence the guard.
        if (billingReceiver != null) {
            unregisterReceiver(billingReceiver);
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            // Clearing the helper lets the billing listeners below see that the page is gone and
            // return early.
            billingHelper = null;
        }
        dataSource.release();
        dataSource = null;
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_shop_material_detail);
    }

    @Override
    protected void initViews() {
        closeButton = findView(R.id.close);
        titleView = findView(R.id.title);
        descLayout = findView(R.id.desc_layout);
        descView = findView(R.id.desc);
        newIcon = findView(R.id.icon_new);
        bottomButton = findView(R.id.bottom_right_button);
        bottomLayout = findView(R.id.bottombtnlayout);
        shadowView = findView(R.id.shadow_details);
        headLayout = findView(R.id.head_layout);
        closeBlackButton = findView(R.id.close_black);
        rootLayout = findView(R.id.root_layout);

        dontKnowButton = findView(R.id.dontknowyet_btn);
        loveItButton = findView(R.id.loveit_btn);
        feedbackTitle = findView(R.id.feedback_title);
        feedbackContent = findView(R.id.feedback_content);
        closeFeedbackButton = findView(R.id.close_feedback);
    }

    @Override
    protected void initData() {
        // Debug builds log the formatted feedback title; the same text is set on the next line.
        if (PotoApplication.isDebug())
            Log.wtf("dddaaa", String.format(PotoStore.getString(R.string.feedbacktitle), PotoStore.getString(R.string.potoapp_name)));
        // Both feedback texts take the app name as their single format argument.
        feedbackTitle.setText(String.format(PotoStore.getString(R.string.feedbacktitle), PotoStore.getString(R.string.potoapp_name)));
        feedbackContent.setText(String.format(PotoStore.getString(R.string.tell_feedback), PotoStore.getString(R.string.potoapp_name)));
        // Pushes the panel down by the same offset the animator uses at progress 0, so it starts
        // hidden.
        bottomLayout.setTranslationY(PotoStore.getDimension(R.dimen.feedback_panel));
        closeFeedbackButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideFeedbackPanel();
            }
        });
        dontKnowButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideFeedbackPanel();
                // Both answers mark the feedback as handled; closing with the close button does
                // not.
                Analytics.markFeedbackHandled();
            }
        });
        loveItButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // showThankYou swaps the panel text and rebinds this button, so a second tap opens
                // the store listing instead.
                showThankYou();
                Analytics.markFeedbackHandled();
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        this.closeBlackButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        this.bottomButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBottomButtonClick();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only events whose value is null trigger a refresh; errors and completion are ignored.
        dataSubscription = StoreMaterialItem.observeChanges().subscribe(new Observer<StoreMaterialItem.Event>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(StoreMaterialItem.Event event) {
                if (event.value == null) {
                    refreshUi();
                }
            }
        });
        // The data source is built only on the first start; later starts just refresh the page
        // from the existing source.
        if (this.dataSource == null) {
            Intent intent = getIntent();
            this.materialId = intent.getIntExtra("extra_id", 0);
            String type = intent.getStringExtra("extra_type");
            // Source choice: type "package" gives PackageMaterialItem, the SpecialMaterialItem id
            // gives that item, and any other id gives a StoreMaterialItem.
            if (type != null && type.equals("package")) {
                this.dataSource = new PackageMaterialItem(this, materialId);
                refreshUi();
            } else if (this.materialId == SpecialMaterialItem.ID) {
                // special store entry
                this.dataSource = new SpecialMaterialItem();
                refreshUi();
            } else {
                // Unlike the other two branches, this one does not call refreshUi directly.
                this.dataSource = new StoreMaterialItem(intent.getIntExtra("extra_id", 0));
                // If the DownloadManager already tracks a download for this id, the button shows
                // its fraction (300 of 1200 bytes gives 0.25). startDownload is called again so
                // this page receives progress; this also logs another download event.
                DownloadManager.DownloadProgress prog = DownloadManager.getInstance().getProgress(intent.getIntExtra("extra_id", 0));
                if (prog != null) {
                    float progress = (float) prog.downloaded / prog.total;
                    this.bottomButton.setProgress(progress);
                    this.startDownload();
                }
            }
        } else {
            refreshUi();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops refreshes while the page is not visible; the field is cleared so the next onStart
        // subscribes again.
        if (this.dataSubscription != null && !this.dataSubscription.isUnsubscribed()) {
            this.dataSubscription.unsubscribe();
            this.dataSubscription = null;
        }
    }

    @Override
    public void finish() {
        if (needsResult) {
            // Reports result code 1 when the last refresh found the item downloaded.
            this.setResult(1);
        }
        super.finish();

        // Set after super.finish so the exit animation applies to this activity closing.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.slide_out_bottom);
    }

    private void refreshUi() {
        // Guards calls that can arrive before onStart has built the source, such as an early
        // change event.
        if (this.dataSource == null) return;
        // When the source hides the header, the separate black close button takes its place;
        // otherwise the header and its title are shown.
        if (this.dataSource.isHeaderHidden()) {
            this.headLayout.setVisibility(View.GONE);
            this.closeBlackButton.setVisibility(View.VISIBLE);
        } else {
            this.headLayout.setVisibility(View.VISIBLE);
            this.closeBlackButton.setVisibility(View.GONE);
            String title = this.dataSource.getTitle();
            if (title != null) {
                this.titleView.setText(title);
            }
        }
        this.rootLayout.setBackgroundColor(this.dataSource.getBackgroundColor());
        String desc = this.dataSource.getDescription();
        if (desc != null && desc.length() > 0) {
            this.descLayout.setVisibility(View.VISIBLE);
            this.descView.setText(desc);
            // The new badge is only updated in this branch; with no description the layout is
            // hidden and the badge keeps its previous visibility.
            if (this.dataSource.isNew()) {
                this.newIcon.setVisibility(View.VISIBLE);
            } else {
                this.newIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            this.descLayout.setVisibility(View.GONE);
        }

        // The preview fragment is built once, so later refreshes keep the images, columns and
        // style read on the first refresh.
        if (materialFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            List<String> fragData = this.dataSource.getPreviewImages();
            int colCount = this.dataSource.getColumnCount();
            MaterialPreviewFragment fragment = new MaterialPreviewFragment();
            fragment.setImagePaths(fragData);
            fragment.setColumnCount(colCount);
            fragment.setStyle(this.dataSource.getStyle());
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(R.id.content_fragment, fragment);
            transaction.commit();
            this.materialFragment = fragment;
        }
        // restore state of download
        this.bottomButton.setEnabled(this.dataSource.isButtonEnabled());
        this.bottomButton.setTitle(this.dataSource.getButtonTitle());
        this.bottomButton.setIcon(this.dataSource.getButtonIcon());
        // Downloaded items turn the button gray and set needsResult, so closing reports result 1;
        // any other status clears it and uses blue.
        if (this.dataSource.getStatus() == StoreMaterialItem.STATUS_DOWNLOADED) {
            needsResult = true;
            this.bottomButton.setBackground(R.color.store_button_gray);
        } else {
            needsResult = false;
            this.bottomButton.setBackground(R.color.store_button_blue);
        }
    }

    /**
     * Lazily builds one 300 ms animator with a decelerating curve. Each frame records the value in
     * panelProgress, slides the panel from the feedback_panel offset at 0 to its resting place at
     * 1, and fades the shadow to match.
     */
    private ValueAnimator getPanelAnimator() {
        if (this.panelAnimator == null) {
            this.panelAnimator = ValueAnimator.ofFloat(0f, 1f);
            this.panelAnimator.setDuration(300);
            DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
            this.panelAnimator.setInterpolator(interpolator);
            this.panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float val = (Float) animation.getAnimatedValue();
                    panelProgress = val;
                    // Example: at 0.25 with a feedback_panel of 400 pixels, the panel sits 300
                    // pixels below its resting place and the shadow alpha is 0.25.
                    bottomLayout.setTranslationY((1f - val) * PotoStore.getDimension(R.dimen.feedback_panel));
                    shadowView.setAlpha(val);
                }
            });
        }
        return this.panelAnimator;
    }

    private void showFeedbackPanel() {
        ValueAnimator animator = this.getPanelAnimator();
        // Cancelling first keeps a single animation on the shared animator. Starting from
        // panelProgress lets a show interrupt a half-finished hide without a jump, though the run
        // still lasts the full 300 ms.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.setFloatValues(this.panelProgress, 1f);
        animator.start();
    }

    private void hideFeedbackPanel() {
        ValueAnimator animator = this.getPanelAnimator();
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Same as showing, but heading toward 0 so the panel slides back down.
        animator.setFloatValues(this.panelProgress, 0f);
        animator.start();
    }

    private void showThankYou() {
        feedbackTitle.setText(PotoStore.getString(R.string.feedback_thankyou));
        feedbackContent.setText(PotoStore.getString(R.string.feedback_thankyoucontent));
        closeFeedbackButton.setVisibility(View.VISIBLE);
        dontKnowButton.setVisibility(View.GONE);
        loveItButton.setText(PotoStore.getString(R.string.feedback_googleplay));
        loveItButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens this app's store listing through the market scheme, then slides the panel
                // away.
                openUrl("market://details?id=" + PackageUtils.getPackageName(PotoStore.getContext()));
                hideFeedbackPanel();
            }
        });
    }

    private void handleBottomAction() {
        // Unpurchased in-app items go through billing; everything else follows the source's action
        // code.
        if (this.dataSource.isInAppPurchase() && !this.dataSource.isPurchased()) {
            // if this is iab item
            if (this.ownedInventory.isFailure()) {
                // billing setup failed, show its message
                this.showToast(this.ownedInventory.getMessage());
            } else {
                // The request code is a random number from 0 to 9999; the purchase result comes
                // back through onActivityResult, where the billing helper gets the first chance to
                // handle it.
                int requestCode = (int) (Math.random() * 10000.0);
                String.valueOf(requestCode);
                try {
                    // Another billing operation still running raises IabAsyncInProgressException;
                    // it is only printed, and the tap has no effect.
                    billingHelper.launchPurchaseFlow(this, this.dataSource.getSku(), requestCode, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Action codes: 1 shows the feedback panel when the source asks for it and otherwise
            // downloads like 0. 0 asks the source to confirm and downloads on true. -1 launches or
            // installs a third-party app.
            switch (this.dataSource.getAction()) {
                case 1: {
                    if (this.dataSource.shouldShowFeedback()) {
                        this.showFeedbackPanel();
                    } else {
                        // confirmDownload emits a Boolean; only true starts the download, and
                        // errors are ignored.
                        this.dataSource.confirmDownload().subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean) {
                                    startDownload();
                                }
                            }
                        });
                    }
                    break;
                }
                case 0:
                    this.dataSource.confirmDownload().subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                startDownload();
                            }
                        }
                    });
                    break;
                case -1:
                    String pkg = this.dataSource.getAppPackage();
                    // Nothing happens when there is no package, or when the app is installed but
                    // its launch is blocked. In the inner branch an installed, unblocked app is
                    // launched; otherwise, for example when it is not installed, installApp runs.
                    if (pkg != null && !(ThirdPartyAppUtils.isInstalled(pkg) && FileUtils.isLaunchBlocked(pkg))) {
                        if (ThirdPartyAppUtils.isInstalled(pkg) && !FileUtils.isLaunchBlocked(pkg)) {
                            PackageManager pm = getPackageManager();
                            // getLaunchIntentForPackage returns null for a package without a
                            // launcher activity, in which case nothing starts.
                            Intent intent = pm.getLaunchIntentForPackage(pkg);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            ThirdPartyAppUtils.installApp(this, pkg);
                        }
                    }
                    break;
            }
        }
    }

    // when bottom button is clicked
    private void onBottomButtonClick() {
        // READY runs the item's action and FAILED retries the download; any other status ignores
        // the tap.
        switch (this.dataSource.getStatus()) {
            case StoreMaterialItem.STATUS_READY:
                this.handleBottomAction();
                break;
            case StoreMaterialItem.STATUS_FAILED:
                startDownload();
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        // Logs the download with the launch source and resource id before starting it; the source
        // may be null when none was passed.
        Bundle bundle = new Bundle();
        bundle.putString("from", this.fromSource);
        bundle.putString("resourceId", String.valueOf(this.dataSource.getId()));
        getAnalytics().logEvent("event_name_download_resource", bundle);
        this.dataSource.download(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String id, long downloaded, long total) {
                // Shows the fraction downloaded, e.g. 512 of 2048 bytes gives 0.25.
                bottomButton.setProgress((float) downloaded / total);
            }

            @Override
            public void onComplete(String id, AndroidException e, String filePath) {
                bottomButton.stopProgress();
                if (e == null) {
                    // A finished download with an id and a path stores them as result 1 for the
                    // caller; without them the page refreshes its button state instead.
                    if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(filePath)) {
                        Intent result = new Intent();
                        result.putExtra("result_id", id);
                        result.putExtra("result_path", filePath);
                        StoreMaterialDetailActivity.this.setResult(1, result);
                    } else {
                        refreshUi();
                    }
                } else {
                    // Any download exception shows a generic failure toast; progress was already
                    // stopped above in every case.
                    showToast(getString(R.string.download_failed));
                }
            }
        });
    }

    /**
     * In app billing stuff
     */
    @Override
    public void onBillingBroadcast() {
        // Called by the purchases-updated receiver; if another billing operation is in progress,
        // the exception is swallowed and no query runs.
        try {
            this.billingHelper.queryInventoryAsync(this.purchaseListener);
        } catch (IabHelper.IabAsyncInProgressException e) {

        }
    }

    IabHelper.QueryInventoryFinishedListener purchaseListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // Looks up a purchase of this literal SKU and consumes it if present, so it can be
            // bought again.
            Purchase purchase = inventory.getPurchase("android.test.purchased");
            if (purchase != null) {
                try {
                    billingHelper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener inventoryListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;
            // A failed or cancelled purchase leaves the page unchanged.
            if (result.isFailure()) {
                return;
            }
            // Only a purchase of this SKU is recorded in SubscriptionFlags; the refresh then shows
            // the button in its purchased state.
            if (purchase.getSku().equals("sub_test1")) {
                SubscriptionFlags.setPurchased("sub_test1", true);
                refreshUi();
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (billingHelper == null) return;
            if (result.isSuccess()) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees every result first, and only results it does not handle reach the
        // superclass; this needs billingHelper, which is set from onCreate until onDestroy.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
