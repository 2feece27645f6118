/*
 * Shows one sticker pack in a grid and lets the user add it or, for a paid pack, buy it through
 * the billing library. onCreate reads the pack, the paid flag and the product id from the
 * launching Intent and builds the views. It then opens a billing connection. Its setup callback
 * fills productDetails, which the add button later uses to start a purchase. Purchase results are
 * acknowledged when needed, and those naming skuCode go to markPackAdded. That method records the
 * unlock through AppConfig and turns the button back into a plain add action. The add button
 * versus the already-added text is recomputed in onCreate and on every resume.
 */
package com.example.samplestickerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.example.samplestickerapp.BaseActivity;
import com.example.samplestickerapp.StickerAdapter;
import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackUtils;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;

import license.PackLicenseChecker;
import utils.AppConfig;

public class StickerPackDetailsActivity extends BaseActivity {

    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_WEBSITE = "sticker_pack_website";
    public static final String EXTRA_STICKER_PACK_EMAIL = "sticker_pack_email";
    public static final String EXTRA_STICKER_PACK_PRIVACY_POLICY = "sticker_pack_privacy_policy";
    public static final String EXTRA_STICKER_PACK_TRAY_ICON = "sticker_pack_tray_icon";
    public static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
    /**
     * Read as a boolean in onCreate and defaults to false, so a launch without it treats the pack
     * as free.
     */
    public static final String EXTRA_SHOW_PAID = "isPaid";
    /**
     * The product id serves as the billing query's product and as the key AppConfig stores the
     * unlock under.
     */
    public static final String EXTRA_SHOW_SKU = "sku_code";
    /**
     * Callers must put a StickerPack under this key, because onCreate reads its fields with no
     * null check.
     */
    private static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    /**
     * Only setColumnCount writes this, and it starts at 0.
     */
    private int columnCount;

    private StickerPack stickerPack;
    private StickerAdapter adapter;
    private View addToWhatsAppButton;
    private View alreadyAddedText;

    private RecyclerView stickerRecyclerView;
    /**
     * Starts from the Intent and is cleared by markPackAdded, after which the add button adds the
     * pack instead of opening the purchase flow.
     */
    boolean isPaid;
    TextView addToWhatsAppText;
    TextView strikeText;
    ImageView backButton;
    ImageView crownImage;

    BillingClient billingClient;
    /**
     * Stays empty when the Intent has no product id; the click handler then never starts a
     * purchase.
     */
    String skuCode = "";
    /**
     * Replaced whole by the details query callback; launchPurchaseFlow only ever uses element 0.
     */
    List<ProductDetails> productDetails=new ArrayList<>();


    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Columns are the grid width divided by one image's pixel size, floored by integer
            // division; for example 1080 / 360 gives 3 and 1000 / 360 gives 2.
            setColumnCount(stickerRecyclerView.getWidth() / stickerRecyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private void updateScrollOffset(RecyclerView recyclerView) {
            recyclerView.computeVerticalScrollOffset();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateScrollOffset(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateScrollOffset(recyclerView);
        }
    };

    /**
     * Uses AppConfig's stored purchase state for skuCode. It must run after addToWhatsAppText is
     * assigned, because markPackAdded writes to it.
     */
    private void checkPackAlreadyAdded() {
            if (AppConfig.isPurchased(this, skuCode)) {
                //User has License to use this pack
                markPackAdded();
            }

    }

    /**
     * Does nothing until the details query has returned a non-empty list, so a tap made before
     * that is ignored. It builds a one-item billing request from the first ProductDetails.
     */
    private void launchPurchaseFlow() {
        if (productDetails!=null&&productDetails.size()>0) {
            ArrayList<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails.get(0))
                    .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }
    /**
     * Asks for skuCode as a single in-app product. The callback stores whatever list comes back
     * without checking the response code.
     */
    private void queryProductDetails() {
        ArrayList<QueryProductDetailsParams.Product> productList= new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuCode)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        billingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                productDetails=productDetailsList;
            }
        });
    }


    /**
     * Already acknowledged purchases go straight to the product check. Others are acknowledged
     * first and only unlock on an OK reply, so a failed acknowledgement leaves the pack locked.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            markPackAddedIfPurchased(purchase);
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            markPackAddedIfPurchased(purchase);
                        }
                    }
                });
    }

    /**
     * Scans the purchase's product ids in a linear pass, and an empty list does nothing. For
     * example, ids ["a","b"] with skuCode "b" match at index 1 and unlock the pack.
     */
    private void markPackAddedIfPurchased(Purchase purchase) {
        ArrayList<String> skuItems= purchase.getSkus();
        if(skuItems.size()>0) {
            boolean isPresent = false;
            for (int i = 0; i < skuItems.size(); i++) {

                if (skuCode.equals(skuItems.get(i))) {
                   isPresent=true;
                    break;
                }
            }
            if(isPresent) {
                markPackAdded();
            }
        }
    }

    /**
     * StickerPackInfoActivity reads these same extra keys. The tray icon travels as a URI string.
     */
    private void openPackInfo(String website, String email, String privacyPolicy, String trayIcon) {
        Intent intent = new Intent(this, StickerPackInfoActivity.class);
        intent.putExtra(EXTRA_STICKER_PACK_ID, stickerPack.identifier);
        intent.putExtra(EXTRA_STICKER_PACK_WEBSITE, website);
        intent.putExtra(EXTRA_STICKER_PACK_EMAIL, email);
        intent.putExtra(EXTRA_STICKER_PACK_PRIVACY_POLICY, privacyPolicy);
        intent.putExtra(EXTRA_STICKER_PACK_TRAY_ICON, trayIcon);
        startActivity(intent);
    }

    /**
     * Notifies the adapter only when the count really changes, so repeated layout passes with the
     * same width do not rebind every cell. The adapter may still be null here.
     */
    private void setColumnCount(int columnCount) {
        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Persists the unlock and clears isPaid, so the next tap adds the pack rather than buying it.
     * The label is reset to the add text.
     */
    private void markPackAdded() {
        AppConfig.setPackUnlocked(this, skuCode, true);
        isPaid = false;
        addToWhatsAppText.setText(getResources().getString(R.string.add_pack));
    }

    /**
     * The client is built with pending purchases enabled. The update listener acts only on
     * PURCHASED entries, so a pending purchase is skipped until a later update reports it
     * purchased.
     */
    private void startBillingConnection() {
        billingClient =  BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // OK fetches product details. ITEM_ALREADY_OWNED instead queries owned in-app
                // purchases and handles each purchased one. Any other code except USER_CANCELED is
                // shown as a toast with the debug message.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                   queryProductDetails();
                } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // Both checks are needed: a non-OK reply or an empty list skips the
                            // loop entirely.
                            if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK&&list.size()>0){
                                for(int i=0;i<list.size();i++)
                                {
                                    if(list.get(i).getPurchaseState()== Purchase.PurchaseState.PURCHASED)
                                    {
                                        handlePurchase(list.get(i));
                                    }
                                }
                            }
                        }
                    });
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED)  {
                    showToast(billingResult.getDebugMessage().toString());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    private void updateAddButtonVisibility() {
        // The pack counts as added when either the pack utility or the license checker says so;
        // either one alone is enough.
        boolean isAdded = StickerPackUtils.isPackAdded(this, stickerPack.identifier) || PackLicenseChecker.isLicensed(getApplicationContext(), stickerPack.identifier);

        if (isAdded) {
            addToWhatsAppButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
            // The ad layout is hidden together with the add button, and shown again with it in the
            // else branch.
            findViewById(R.id.layoutAdView).setVisibility(View.GONE);
        }else{
        addToWhatsAppButton.setVisibility(View.VISIBLE);
        alreadyAddedText.setVisibility(View.GONE);
        findViewById(R.id.layoutAdView).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);

        getSupportActionBar().show();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        boolean showUpButton = getIntent().getBooleanExtra(EXTRA_SHOW_UP_BUTTON, false);
        isPaid = getIntent().getBooleanExtra(EXTRA_SHOW_PAID, false);

        if(getIntent().hasExtra(EXTRA_SHOW_SKU)) {
            skuCode = getIntent().getStringExtra(EXTRA_SHOW_SKU);
            System.out.println("=== skuCodeForPurchasePack Before : " + skuCode);
        }
        stickerPack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);
        TextView packNameTextView = findViewById(R.id.pack_name);
        TextView packNameTitleTextView = findViewById(R.id.pack_name_title);
        TextView packPublisherTextView = findViewById(R.id.author);
        ImageView packTrayIcon = findViewById(R.id.tray_image);
        TextView packSizeTextView = findViewById(R.id.pack_size);
        addToWhatsAppText=findViewById(R.id.txtAddToWhatsApp);
        strikeText=findViewById(R.id.strike);
        backButton=findViewById(R.id.imgBack);
        crownImage=findViewById(R.id.imgCrown);
        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        stickerRecyclerView = findViewById(R.id.sticker_list);
        // Billing starts only after every view field is assigned, because billing callbacks can
        // reach markPackAdded, which sets addToWhatsAppText.
        startBillingConnection();

        // Starts with 3 columns; the adapter is built only once per activity instance.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        stickerRecyclerView.addOnScrollListener(scrollListener);
        if (adapter == null) {
            adapter = new StickerAdapter(getLayoutInflater(), R.drawable.sticker_error, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
            stickerRecyclerView.setAdapter(adapter);
        }
        addToWhatsAppText.setText(getResources().getString(R.string.add_pack));
        // The strike text appears only for paid packs and is not touched again when the pack is
        // unlocked.
        if(isPaid) {
            strikeText.setVisibility(View.VISIBLE);
        }else{
            strikeText.setVisibility(View.GONE);
        }

        packNameTextView.setText(stickerPack.name);
        packNameTitleTextView.setText(stickerPack.name);
        packPublisherTextView.setText(stickerPack.publisher);
        packTrayIcon.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile));
        packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        // When the publisher email is empty, the shared interstitial counter is incremented and
        // the pack is added without consulting isPaid. Otherwise an unpaid pack is added, and a
        // paid one starts the purchase flow only when skuCode is non-empty.
        addToWhatsAppButton.setOnClickListener(view -> {
            if(stickerPack.publisherEmail.length()==0){
                AppConfig.interstitialCounter++;
                if(AppConfig.interstitialCounter>=AppConfig.interstitialThreshold) {
                    addStickerPack(stickerPack.identifier, stickerPack.name);
                }else{
                    addStickerPack(stickerPack.identifier, stickerPack.name);
                }
            }else {

            if(!isPaid)
                addStickerPack(stickerPack.identifier, stickerPack.name);
            else {
                if(skuCode!=null&&skuCode.length()>0)
                    launchPurchaseFlow();
            }
            }
        });

        // Without an up button, the single-pack title is used; with one, the multiple-pack title
        // is used.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
            getSupportActionBar().setTitle(showUpButton ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);
        }


        updateAddButtonVisibility();

        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        crownImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Runs last, so a stored purchase overrides the label set above.
        checkPackAlreadyAdded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() ==  R.id.action_info) {
            if(stickerPack != null) {
                // Only handled when a pack is loaded; otherwise the item falls through to the
                // superclass.
                openPackInfo(stickerPack.publisherWebsite, stickerPack.publisherEmail, stickerPack.privacyPolicyWebsite, StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile).toString());
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();

        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so that returning from the add flow shows the pack's new
        // state.
        updateAddButtonVisibility();

        IronSource.onResume(this);
    }
}
